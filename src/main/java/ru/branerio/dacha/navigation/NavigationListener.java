/*
 * Callbacks a screen receives on resume, show, hide, pause and drawer toggle.
 */
package ru.branerio.dacha.navigation;

public interface NavigationListener {

    void onFragmentResume();

    void onFragmentShow();

    void onFragmentHide();

    void onFragmentPause();

    void onDrawerStateChange(boolean opened);
}
