/*
 * Shows a spinner of contact cities, using a custom row layout for the dropdown while the closed
 * spinner uses the layout resource passed to the constructor.
 */
package ru.branerio.dacha.adapter.spinner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.branerio.dacha.R;
import ru.branerio.dacha.db.entity.ContactModel;

public class ContactsSpinnerAdapter extends ArrayAdapter<String> {
    private Activity context;
    /**
     * The same list given to the ArrayAdapter superclass; dropdown rows read their text from it.
     */
    List<String> models;

    public ContactsSpinnerAdapter(Activity context,int resource, List<String> objects) {
        super(context, resource, objects);
        this.context = context;
        this.models=objects;
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The dropdown row is inflated only when no recycled view is passed in; a recycled one
            // is rebound with new text.
            convertView = context.getLayoutInflater().inflate(R.layout.item_contacts_spinner,parent,false);
        }
        final String model = models.get(position);
        TextView textView = (TextView) convertView.findViewById(R.id.alarmTime);
        textView.setText(model);

        return convertView;
    }

    /**
     * Turns contacts into spinner titles by taking each contact's city in order; an empty list
     * gives an empty result, and the same city appearing twice gives two entries.
     */
    public static List<String> getTitles(List<ContactModel> contacts) {
        List<String> ret = new ArrayList<>();

        for (ContactModel contactModel:contacts) {
            ret.add(contactModel.city);
        }
        return ret;
    }
}
