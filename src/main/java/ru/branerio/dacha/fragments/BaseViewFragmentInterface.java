/*
 * Callback for being told whether the mini radio is visible.
 */
package ru.branerio.dacha.fragments;

public interface BaseViewFragmentInterface {
	public void onMiniRadioVisivilityChanged(final boolean isMiniRadioVisible);
}
