/*
 * Checks TimeCycle's text round trip: a weekly cycle keeps its day bits, "day" gives the DAY
 * constant with no day bits, and unknown text gives null.
 */
package galbetia.matrix.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TimeCycleTest {

    @Test
    public void weeklyCycleParsesBackToItsDays() {
        // Days are bit flags ORed into one mask; getDays must return the same mask after parsing.
        int days = TimeCycle.WEEK_MONDAY | TimeCycle.WEEK_WEDNESDAY | TimeCycle.WEEK_SATURDAY;
        TimeCycle parsed = TimeCycle.parse(TimeCycle.week(days).content);
        assertTrue(parsed.isWeek());
        assertEquals(days, parsed.getDays());
    }

    @Test
    public void fixedCyclesParseToTheirConstantsAndUnknownTextToNull() {
        assertSame(TimeCycle.DAY, TimeCycle.parse("day"));
        assertEquals(0, TimeCycle.DAY.getDays());
        assertNull(TimeCycle.parse("fortnight"));
    }
}
