/*
 * Shows a share menu for album items and carries out the chosen destination. onCreate reads
 * enterType and the items from the intent, starts DecryptDataThread, and builds an
 * ActionSheetDialog whose entries depend on the app package, ShareManager flags, enterType and
 * item count; enterType "3" shows only forward and cancel. A chosen entry is matched by its label
 * in confirmShare, which shows a warning dialog, opens the contact picker (request 8) or friend
 * picker (request 9), or cancels. onActivityResult passes the picked chat the items or a decrypted
 * video, and onDestroy deletes every decrypted copy whose tempPath is still set. Helper threads
 * and listeners reach the state through the static accessors.
 */
package ws.cysano.im.ui.albums;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import lib.app.core.model.UserSession;
import app.shared.core.model.crypto.FileDecryptor;
import app.shared.core.ui.albums.BackKeyThread;
import app.shared.core.ui.albums.ContactReturnThread;
import app.shared.core.ui.albums.DecryptDataThread;
import app.shared.core.ui.albums.NoFriendsOkListener;
import app.album.ui.ShareCancelListener;
import app.shared.core.ui.albums.ShareHandler;
import app.shared.core.ui.albums.WechatPicNoListener;
import app.shared.core.ui.albums.WechatPicYesListener;
import app.shared.core.ui.albums.WhatsappPicNoListener;
import app.shared.core.ui.albums.WhatsappPicYesListener;
import app.shared.core.ui.albums.WhatsappVideoNoListener;
import app.shared.core.ui.albums.WhatsappVideoYesListener;
import app.media.VideoUtil;
import app.shared.core.ui.dialog.ActionSheetDialog;
import lib.app.core.ui.dialog.CommonDialog;
import app.shared.core.ui.share.ShareManager;
import app.shared.core.ui.share.ShareTempPaths;
import app.util.AppInstalledUtil;
import app.util.FileUtils;
import lib.app.core.util.LogUtil;
import app.util.StringUtil;

