package ru.telvetro.sdk.ad;

import ru.telvetro.sdk.DigitalBoxSdk;

/**
 * What the host app may show of the current ad, and the events it reports back. Times are whole
 * seconds.
 */
public abstract class AdInfo {
    /** Local URI of the downloaded banner image, or null. */
    public String banner;
    /** Click-through URL. */
    public String link;
    /** Plain text for the link. */
    public String text;
    public DigitalBoxSdk.AdType type;
    public boolean isSkippable;
    public int timeRemaining;
    public int timeBeforeSkip;
    public int timePlayed;
    public int duration;

    public abstract void registerClick();

    public abstract void registerSkip();

    public abstract void registerClose();
}
