package lib.app.core.util;

/**
 * Days left of a private number or plan.
 */
public class DateUtil {

	private static final double DAY = 24d * 60 * 60 * 1000;

	/** Whole days, a started day counting, in millisLeft; 0 or less once it is over. */
	public static int getRemainingDays(double millisLeft) {
		if (millisLeft <= 0) {
			return (int) (millisLeft / DAY);
		}
		return (int) Math.ceil(millisLeft / DAY);
	}
}
