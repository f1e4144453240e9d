/*
 * Routes messages for ContactUploadThread by their what code: 0x02 carries a LoginResponse for the
 * friend-version check, 0x03 a downloaded friend list, and 0x11 the end of an upload batch. Other
 * codes are ignored.
 */
package app.login.listeners;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.telvivex.db.SettingPrefs;
import app.util.Logger;
import ws.cysano.im.JucoreAdp.Types.DataStructs.DownloadFriendListResponse;
import ws.cysano.im.JucoreAdp.Types.DataStructs.LoginResponse;

public class UploadContactsHandler extends Handler {
    public final ContactUploadThread uploader;

    public UploadContactsHandler(ContactUploadThread uploader) {
        this.uploader = uploader;
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            case 0x02: {
                // The login response is read from the bundle key loginResponse and passed to
                // checkFriendVersion.
                LoginResponse loginResponse = (LoginResponse) msg.getData().getSerializable("loginResponse");
                ContactUploadThread.dispatchLoginResponse(uploader, loginResponse);

                break;
            }


            case 0x03: {
                Bundle bundle = msg.getData();
                // The frends vector of the response stored under downloadFriendListResponse goes
                // to updateLocalFriends.
                DownloadFriendListResponse dflr = (DownloadFriendListResponse) bundle.getSerializable("downloadFriendListResponse");
                ContactUploadThread.dispatchFriendList(uploader, dflr.frends);
                break;
            }

            case 0x11: {
                // uploadedCount at or above totalCount marks the last batch. exiting is then
                // cleared before handleQueryResult runs, so that call sets uploadOver and run()
                // leaves its loop. Otherwise isUploadFinish is stored as false.
                if (uploader.uploadedCount < uploader.totalCount) {
                    Logger.info("handleMessage", "current------:" + uploader.uploadedCount + "-----allNumber----:" + uploader.totalCount +
                            "----bExit:" + uploader.exiting + "---partUploading:" + ContactUploadThread.isPartUploading(uploader) +
                            "---uploadOver" + uploader.uploadOver);

                    SettingPrefs.putBoolean2("isUploadFinish", false, ContactUploadThread.getContext(uploader));
                } else {
                    // 如果本地通讯录中所有数据都已经上传完毕
                    uploader.exiting = false;

                    Logger.info("CID", "-----------------上传邀请完毕 curtime=" + System.currentTimeMillis());
                    Logger.info("handleMessage", "current------:" + uploader.uploadedCount + "-----allNumber----:" + uploader.totalCount +
                            "----bExit:" + uploader.exiting + "---partUploading:" + ContactUploadThread.isPartUploading(uploader) +
                            "---uploadOver" + uploader.uploadOver);
                }
                // partUploading is cleared only after the result is saved, so run() cannot send
                // the next batch before this one is recorded.
                uploader.handleQueryResult(msg);
                ContactUploadThread.setPartUploading(uploader, false);
                break;
            }
        }
    }
}
