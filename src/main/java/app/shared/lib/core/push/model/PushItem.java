package app.shared.lib.core.push.model;

import java.io.Serializable;

/**
 * A message the server left for the account while it was away (an offline push): its id, kind
 * (1 a link, 2 a coded notice), code, link and text. The newest comes first.
 */
public class PushItem implements Serializable, Comparable<PushItem> {

	private static final long serialVersionUID = 1L;

	private final long messageId;
	private final int type;
	private final String pushCode;
	private final String action;
	private final String content;
	private final long time;

	public PushItem(long messageId, int type, String pushCode, String action, String content, long time) {
		this.messageId = messageId;
		this.type = type;
		this.pushCode = pushCode;
		this.action = action;
		this.content = content;
		this.time = time;
	}

	public long getMessageId() {
		return messageId;
	}

	public int getType() {
		return type;
	}

	public String getPushCode() {
		return pushCode;
	}

	public String getAction() {
		return action;
	}

	public String getContent() {
		return content;
	}

	public long getTime() {
		return time;
	}

	@Override
	public int compareTo(PushItem other) {
		return time == other.time ? 0 : (time > other.time ? -1 : 1);
	}
}
