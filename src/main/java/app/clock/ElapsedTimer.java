package app.clock;

import java.util.Date;

/**
 * Measures durations by milliseconds of the day, so it handles one wrap past midnight but cannot
 * measure a day or more.
 */
public final class ElapsedTimer
    {
    /** Milliseconds of day the timer was started */
    private int startMillis;

    /**
     * Constructor, starts the timer
     */
    public ElapsedTimer()
        {
        restart();
        }

    /**
     * Compute the current milliseconds of day for the system clock
     * @return	Millisconds from midnight
     */
    public static int nowMillisOfDay()
        {
        // Epoch milliseconds modulo 86,400,000 give a value from 0 to 86,399,999 in UTC, which
        // always fits in an int.
        return (int)(new Date().getTime() % (24 * 3600 * 1000));
        }

    /**
     * Compute movement in millisconds of day since timer was started
     * @return	Duration in milliseconds
     */
    public int elapsedMillis()
        {
        return elapsedBetween(startMillis,nowMillisOfDay());
        }

    /**
     * Reset the elapsed timer to the instant now
     */
    public void restart()
        {
        startMillis = nowMillisOfDay();
        }

    /**
     * Compute duration in milliseconds between start daytime milliseconds and stop daytime milliseconds
     * @param	from	Start daytime milliseconds to start measuring duration
     * @param	to	End daytime milliseconds to finish measuring duration
     * @return	Number of milliseconds elapsed between start and stop
     */
    private static int elapsedBetween(int from,int to)
        {
        final int MILLISECONDS_IN_DAY = 86400000;   // 24 * 60 * 60 * 1000
        // Across midnight, for example from 86,399,000 to 500, the result is 500 - 86,399,000 +
        // 86,400,000 = 1,500.
        return to < from
            ? to - from + MILLISECONDS_IN_DAY
            : to - from;
        }
    }
