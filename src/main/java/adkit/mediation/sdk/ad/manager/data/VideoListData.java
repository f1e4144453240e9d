package adkit.mediation.sdk.ad.manager.data;

/**
 * A named video list and the number of plays it allows (AdProxyManager counts the plays of
 * a list under its name).
 */
public class VideoListData {

	private final String name;

	private final int limitPlayTimes;

	public VideoListData(String name, int limitPlayTimes) {
		this.name = name;
		this.limitPlayTimes = limitPlayTimes;
	}

	/** The number of plays the list allows. */
	public int getLimitPlayTimes() {
		return limitPlayTimes;
	}

	/** The list's name. */
	public String getVideoListName() {
		return name;
	}
}
