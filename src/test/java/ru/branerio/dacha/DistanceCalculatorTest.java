/*
 * Checks DistanceCalculator.distance against known values: one degree of latitude in each unit
 * code, "K", "N" and "M", and a city pair in kilometres to within 5.
 */
package ru.branerio.dacha;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DistanceCalculatorTest {

    @Test
    public void oneDegreeOfLatitudeInEachUnit() {
        assertEquals(111.19, DistanceCalculator.distance(0, 0, 1, 0, "K"), 0.05);
        assertEquals(60.0, DistanceCalculator.distance(0, 0, 1, 0, "N"), 0.05);
        assertEquals(69.09, DistanceCalculator.distance(0, 0, 1, 0, "M"), 0.05);
    }

    @Test
    public void moscowToSaintPetersburgInKilometres() {
        assertEquals(634, DistanceCalculator.distance(55.7558, 37.6173, 59.9343, 30.3351, "K"), 5);
    }
}
