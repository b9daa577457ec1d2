/*
 * Callback contract receiving the clicked grid item's view, position and id.
 */
package by.soldeto.libold.view.adapters;

import android.view.View;

public interface GridItemClickListener {

    void onGridItemClicked(View view, int position, long id);
}
