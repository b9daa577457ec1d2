/*
 * Lets the user pick an auto-stop time on a discrete seek bar and saves it to Settings when
 * confirmed. The title shows the current value as the bar moves, but Settings changes only when
 * the positive button is tapped; the negative button or a cancel leaves it as it was.
 */
package ru.branerio.dacha.dilaog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import by.soldeto.lib.helper.layout.Inflater;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import ru.branerio.dacha.R;
import ru.branerio.dacha.data.Settings;

public class DialogSleep extends DialogNegative {
    public static final String TAG = "DialogMsg";
    private DiscreteSeekBar seekbar;
    private View rootView;
    private Context context;
    private Settings settings;
    private Listener listener;


    public static DialogSleep show(FragmentManager fm) {
        DialogSleep dialog = new DialogSleep();
        dialog.setCancelable(true);
        dialog.show(fm, TAG);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getContext returns the activity stored by DialogNegative's onCreate, so this has to
        // follow the super call.
        context = getContext();
        settings = Settings.create(context);
    }

    public DialogSleep setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public View onCreateView() {
        // Sets a title before the stored value is known; it is replaced below once the seek bar
        // shows settings.getAutoStop().
        setTimerTitle(0);
        setPositiveTitle(getString(R.string.applay));
        setNegativeTitle(getString(R.string.cancel));
        rootView = Inflater.inflate(getContext(), R.layout.dialog_sleep);
        seekbar = (DiscreteSeekBar) rootView.findViewById(R.id.seekbar);
        seekbar.setProgress(settings.getAutoStop());
        setTimerTitle(settings.getAutoStop());
        seekbar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                setTimerTitle(value);
            }
        });
        return rootView;
    }

    public void setTimerTitle(int time) {
        // The string's {time} placeholder is replaced by the number, so a value of 30 puts "30"
        // where {time} stood.
        setTitle(getString(R.string.sleep_after).replace("{time}", String.valueOf(time)));
    }

    @Override
    public void onPositiveClicked() {
        // The listener is told only after the value is saved, so it can read the new setting back
        // from Settings.
        settings.setAutoStop(seekbar.getProgress());
        if (listener != null) {
            listener.selected();
        }
        dismiss();
    }

    public interface Listener {
        public void selected();
    }
}
