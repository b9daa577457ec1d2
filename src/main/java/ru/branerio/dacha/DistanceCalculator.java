package ru.branerio.dacha;

/**
 * Great-circle distance between two points given in degrees.
 */
public class DistanceCalculator {
    private static final double EARTH_RADIUS_MILES = 3958.7613;
    private static final double KM_PER_MILE = 1.609344;
    private static final double NAUTICAL_MILES_PER_MILE = 0.8684;

    /**
     * unit "K" gives kilometres, "N" nautical miles, anything else statute miles.
     */
    public static double distance(double lat1, double lon1, double lat2, double lon2, String unit) {
        double phi1 = Math.toRadians(lat1);
        double phi2 = Math.toRadians(lat2);
        double dPhi = Math.toRadians(lat2 - lat1);
        double dLambda = Math.toRadians(lon2 - lon1);
        // Haversine formula, which stays accurate for short distances.
        double a = Math.sin(dPhi / 2) * Math.sin(dPhi / 2)
                + Math.cos(phi1) * Math.cos(phi2) * Math.sin(dLambda / 2) * Math.sin(dLambda / 2);
        double miles = 2 * EARTH_RADIUS_MILES * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        if ("K".equals(unit)) {
            return miles * KM_PER_MILE;
        } else if ("N".equals(unit)) {
            return miles * NAUTICAL_MILES_PER_MILE;
        }
        return miles;
    }
}
