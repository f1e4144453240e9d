/*
 * Resets the chat background to the built-in default. It clears any set image, shows the default
 * drawable and hides the delete control, then records the reset either as an activity result or in
 * the chat settings store.
 */
package app.lock.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.core.AppState;
import app.telvivex.db.ChatSettingDao;
import ws.cysano.im.ui.others.ChatBgSetActivity;
import ws.cysano.sentry.R;

public class ChatBgResetClickListener implements android.view.View.OnClickListener {

	public final ChatBgSetActivity activity;

	public ChatBgResetClickListener(ChatBgSetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The drawable is cleared first so the background resource set next is not covered by a
		// previous image.
		ChatBgSetActivity.getBgImage(activity).setImageDrawable(null);
		ChatBgSetActivity.getBgImage(activity).setBackgroundResource(R.drawable.chat_background_01);
		ChatBgSetActivity.getDelImage(activity).setVisibility(View.GONE);
		// With a path already set, the reset goes back to the caller as a path string naming the
		// default drawable. Without one, it is written to the settings store for the current user.
		if (ChatBgSetActivity.getBgPath(activity) != null) {
			ChatBgSetActivity.setBgPath(activity, "R.drawable.chat_background_01");
			Intent result = new Intent();
			result.putExtra("bgPath", ChatBgSetActivity.getBgPath(activity));
			activity.setResult(Activity.RESULT_OK, result);
		} else {
			ChatSettingDao.resetBackground(activity, AppState.getInstance().getUserId());
		}
	}

}
