/*
 * Wipes the current account's vault history in one click. It removes login records, missed call
 * counters, call logs, chat histories and groups, chat and received album images with their
 * thumbnails, and the remaining history table. It then broadcasts a bottom count update and clears
 * notifications. Deletions limited to one account use the authority ID from AppState.
 */
package app.lock.listeners;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import java.io.File;
import java.util.ArrayList;

import app.broadcast.BroadcastActions;
import app.telvivex.db.AlbumDataTableOperation;
import app.telvivex.db.CallLogDao;
import app.telvivex.db.ChatGroupDao;
import app.telvivex.db.FailedLoginTable;
import app.telvivex.db.TelviVexTableOperation;
import app.telvivex.db.SuccessLoginTable;
import app.core.AppState;
import app.util.DateTextUtil;
import app.util.FileUtils;
import ws.cysano.im.model.albums.AlbumData;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.ui.others.VaultMenuActivity;

public class VaultClearClickListener implements View.OnClickListener {
    private final VaultMenuActivity activity;

    public VaultClearClickListener(VaultMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Failed logins are removed for all accounts, while successful logins are removed only for
        // the current authority.
        FailedLoginTable.deleteAllFailedLogins(activity);
        SuccessLoginTable.deleteSuccessLoginsByAuthority(
                AppState.getInstance().getAuthorityId(),
                activity);

        // Each friend's unConCall counter that is above 0 is set to 0 in memory; the friend
        // entries themselves stay.
        for (Friend friend : VaultMenuActivity.getAppState(activity).getFriends()) {
            if (friend.unConCall > 0) {
                friend.unConCall = 0;
            }
        }

        CallLogDao.deleteCallsByAuthority(
                activity,
                AppState.getInstance().getAuthorityId());

        // Histories are cleared group by group before the group rows are deleted, so
        // getAllChatGroups still finds every group.
        for (ChatGroup chatGroup : ChatGroupDao.getAllChatGroups()) {
            VaultMenuActivity.clearHistory(activity, chatGroup);
        }

        ChatGroupDao.deleteChatGroupsByAuthority(
                activity,
                AppState.getInstance().getAuthorityId());

        ArrayList<AlbumData> chatAlbumDataList =
                AlbumDataTableOperation.getChatAlbumDataList(activity);

        for (int i = 0; i < chatAlbumDataList.size(); i++) {
            AlbumData albumData = chatAlbumDataList.get(i);

            String contentUri = albumData.imageUrl;
            if (!DateTextUtil.isEmpty(contentUri)) {
                // The thumbnail path is the image path with "fcompress" replaced by "scompress",
                // so /x/fcompress/1.jpg gives /x/scompress/1.jpg. A path without "fcompress"
                // yields the same path, and the same file is targeted twice.
                String thumbnailPath = contentUri.replace("fcompress", "scompress");
                File file = new File(contentUri);
                File thumbnailFile = new File(thumbnailPath);
                FileUtils.deleteFile(file);
                FileUtils.deleteFile(thumbnailFile);
            }
            // The database row is removed even when the image path is empty, so entries that have
            // no file are still cleared.
            AlbumDataTableOperation.deleteAlbumDataByKey(
                    String.valueOf(albumData.id),
                    activity);
        }
        chatAlbumDataList.clear();

        ArrayList<AlbumData> receivedAlbumDataList =
                AlbumDataTableOperation.getReceivedAlbumDataList(activity);

        // Received images go through the same file and row removal as chat images.
        for (int i = 0; i < receivedAlbumDataList.size(); i++) {
            AlbumData albumData = receivedAlbumDataList.get(i);

            String contentUri = albumData.imageUrl;

            if (!DateTextUtil.isEmpty(contentUri)) {
                String thumbnailPath = contentUri.replace("fcompress", "scompress");
                File file = new File(contentUri);
                File thumbnailFile = new File(thumbnailPath);
                FileUtils.deleteFile(file);
                FileUtils.deleteFile(thumbnailFile);
            }

            AlbumDataTableOperation.deleteAlbumDataByKey(
                    String.valueOf(albumData.id),
                    activity);
        }


        // The history table is addressed by the authority ID converted to text.
        TelviVexTableOperation.deleteHistory(String.valueOf(
                AppState.getInstance().getAuthorityId()));

        // The broadcast is sent after all deletions, so receivers of actionUpdateBottomCount read
        // counts from data that is already gone.
        BroadcastActions.sendBroadcast(
                BroadcastActions.actionUpdateBottomCount,
                activity);

        // cancelAll removes every notification this app has shown, including ones that point at
        // the messages or calls just deleted.
        NotificationManager nm =
                (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }
}
