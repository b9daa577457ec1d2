package fr.quentinklein.slt;

/*
 * Stand-in for the SimpleLocationTracker library (fr.quentinklein.slt): which providers a
 * LocationTracker listens to, how often updates may come, and how long it waits for the first
 * location before onTimeout.
 */
public class TrackerSettings {
    private boolean useGPS = true;
    private boolean useNetwork = true;
    private boolean usePassive = false;
    private long timeBetweenUpdates = 5 * 60 * 1000;
    private float metersBetweenUpdates = 100;
    /**
     * No setter exists, so the timeout stays 60 s here, while the library's TrackerSettings offers
     * setTimeout.
     */
    private long timeout = 60 * 1000;

    public TrackerSettings setUseGPS(boolean useGPS) {
        this.useGPS = useGPS;
        return this;
    }

    public TrackerSettings setUseNetwork(boolean useNetwork) {
        this.useNetwork = useNetwork;
        return this;
    }

    public TrackerSettings setUsePassive(boolean usePassive) {
        this.usePassive = usePassive;
        return this;
    }

    public TrackerSettings setTimeBetweenUpdates(long timeBetweenUpdates) {
        this.timeBetweenUpdates = timeBetweenUpdates;
        return this;
    }

    public TrackerSettings setMetersBetweenUpdates(float metersBetweenUpdates) {
        this.metersBetweenUpdates = metersBetweenUpdates;
        return this;
    }

    boolean shouldUseGPS() {
        return useGPS;
    }

    boolean shouldUseNetwork() {
        return useNetwork;
    }

    boolean shouldUsePassive() {
        return usePassive;
    }

    long getTimeBetweenUpdates() {
        return timeBetweenUpdates;
    }

    float getMetersBetweenUpdates() {
        return metersBetweenUpdates;
    }

    long getTimeout() {
        return timeout;
    }
}
