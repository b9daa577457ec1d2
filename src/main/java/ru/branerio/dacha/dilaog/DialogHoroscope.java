/*
 * Shows one horoscope inside the DialogPositive frame: an icon, the title and a short text, with a
 * link that swaps the short text for the details. show packs the icon and the three model strings
 * into the fragment arguments, and onCreateView rebuilds a HoroscopeModel from them before it
 * fills the layout. The base class's button and footer are hidden, so nothing inside the dialog
 * closes it and it relies on being cancelable.
 */
package ru.branerio.dacha.dilaog;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import by.soldeto.lib.helper.layout.Inflater;

import ru.branerio.dacha.R;
import ru.branerio.dacha.db.entity.HoroscopeModel;

public class DialogHoroscope extends DialogPositive {
    public static final String TAG = "DialogMsg";
    private static final String ICON_RES_ID = "ICON_RES_ID";
    private ImageView icon;
    private TextView date;
    private TextView horoscopeName;
    private TextView text;
    private TextView readMore;
    private int iconResId;
    private View rootView;
    private HoroscopeModel horoscopeModel;

    /**
     * The icon and the model's texts go into arguments, so a dialog rebuilt after a rotation or a
     * restore shows them again.
     */
    public static DialogHoroscope show(FragmentManager fm, int iconResId, HoroscopeModel horoscopeModel) {
        DialogHoroscope dialog = new DialogHoroscope();
        dialog.setCancelable(true);
        Bundle args = new Bundle();
        args.putInt(ICON_RES_ID, iconResId);
        args.putString(HoroscopeModel.TITLE, horoscopeModel.title);
        args.putString(HoroscopeModel.TEXT, horoscopeModel.text);
        args.putString(HoroscopeModel.DETAILS, horoscopeModel.details);
        dialog.setArguments(args);
        dialog.show(fm, TAG);
        return dialog;

    }

    @Override
    public View onCreateView() {
        // This runs from DialogPositive.onCreateDialog, so the arguments attached in show are
        // already in place.
        iconResId = getArguments().getInt(ICON_RES_ID);
        horoscopeModel = new HoroscopeModel();
        horoscopeModel.title = getArguments().getString(HoroscopeModel.TITLE);
        horoscopeModel.text = getArguments().getString(HoroscopeModel.TEXT);
        horoscopeModel.details = getArguments().getString(HoroscopeModel.DETAILS);
        setTitle(getString(R.string.horoscope));
        // With the positive button gone, the empty onPositiveClicked below is never reached from a
        // tap.
        positive.setVisibility(View.GONE);

        rootView = Inflater.inflate(getContext(), R.layout.dialog_horoscope);
        icon = (ImageView) rootView.findViewById(R.id.icon);
        horoscopeName = (TextView) rootView.findViewById(R.id.horoscopeName);
        date = (TextView) rootView.findViewById(R.id.date);
        text = (TextView) rootView.findViewById(R.id.text);
        readMore = (TextView) rootView.findViewById(R.id.readMore);


        icon.setImageResource(iconResId);
        text.setText(horoscopeModel.text);
        // The footer is hidden, and the content frame takes the footer drawable as its background
        // in its place.
        footer.setVisibility(View.GONE);
        frame.setBackgroundResource(R.drawable.dialog_footer);
        horoscopeName.setText(horoscopeModel.title);

        // One tap replaces the short text with the details and removes the link so it can't be
        // tapped again; the short text doesn't come back while this view lives.
        readMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readMore.setVisibility(View.GONE);
                text.setText(horoscopeModel.details);
            }
        });

        return rootView;
    }

    @Override
    public void onPositiveClicked() {
    }
}
