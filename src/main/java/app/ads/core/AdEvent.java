package app.ads.core;

/**
 * An ad event to be tracked (impression, click...), with the time it happened.
 */
public class AdEvent {

	public final String name;

	public final long time;

	public AdEvent(String name) {
		this.name = name;
		this.time = System.currentTimeMillis();
	}
}
