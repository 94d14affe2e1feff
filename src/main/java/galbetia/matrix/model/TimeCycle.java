/*
 * Represents how often a task repeats: a fixed cycle of once, hour, day, month or year, or a
 * weekly cycle written as "week[...]". The weekly form lists day indexes from 0 for Sunday to 6
 * for Saturday. week() turns a bitmask of WEEK_ constants into that text, getDays() turns the text
 * back into a bitmask, and parse() maps stored text to a shared constant or a new weekly cycle.
 */
package galbetia.matrix.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TimeCycle {
    public static final TimeCycle ONCE = new TimeCycle("once");
    public static final TimeCycle HOUR = new TimeCycle("hour");
    public static final TimeCycle MONTH = new TimeCycle("month");
    public static final TimeCycle YEAR = new TimeCycle("year");
    public static final TimeCycle DAY = new TimeCycle("day");

    /**
     * Bit i stands for day index i, so WEEK_DAYS[i] equals 1 << i.
     */
    public static final int WEEK_SUNDAY = 1;
    public static final int WEEK_MONDAY = 1 << 1;
    public static final int WEEK_TUESDAY = 1 << 2;
    public static final int WEEK_WEDNESDAY = 1 << 3;
    public static final int WEEK_THURSDAY = 1 << 4;
    public static final int WEEK_FRIDAY = 1 << 5;
    public static final int WEEK_SATURDAY = 1 << 6;

    private static final String WEEK_REGEX = "^week\\[.*\\]$";
    private static final int[] WEEK_DAYS = {
            WEEK_SUNDAY,
            WEEK_MONDAY,
            WEEK_TUESDAY,
            WEEK_WEDNESDAY,
            WEEK_THURSDAY,
            WEEK_FRIDAY,
            WEEK_SATURDAY,
    };

    public String content;

    private TimeCycle(String content) {
        this.content = content;
    }

    public boolean isWeek() {
        return content.matches(WEEK_REGEX);
    }

    public int getDays() {
        if (isWeek()) {
            int weekDays = 0;
            for (int i = 0; i < WEEK_DAYS.length; i++) {
                // A digit search over the whole text: "week[1,3]" contains 1 and 3, giving 2 | 8 =
                // 10.
                if (content.contains(String.valueOf(i))) {
                    weekDays |= WEEK_DAYS[i];
                }
            }
            return weekDays;
        } else {
            return 0;
        }
    }

    /**
     * For example, 10 gives days [1,3]. Whitespace is stripped, so the text is "week[1,3]".
     */
    public static TimeCycle week(int weekDays) {
        List<Integer> days = new ArrayList<>();
        for (int i = 0; i < WEEK_DAYS.length; i++) {
            if ((WEEK_DAYS[i] & weekDays) != 0) {
                days.add(i);
            }
        }
        // Arrays.toString gives "[1, 3]", and an empty mask gives "week[]".
        String dayStr = Arrays.toString(days.toArray()).replaceAll("\\s+", "");
        return new TimeCycle("week" + dayStr);
    }

    public static TimeCycle parse(String content) {
        if (ONCE.content.equals(content)) {
            return ONCE;
        } else if (HOUR.content.equals(content)) {
            return HOUR;
        } else if (MONTH.content.equals(content)) {
            return MONTH;
        } else if (YEAR.content.equals(content)) {
            return YEAR;
        } else if (DAY.content.equals(content)) {
            return DAY;
        } else if (content.matches(WEEK_REGEX)) {
            return new TimeCycle(content);
        } else {
            return null;
        }
    }
}
