package lib.ads.mediation.model.entity;

/**
 * How often a video ad may play: a, the plays allowed for its provider; b, the key its play
 * count is stored under.
 */
public class PlayLimitConfig {
	public int a;
	public int b;

	public PlayLimitConfig(int a, int b) {
		this.a = a;
		this.b = b;
	}
}
