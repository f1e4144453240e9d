/*
 * Holds one profile's display and timing fields in public fields, with setters that assign them
 * directly.
 */
package app.group.session;

public class UserProfile {

	public String text;

	public String url;

	public int count;

	public int level;

	public String name;

	public long timestamp;

	public long endTime;

	public int status;

	public boolean enabled;

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * The parameter is named text but is stored in url.
	 */
	public void setUrl(String text) {
		this.url = text;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

}
