/*
 * Holds a point in local time as one long count of nanoseconds from a fixed epoch, which can be
 * converted to and from Calendar and printed through a strftime-like template. The constructors
 * and setFromCalendar fill the count, split breaks it into time-of-day fields, and format combines
 * split's subsecond with the Calendar from toCalendar. Comparison, equality and hashing use only
 * the count.
 */
package app.clock;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class Timestamp implements Cloneable, Comparable<Timestamp> {

	// nanoseconds since January 01, 1990, local time
	private long nanos;

	public Timestamp() {
		super();
		nanos = 0L;
	}

	public Timestamp(Timestamp t) {
		super();
		nanos = t.nanos;
	}

	public Timestamp(long s, long ns) {
		super();
		// Seconds and nanoseconds are summed without normalising, so ns may be negative or larger
		// than one second.
		nanos = s * 1000000000L + ns; 
	}

	public Timestamp(long ns) {
		super();
		nanos = ns;
	}

	public Timestamp(Calendar c) {
		super();
		setFromCalendar(c);
	}

	public static final Timestamp now() {
		return new Timestamp(Calendar.getInstance());
	}

	public void addNanos(long ns) {
		nanos += ns;
	}
	
	@Override
	public Object clone() {
		return new Timestamp(nanos);
	}

	@Override
	public int compareTo(Timestamp t) {
		// Compares directly rather than subtracting, because subtraction could overflow a long.
		return this.nanos > t.nanos? 1: this.nanos < t.nanos? -1: 0;
	}

	@Override
	public boolean equals(Object obj) {
		Timestamp t = (Timestamp)obj;
		return this.nanos == t.nanos;
	}

	public String format(String tmpl) {
		StringBuilder sb = new StringBuilder();
		GregorianCalendar cal = toCalendar();
		long parts[] = split();
		
		char lastc = 0;
		for(int i = 0; i < tmpl.length(); ++i) {
			// A doubled percent prints one percent, and lastc is reset so that a third percent
			// starts a new field.
			if( lastc == '%' && tmpl.charAt(i) == '%' ) {
				sb.append('%');
				lastc = 0;
				continue;
				
			}
			else if( lastc == '%' ) {
				// A # flag is passed on to the Calendar conversion as its alternate form; if #
				// ends the template, the switch sees # itself and prints nothing.
				boolean verbose = tmpl.charAt(i) == '#';
				if( verbose && i+1 < tmpl.length() ) {
					++i;
				}

				switch( tmpl.charAt(i) ) {
				case '%':
					sb.append('%');
					break;
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9':
					{
						// A digit d prints the first d fractional digits: for %3 with subsecond
						// 123456789, base is 1000000 and the output is 123.
						int digits = 9 - (tmpl.charAt(i)-'0');
						int base = 1;
						for(int dc = 0; dc < digits; ++dc)
							base *= 10;
						sb.append(
								String.format(
										"%1$0" + (9 - digits) + "d",
										parts[3]/base)
										);
					}
					break;
				case 'a': // weekday short
				case 'A': // weekday long
				case 'b': // month short
				case 'B': // month long
				case 'c': // locale date and time
				case 'd': // day within month, 2 digits with leading zero 
				case 'H': // 24 hour
				case 'I': // 12 hour
				case 'j': // day of year, 3 digits, leading zeros
				case 'm': // month 01-12
				case 'M': // minute
				case 'p': // am/pm in the locale
				case 'S': // second
				case 'Y': // year with century
				case 'Z': // time zone short name
				case 'y': // year without century
				case 'n': // numeric time zone offset
					// use normal calendar format field
					{
						StringBuilder fbuf = new StringBuilder();
						fbuf.append("%1$t");
						if( verbose )
							fbuf.append('#');
						fbuf.append(
								tmpl.charAt(i)=='n'? 'z': tmpl.charAt(i));
						sb.append(
								String.format(
										fbuf.toString(),
										cal));
					}
					break;
				case 'x':
					// print fractional seconds
					if( parts[3] > 0 ) {
						StringBuilder frac = new StringBuilder();
						frac.append(
								String.format(
										".%1$09d",
										parts[3]));
						// remove trailing zeros
						for(int j = 9; j>=1; --j) {
							if( frac.charAt(j) != '0' )
								break;
							else frac.deleteCharAt(j);
						}
						// insert afterward
						sb.append(frac);
					}
					break;
				default: // unknown fields print nothing
					break;
				}
				
			}
			else if( tmpl.charAt(i) != '%' ) {
				sb.append(tmpl.charAt(i));
			}
			lastc = tmpl.charAt(i);
		}
		return sb.toString();
	}

	@Override
	public int hashCode() {
		// Uses whole seconds only, so equal timestamps hash alike and all timestamps within one
		// second collide.
		return (int)(nanos / 1000000000L);
	}

	public void setFromCalendar(Calendar c) {
		long now = c.getTimeInMillis();
		// Adding the zone offset turns UTC millis into local wall-clock millis before the epoch
		// constant is subtracted; precision finer than a millisecond is lost.
		now += c.getTimeZone().getOffset(now);
		nanos = (now - 631152000000L) * 1000000;
	}

	public long getNanos() {
		return nanos;
	}

	public long getSubsecond() {
		return split()[3];
	}

	public long getSeconds() { 
		return nanos / 1000000000L; 
	}
	
	public GregorianCalendar toCalendar() {
		GregorianCalendar cal = new GregorianCalendar();
		TimeZone z = cal.getTimeZone();
		// Reverses setFromCalendar: adds the epoch back in nanoseconds, truncates to millis and
		// removes the zone offset.
		long now = (nanos + 631152000000000000L) / 1000000L;
		cal.setTimeInMillis(now - z.getOffset(now));
		return cal;
	}

	public long[] split() {
		// Judging by use, index 0 is the quotient and index 1 the remainder; the returned array
		// holds hour of day, minute, second and nanosecond, not a day count.
		long[] subAndSecs = NumericUtil.divModPositive(nanos, 1000000000L);
		long[] mins = NumericUtil.divModPositive(subAndSecs[0], 60);
		long[] hours = NumericUtil.divModPositive(mins[0], 60);
		long[] days = NumericUtil.divModPositive(hours[0], 24);
		return new long[] {
			days[1], hours[1], mins[1], subAndSecs[1]
		};
	}

	@Override
	public String toString() {
		// %c gives the locale date-and-time form, so fractional seconds are not shown.
		return format("%c");
	}
}
