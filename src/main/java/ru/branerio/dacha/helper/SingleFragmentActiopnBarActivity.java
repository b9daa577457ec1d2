package ru.branerio.dacha.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import ru.branerio.dacha.R;

/**
 * A toolbar over one container holding the fragment onCreateFragment() returns. The toolbar is
 * the support action bar once super.onCreate has returned; the fragment is attached later, after
 * the subclass's onCreate.
 */
public abstract class SingleFragmentActiopnBarActivity extends AppCompatActivity {
    private static final String FRAGMENT_TAG = "TAG";
    private Toolbar toolbar;

    public static void start(Context context, Class<?> activityClass) {
        context.startActivity(new Intent(context, activityClass));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // On recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, onCreateFragment(), FRAGMENT_TAG).commit();
        }
    }

    public abstract Fragment onCreateFragment();

    public Toolbar getToolbar() {
        return toolbar;
    }
}
