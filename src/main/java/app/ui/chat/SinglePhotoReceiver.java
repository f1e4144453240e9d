/*
 * Keeps the single-photo viewer in step with two broadcasts. A save result replaces the matching
 * album entry with a fresh database copy and redraws the page the pager is on. A
 * downloaded-picture broadcast reloads the current message, points the current album at the
 * full-size image and rebuilds the pager adapter.
 */
package app.ui.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.broadcast.BroadcastActions;
import app.core.AppState;
import app.telvivex.db.AlbumDataTableOperation;
import app.telvivex.db.ChatGroupMessageTable;

import ws.cysano.im.model.albums.AlbumData;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.ui.chat.ChatSinglePhotoActivity;

public class SinglePhotoReceiver extends BroadcastReceiver {

	public final ChatSinglePhotoActivity activity;

	public SinglePhotoReceiver(ChatSinglePhotoActivity singlePhotoActivity) {
		this.activity = singlePhotoActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (BroadcastActions.actionApplySaveResult.equals(intent.getAction())) {
			// A missing id gives -1, which matches only an album whose msgId is -1, and only the
			// first match is replaced.
			long msgId = intent.getExtras().getLong("msgId", -1);
			for (int i = 0; i < activity.albumList.size(); i++) {
				if (msgId == activity.albumList.get(i).msgId) {
					AlbumData albumData = AlbumDataTableOperation.getAlbumDataByMsgId(msgId, context);
					activity.albumList.set(i, albumData);
					break;
				}
			}
			// The index is read again from the pager rather than kept, so the shown photo follows
			// whichever page is current.
			activity.setCurrentIndex(activity.getViewPager().getCurrentItem());
			activity.showPhoto(activity.getCurrentIndex());
		} else if ("action_briveto_pic_downloaded".equals(intent.getAction())) {
			ChatGroupMessage message = ChatGroupMessageTable.getMessageByMsgId(activity, activity.getCurrentAlbum().msgId, AppState.getInstance().getUserId());
			if (message != null && message.message != null) {
				// The message text is treated as a compressed-image path, and swapping scompress
				// for fcompress gives the full image: scompress/a.jpg becomes fcompress/a.jpg.
				activity.getCurrentAlbum().imageUrl = message.message.replace("scompress", "fcompress");
				if (activity.getProgressDialog() != null && activity.getProgressDialog().isShowing()) {
					activity.getProgressDialog().dismiss();
				}

				// The current album is appended and the adapter is set again, so the pager
				// rebuilds its pages from the updated list.
				activity.albumList.add(activity.getCurrentAlbum());
				activity.getPagerAdapter().setAlbums(activity.albumList);
				activity.getViewPager().setAdapter(activity.getPagerAdapter());
			}
		}

	}
}
