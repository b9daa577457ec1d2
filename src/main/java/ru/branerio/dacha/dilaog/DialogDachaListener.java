/*
 * Callbacks a dialog base class uses for its content view and both buttons.
 */
package ru.branerio.dacha.dilaog;

import android.view.View;

public interface DialogDachaListener {
    public View onCreateView();

    public void onPositiveClicked();

    public void onNegativeClicked();
}
