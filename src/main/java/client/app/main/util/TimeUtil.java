package client.app.main.util;

/**
 * Days left of a private number.
 */
public class TimeUtil {

	private static final long DAY = 24L * 60 * 60 * 1000;

	/** Whole days, a started day counting, in millisLeft; 0 or less once it is over. */
	public static int daysUntil(long millisLeft) {
		if (millisLeft <= 0) {
			return (int) (millisLeft / DAY);
		}
		return (int) ((millisLeft + DAY - 1) / DAY);
	}
}