import ws.cysano.im.model.albums.AlbumData;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.im.ui.contacts.SelectContactActivity;
import ws.cysano.im.ui.friends.MsgChooseFriendActivity;
import ws.cysano.im.ui.others.UpgradeFormalVersionActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * Photo Share Activity
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tag for the LogUtil messages written in performShareAction.
     */
    public final String logTag = "ShareActivity";
    public ArrayList<AlbumData> albumData;
    /**
     * Starts true and is cleared by deleteTempFiles; helper threads read and set it through the
     * accessors.
     */
    public boolean tempFilesPending = true;
    public ActionSheetDialog actionDialog;
    /**
     * Begins with one slot; toArray in onCreate replaces it with an array sized to the entries,
     * and MenuClickListener reads labels from it by position.
     */
    public String[] menuItems = new String[1];
    public String enterType;
    /**
     * Read from the session in onCreate and used to decrypt the image shared through WhatsApp.
     */
    public int authorityId = 0;
    public Handler handler = new ShareHandler(this);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 8 comes back from SelectContactActivity and request 9 from
        // MsgChooseFriendActivity, both started in confirmShare.
        switch (requestCode) {
            case 8: {// Contact activity return
                if (enterType.equals("1")) {
                    // For enterType "1" a ContactReturnThread runs; the screen closes after either
                    // way.
                    new ContactReturnThread(this).start();
                }
                finish();
                break;
            }
            case 9: {// message
                if (data != null) {
                    if (resultCode == RESULT_OK) {
                        // The picker's result intent, which already carries the chosen chat's
                        // group extras, is retargeted at the chat screen and reused.
                        data.setClass(this, ChatListViewActivity.class);
                        if (enterType.equals("1")) {
                            BaseActivity.lockScreenEnabled = true;
                            data.putExtra("albumType", "1");
                            data.putParcelableArrayListExtra("datas", albumData);
                        } else if (enterType.equals("3")) {
                            // In forward mode only the first item's videoFlag decides. A videoFlag
                            // of 1 is sent as a video by its decrypted path.
                            if (albumData.get(0).videoFlag == 1) {
                                data.putExtra("message_params_video_share_type", "message_params_video_share_type");
                                data.putExtra("path", albumData.get(0).tempPath);
                                // The duration is read from the decrypted file now. The chat screen
                                // sends the file and deletes it, so onDestroy must leave it.
                                data.putExtra("timeDuration", VideoUtil.getVideoDuration(this, Uri.fromFile(new File(albumData.get(0).tempPath))));
                                albumData.get(0).tempPath = null;
                            } else {
                                data.putExtra("albumType", "3");
                                data.putParcelableArrayListExtra("datas", albumData);

                            }
                        } else if (enterType.equals("4")) {
                            BaseActivity.lockScreenEnabled = true;
                            data.putExtra("message_params_video_share_type", "message_params_video_share_type");
                            data.putExtra("path", albumData.get(0).tempPath);
                            data.putExtra("timeDuration", VideoUtil.getVideoDuration(this, Uri.fromFile(new File(albumData.get(0).tempPath))));
                            albumData.get(0).tempPath = null;
                        }
                        // The group extras are read and written back; a missing groupType becomes
                        // 0, and a missing groupId or groupName is written back as null.
                        int groupType = data.getIntExtra("groupType", 0);
                        String groupId = data.getStringExtra("groupId");
                        String groupName = data.getStringExtra("groupName");
                        data.putExtra("groupType", groupType);
                        data.putExtra("groupId", groupId);
                        data.putExtra("groupName", groupName);
                        // CLEAR_TOP brings an existing chat screen to the front in place of
                        // stacking a new one.
                        data.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        data.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(data);
                    }
                    // The screen closes whether the friend pick succeeded or was cancelled.
                    finish();
                } else {
                    finish();
                }
                break;
            }
            default: {
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The dialog is created in onCreate, so a configuration change before that point would hit
        // a null field.
        actionDialog.setupWindowWidth();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Must run first: the menu below depends on enterType and albumData.
        loadIntentData();
        authorityId = UserSession.getInstance().getAuthorityId();
        ShareManager.init(this);

        ArrayList<String> items = new ArrayList<String>();
        // WhatsApp is offered for a single item of any enterType when the app check and
        // ShareManager flag pass.
        if (AppInstalledUtil.isImOrSafeboxPackage(this) && ShareManager.whatsappEnabled && albumData != null && albumData.size() == 1) {
            items.add(getString(R.string.share_whatsapp));
        }
        // WeChat additionally needs enterType "1", a single item.
        if (AppInstalledUtil.isImOrSafeboxPackage(this) && ShareManager.wechatEnabled && "1".equals(enterType) && albumData != null && albumData.size() == 1) {
            items.add(getString(R.string.share_wechat));
        }
        boolean bool = FileUtils.isFriendSharingAllowed(this);
        // The friend entry is added when premium is enabled, or when it is disabled but friend
        // sharing is allowed.
        if (!AppInstalledUtil.isPremiumDisabled(this)) {
            items.add(getString(R.string.share_send_to_kexin_friend));
        } else if (AppInstalledUtil.isPremiumDisabled(this) && bool) {
            items.add(getString(R.string.share_send_to_kexin_friend));
        }
        // Email and cancel always come last, so a full menu reads WhatsApp, WeChat, friend, email,
        // cancel as indices 0 to 4.
        items.add(getString(R.string.share_email));
        items.add(getString(R.string.cancel));
        menuItems = items.toArray(menuItems);

        String[] forwardItems = {getString(R.string.chat_forward), getString(R.string.cancel)};
        actionDialog = new ActionSheetDialog(this, new MenuClickListener());
        actionDialog.setOnCancelListener(new ShareCancelListener(this));
        // Forward mode uses only forward and cancel, while menuItems still holds the full menu.
        if (enterType.equals("3")) {
            actionDialog.setItems(forwardItems);
        } else {
            actionDialog.setItems(menuItems);
        }
        actionDialog.show();
    }

    @Override
    public void onDestroy() {
        // Decrypted copies are removed however the activity ends, except a video handed to the
        // chat screen (its tempPath was cleared).
        deleteTempFiles();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // BackKeyThread runs beside the normal back handling, which still goes to super and
            // closes the screen.
            new BackKeyThread(this).start();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void deleteTempFiles() {
        // Cleared before the early return, so the flag reads as done even when there was nothing
        // to delete.
        tempFilesPending = false;
        if (albumData == null || albumData.size() <= 0) {
            return;
        }
        for (AlbumData tempfile : albumData) {
            // Null items and empty or null paths are skipped, which leaves alone a video whose
            // tempPath was cleared when it went to the chat screen.
            if (tempfile == null || "".equals(tempfile.tempPath) || tempfile.tempPath == null) {
                continue;
            }
            File file = new File(tempfile.tempPath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    public final void loadIntentData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        enterType = bundle.getString("enterType");
        FileDecryptor decryptor = new FileDecryptor();
        albumData = bundle.getParcelableArrayList("datas");
        // finish only schedules the close; this method still starts DecryptDataThread and onCreate
        // still goes on.
        if (albumData == null || albumData.size() == 0) {
            //data error
            finish();
        }
        // Decryption runs in the background while the menu is shown.
        new DecryptDataThread(this, decryptor).start();
    }

    public final void openUpgradePage() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, UpgradeFormalVersionActivity.class);
        startActivity(intent);
        // The share screen closes once the upgrade page has been opened.
        finish();
    }

    private class MenuClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which is the position in the shown list; in forward mode positions 0 and 1 mean
            // forward and cancel, so those labels replace menuItems entries, and positions 2 to 4
            // only occur in the full menu.
            switch (which) {
                case 0: {
                    String label = menuItems[0];
                    if (enterType.equals("3")) {
                        label = getString(R.string.chat_forward);
                    }
                    confirmShare(label);
                    break;
                }
                case 1: {
                    String label = menuItems[1];
                    if (enterType.equals("3")) {
                        label = getString(R.string.cancel);
                    }
                    confirmShare(label);
                    break;
                }
                case 2: {
                    confirmShare(menuItems[2]);
                    break;
                }
                case 3: {
                    confirmShare(menuItems[3]);
                    break;
                }
                case 4: {
                    confirmShare(menuItems[4]);
                    break;
                }
            }
        }

    }

    public final void confirmShare(final String shareDestination) {
        // The destination is matched by comparing the shown label with each resource string.
        CommonDialog alert = new CommonDialog(this);
        alert.setTitle(R.string.share_unsecured_sharing);
        alert.setShareActivity(ShareActivity.this);
        if (getString(R.string.share_whatsapp).equals(shareDestination)) {
            // Only pictures ("1") and videos ("4") get a WhatsApp warning; Yes is attached as the
            // negative button and No as the positive one.
            if (enterType.equals("1")) {
                alert.showMessageResource(R.string.share_unsecured_sharing_whatsapp_pic_content);
                alert.setNegativeButton(R.string.yes, new WhatsappPicYesListener(this, shareDestination));
                alert.setPositiveButton(R.string.no, new WhatsappPicNoListener(this));
                alert.show();
            } else if (enterType.equals("4")) {
                alert.showMessageResource(R.string.share_unsecured_sharing_whatsapp_video_content);
                alert.setNegativeButton(R.string.yes, new WhatsappVideoYesListener(this, shareDestination));
                alert.setPositiveButton(R.string.no, new WhatsappVideoNoListener(this));
                alert.show();
            }
        } else if (getString(R.string.share_wechat).equals(shareDestination)) {
            if (enterType.equals("1")) {
                alert.showMessageResource(R.string.share_unsecured_sharing_wechat_pic_content);
                alert.setNegativeButton(R.string.yes, new WechatPicYesListener(this, shareDestination));
                alert.setPositiveButton(R.string.no, new WechatPicNoListener(this));
                alert.show();
            } else if (enterType.equals("4")) {
                // WeChat video sharing does nothing
            }
        } else if (getString(R.string.share_email).equals(shareDestination)) {
            // In forward mode email closes the screen; otherwise the contact picker gets enterType
            // and the items, and its return is handled under request 8.
            if (enterType.equals("3")) {
                finish();
            } else {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("enterType", enterType);
                bundle.putParcelableArrayList("datas", albumData);
                intent.putExtras(bundle);
                intent.setClass(this, SelectContactActivity.class);
                startActivityForResult(intent, 8);
            }
        } else if (getString(R.string.share_send_to_kexin_friend).equals(shareDestination) || getString(R.string.chat_forward).equals(shareDestination)) {
            // With premium disabled the upgrade page opens even though onCreate may have listed
            // the friend entry.
            if (AppInstalledUtil.isPremiumDisabled(this)) {
                openUpgradePage();
            } else if (UserSession.getInstance().getFriends().size() > 0) {
                Intent intent = new Intent(this, MsgChooseFriendActivity.class);
                intent.putExtra("from", "ShareActivity");
                startActivityForResult(intent, 9);
            } else {
                CommonDialog dialog = new CommonDialog(this);
                dialog.setTitle(R.string.warning);
                dialog.showMessageResource(R.string.any_cysano_friends_videos);
                dialog.showSingleButton(R.string.ok, new NoFriendsOkListener(this));
                dialog.show();
            }
        } else if (getString(R.string.cancel).equals(shareDestination)) {
            // Cancel goes through performShareAction, which closes the screen.
            performShareAction(shareDestination);
        }
    }

    /**
     * √Whatsapp
     * ×WeChat
     * ×Others
     */
    public final void performShareAction(String shareDestination) {
        // Only the first item is shared through WhatsApp.
        if (getString(R.string.share_whatsapp).equals(shareDestination)) {

            if (albumData != null && albumData.size() > 0) {
                AlbumData shareData = albumData.get(0);
                ShareTempPaths tempPaths = new ShareTempPaths();
                // The temp paths are prepared before either output file is written.
                tempPaths.prepare();
                FileDecryptor decryptor = new FileDecryptor();
                if (enterType.equals("1")) {
                    // A picture is decrypted from its stored file into outputPath with the
                    // session's authority id; a failure is only logged and the screen still
                    // closes.
                    if (decryptor.decryptFileWithId(shareData.imageUrl, tempPaths.outputPath, authorityId)) {
                        ShareManager.shareViaChannel(tempPaths.outputPath, enterType, this);
                    } else {
                        LogUtil.info(logTag, "decryptFile failed. url = " + shareData.imageUrl + " authorityId = " + authorityId);
                    }
                } else if (enterType.equals("4")) {
                    File file = new File(shareData.tempPath);
                    if (file.exists()) {
                        try {
                            // A video's decrypted tempPath is copied, and the copy is shared, so
                            // the original stays for deleteTempFiles; a failed copy closes the
                            // screen at once.
                            FileUtils.copyFile(file, new File(tempPaths.tempPath));
                        } catch (IOException e) {
                            finish();
                            return;
                        }
                        if (!StringUtil.isEmpty(shareData.tempPath)) {
                            ShareManager.shareViaChannel(tempPaths.tempPath, enterType, this);
                        }
                    } else {
                        LogUtil.info(logTag, "VIDEO_HIDDEN tempFile no exist .whatsapp");
                    }
                }
            }
            // The screen closes after a WhatsApp share whether it succeeded or not.
            finish();
        } else if (!getString(R.string.share_wechat).equals(shareDestination)
                && !getString(R.string.share_email).equals(shareDestination)
                && getString(R.string.cancel).equals(shareDestination)) {
            // Of the labels reaching this branch only cancel closes the screen; the WeChat and
            // email labels do nothing here.
            finish();
        }
    }

    // Accessors for the threads and listeners in app.album.ui.
    public static ArrayList<AlbumData> getAlbumData(ShareActivity activity) {
        return activity.albumData;
    }

    public static String getEnterType(ShareActivity activity) {
        return activity.enterType;
    }

    public static boolean isTempFilesPending(ShareActivity activity) {
        return activity.tempFilesPending;
    }

    public static void setTempFilesPending(ShareActivity activity, boolean pending) {
        activity.tempFilesPending = pending;
    }

    public static void runShareAction(ShareActivity activity, String shareDestination) {
        // Lets code outside this class start performShareAction with a chosen label.
        activity.performShareAction(shareDestination);
    }
}
