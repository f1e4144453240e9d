/*
 * Wipes the current user's local records when clicked. It removes failed and successful login
 * records, call logs, chat groups, and several per-user tables keyed by the user id as text. It
 * then deletes every chat album entry together with its image and thumbnail files. Each step runs
 * in sequence inside the click, and nothing is reported back to the activity.
 */
package app.lock.listeners;

import android.view.View;

import app.core.AppState;
import app.telvivex.db.AlbumDataTableOperation;
import app.telvivex.db.AlbumManager;
import app.telvivex.db.CallLogDao;
import app.telvivex.db.ChatGroupDao;
import app.telvivex.db.FailedLoginTable;
import app.telvivex.db.TelviVexTableOperation;
import app.telvivex.db.SuccessLoginTable;
import app.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

import ws.cysano.im.model.albums.AlbumData;
import ws.cysano.im.ui.others.SetPasswordsActivity;

public class ClearDataClickListener implements View.OnClickListener {

	public final SetPasswordsActivity activity;

	public ClearDataClickListener(SetPasswordsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// 清除登录失败记录
        FailedLoginTable.deleteAllFailedLogins(activity);

        // 清除最近登录记录
        SuccessLoginTable.deleteSuccessLoginsByAuthority(
                AppState.getInstance().getUserId(), activity);

        // Call logs and chat groups take the user id as returned, while the table operations below
        // take it converted to a string.
        CallLogDao.deleteCallsByAuthority(activity, AppState.getInstance().getUserId());
        ChatGroupDao.deleteChatGroups(activity, AppState.getInstance().getUserId());

        TelviVexTableOperation.deleteHistory(String.valueOf(AppState.getInstance()
                .getUserId()));
        TelviVexTableOperation.deletePhoneNumbers(String.valueOf(AppState.getInstance()
                .getUserId()));
        TelviVexTableOperation.deleteTrialCalls(String.valueOf(AppState.getInstance()
                .getUserId()));
        TelviVexTableOperation.deleteTradeNumbers(String.valueOf(AppState.getInstance()
                .getUserId()));
        // Each album entry is removed in four places: the image file, the thumbnail file, its
        // database row and the in-memory album manager.
        ArrayList<AlbumData> list = AlbumDataTableOperation.getChatAlbumDataList(activity);
        AlbumData albumData;
        String path;
        String pathThumbnail;
        for (int i = 0; i < list.size(); i++) {
            albumData = list.get(i);
            path = albumData.imageUrl;
            // Thumbnails live in a parallel folder, so a path like .../receive/a.jpg maps to
            // .../receive/thumbnails/a.jpg. Every occurrence of the word is replaced.
            pathThumbnail = path.replace("receive", "receive/thumbnails");
            File imageFile = new File(path);
            File thumbnailFile = new File(pathThumbnail);
            FileUtils.deleteFile(imageFile);
            FileUtils.deleteFile(thumbnailFile);
            // The row key is the id converted to text, while the album manager takes the id
            // itself.
            AlbumDataTableOperation.deleteAlbumDataByKey(String.valueOf(albumData.id),
                    activity);
            AlbumManager.removeAlbumData(albumData.id, activity);
        }
	}

}
