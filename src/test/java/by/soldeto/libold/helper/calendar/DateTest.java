/*
 * Checks that Date.isLaterDate compares dd.MM.yyyy strings as whole dates across a month boundary,
 * not by the day alone.
 */
package by.soldeto.libold.helper.calendar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DateTest {

    @Test
    public void lastDayOfAMonthIsEarlierThanTheFirstOfTheNext() {
        // The separator is passed as a regular expression, so the dot is escaped.
        assertFalse("31.01 later than 01.02", Date.isLaterDate("31.01.2024", "01.02.2024", "\\."));
        assertTrue("01.02 not later than 31.01", Date.isLaterDate("01.02.2024", "31.01.2024", "\\."));
    }
}
