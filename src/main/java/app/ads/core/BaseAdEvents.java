package app.ads.core;

/**
 * A tracker of one ad event; without one it tracks none.
 */
public abstract class BaseAdEvents {

	protected AdEvent event;

	public BaseAdEvents(AdEvent event) {
		this.event = event;
	}

	public BaseAdEvents() {
	}
}
