package lib.ads.mediation.model.entity;

/**
 * How often a video ad may play: the plays allowed for its provider, and the key its play count
 * is stored under.
 */
public class PlayLimitConfig {
	public int limitPlayTimes;
	public int countKey;

	public PlayLimitConfig(int limitPlayTimes, int countKey) {
		this.limitPlayTimes = limitPlayTimes;
		this.countKey = countKey;
	}
}
