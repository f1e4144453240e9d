package app.shared.core.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import app.base.common.ui.channel.ChannelConfig;

/**
 * The channels a vault item can be shared through (ChannelConfig: which messaging apps are
 * installed), and the hand-over of a plain file to WhatsApp.
 */
public class ShareManager extends ChannelConfig {

	/** Sends the file to WhatsApp as a picture (enterType "1") or a video ("4"). */
	public static void shareViaChannel(String path, String enterType, Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage("com.whatsapp");
		intent.setType("4".equals(enterType) ? "video/*" : "image/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivity(intent);
	}
}
