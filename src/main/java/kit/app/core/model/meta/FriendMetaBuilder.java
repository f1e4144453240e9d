package kit.app.core.model.meta;

import org.json.JSONException;
import org.json.JSONObject;

import app.im.common.data.meta.MsgMetaBuilder;

/**
 * The meta of a friend invite or answer (MsgMetaBuilder) under the profile's own names, with the
 * sender's picture, signature and the invite link's id on top.
 */
public class FriendMetaBuilder extends MsgMetaBuilder {

	private String headImageUrl;
	private String signature;
	private long inviteId;

	public void setNickName(String nickName) {
		setFullName(nickName);
	}

	public void setProtocolVersion(String version) {
		setTag1(version);
	}

	public void setClientVersion(String version) {
		setTag2(version);
	}

	public void setCapabilityVersion(String version) {
		setTag3(version);
	}

	public void setStatus(int status) {
		setFlag(status);
	}

	public void setHeadImageUrl(String headImageUrl) {
		this.headImageUrl = headImageUrl;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	/** The invite link the receiver opened, when the invite answers one (0 for none). */
	public void setInviteId(long inviteId) {
		this.inviteId = inviteId;
	}

	public String buildMeta() {
		try {
			JSONObject json = new JSONObject(toMetaString());
			json.put("headImageUrl", headImageUrl == null ? "" : headImageUrl);
			json.put("signature", signature == null ? "" : signature);
			if (inviteId != 0) {
				json.put("inviteId", inviteId);
			}
			return json.toString();
		} catch (JSONException e) {
			return toMetaString();
		}
	}
}
