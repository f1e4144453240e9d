/*
 * Runs the management screen that GroupDetailActivity's manager row opens: it shows the group's
 * head image and name and offers renaming, replacing the head image and disbanding. A new head
 * image passes through a chain of results: AddPortraitActivity picks camera, album or delete, the
 * picked file goes to CropPictureActivity, and the cropped bytes are sent as Base64 through
 * UpdateGroupHeadImg. Disbanding needs a confirmation from GroupDeleteAcitivity before DeleteGroup
 * is sent. Client callbacks reach GroupManagerHandler only from onResume to onPause, and back
 * always returns RESULT_OK to the caller.
 */
package ws.cysano.im.ui.group;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.io.File;

import app.group.session.ChatGroup2;
import app.core.AppState;
import app.core.FileLog;
import app.broadcast.Lockouter;
import app.ui.dialog2.CustomDialog;
import app.chat.emoticon.PhotoSaver;
import app.group.callbacks.GroupManagerHandler;
import app.group.callbacks.GroupManagerListener;
import app.group.callbacks.GroupManagerTransition;
import app.util.BitmapUtils;
import app.util.LoadingDialog;
import app.util.Logger;
import app.util.PhotoPickerUtil;

import ws.cysano.im.JucoreAdp.CbImplement.MyClientInstCallback;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstanceBase;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.ResponseTimeout.CmdCookieAndTag;
import ws.cysano.im.ui.others.CropPictureActivity;
import ws.cysano.im.ui.user.AddPortraitActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.DetailImageView;
import ws.cysano.sentry.R;

public class GroupManagerActivity extends BaseActivity implements View.OnClickListener {

    public String tag = "GroupManagerActivity";

    /**
     * Loaded once in initData by circleId and re-read only after a rename; the name editor and the
     * upload take the group id from it.
     */
    public ChatGroup2 circleInfo;
    /**
     * Holds the whole AppState, unlike the group list kept under the same name in
     * GroupDetailActivity; the group list is fetched from it on each lookup.
     */
    public AppState circleStore;
    public DetailImageView headImage;
    public TextView nameText;

    /**
     * photoBytes holds the latest cropped image; photoPath holds the camera's target file, the
     * picked album file, or a fresh path after cropping. Both are exposed through getPhotoBytes
     * and getPhotoPath.
     */
    public byte[] photoBytes;
    public String photoPath;

    /**
     * The portrait-flow codes sit above 100, apart from the disband, rename and delete codes.
     * takePhotoRequestCode has its own case, but the camera itself is launched with
     * cropCameraRequestCode.
     */
    public final int disbandRequestCode = 0;
    public final int nameRequestCode = 3;
    public final int deleteRequestCode = 6;
    public final int addPortraitRequestCode = 102;
    public final int takePhotoRequestCode = 103;
    public final int cropCameraRequestCode = 104;
    public final int choosePhotoRequestCode = 105;
    public final int cropRequestCode = 106;

    public long circleId;
    public long userId;

    public Jucore jucore;
    public IClientInstanceBase clientInstance;
    public MyClientInstCallback clientCallback;

    public LoadingDialog progressDialog;

    public Handler handler = new GroupManagerHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_group_manager);
        // bindViews must run first, since initData fills headImage and nameText at once through
        // loadCircleInfo.
        bindViews();
        initData();
        initListeners();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Unlike GroupDetailActivity, resultCode is checked inside each case, because the camera
        // and album cases must restore background locking even when cancelled.
        switch (requestCode) {
        case disbandRequestCode:
            if (resultCode == Activity.RESULT_OK) {
                // The spinner goes up before the request is sent, so it covers the whole wait for
                // the reply.
                showProgressDialog();
                // A result comes before onResume, and the answer may come before it too.
                jucore.registInstCallback(clientCallback);
                // Cookie and tag come from CmdCookieAndTag here, while the head image upload
                // passes zeros.
                clientInstance.DeleteGroup(CmdCookieAndTag.getIncCmdCookie(), CmdCookieAndTag.getIncCmdTag(), circleId);
            }
            break;
        case nameRequestCode:
            if (resultCode == Activity.RESULT_OK) {
                // The new name is read back from the store, not from the result intent.
                circleInfo = circleStore.getFriendRelations().findByCircleId(circleId);
                nameText.setText(circleInfo.title);
            }
            break;
        case deleteRequestCode:
            break;
        case addPortraitRequestCode:
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getStringExtra("result");
                if ("takePhoto".equals(result)) {
                    // Background locking is switched off before leaving for the camera or the
                    // album, and turned back on when either returns.
                    Lockouter.needLockInBackground = false;
                    // The camera writes to a fresh path and its result is requested under
                    // cropCameraRequestCode, so it arrives at the case that saves the photo and
                    // opens the cropper.
                    photoPath = PhotoPickerUtil.newZipFilePath();
                    PhotoPickerUtil.takePhoto(this, photoPath, cropCameraRequestCode);
                } else if ("choosePhoto".equals(result)) {
                    Lockouter.needLockInBackground = false;
                    PhotoPickerUtil.pickPhotoFromAlbum(this, choosePhotoRequestCode);
                } else if ("deletePhoto".equals(result)) {
                    // Deleting only clears the local state and shows the default drawable; nothing
                    // is sent to the server here.
                    photoBytes = null;
                    photoPath = "";
                    headImage.setImageResource(R.drawable.circle);
                    if (photoBytes != null) {
                        showProgressDialog();
                    }
                }
            }
            break;
        case takePhotoRequestCode:
            if (resultCode == Activity.RESULT_OK) {
                // Turns the taken file into a Uri and hands it to cropPhoto with
                // cropCameraRequestCode, joining the same path as a camera result.
                PhotoPickerUtil.cropPhoto(this, Uri.fromFile(new File(photoPath)), cropCameraRequestCode);
            }
            break;
        case cropCameraRequestCode:
            // the camera has returned, so background locking is turned back on
            Lockouter.needLockInBackground = true;
            if (resultCode == Activity.RESULT_OK) {
                // The photo is saved with PhotoSaver before CropPictureActivity receives the same
                // path, with this screen's tag under come.
                PhotoSaver.savePhoto(this, photoPath);
                Intent intent = new Intent(GroupManagerActivity.this, CropPictureActivity.class);
                intent.putExtra("headPath", photoPath);
                intent.putExtra("come", tag);
                startActivityForResult(intent, cropRequestCode);
            }
            break;
        case choosePhotoRequestCode:
            // the album picker has returned, so background locking is turned back on
            Lockouter.needLockInBackground = true;
            // The album result needs both an intent and a data Uri; getRealPath turns the Uri into
            // the file path handed to the cropper.
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                Uri uri = data.getData();
                photoPath = PhotoPickerUtil.getRealPath(this, uri);
                Intent intent = new Intent(GroupManagerActivity.this, CropPictureActivity.class);
                intent.putExtra("headPath", photoPath);
                intent.putExtra("come", tag);
                startActivityForResult(intent, cropRequestCode);
            }
            break;
        case cropRequestCode:
            if (resultCode == Activity.RESULT_OK) {
                // photoPath is replaced with a fresh path while the cropped image arrives as bytes
                // in the bitmap extra; a missing extra returns before the spinner is shown.
                photoPath = PhotoPickerUtil.newZipFilePath();
                photoBytes = data.getByteArrayExtra("bitmap");
                if (photoBytes == null) {
                    return;
                }
                // Any Throwable from encoding or sending is logged, so a failed upload does not
                // end the activity.
                try {
                    showProgressDialog();
                    uploadHeadImage(photoBytes, clientInstance);
                } catch (Throwable e) {
                    Logger.logThrowable(e);
                }
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // Always RESULT_OK and finish, without super.onBackPressed, so GroupDetailActivity
        // re-reads the group after every visit here.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume; while paused, no client callbacks reach this screen's handler.
        jucore.unRegistInstCallback();
    }

    @Override
    public void onResume() {
        super.onResume();
        clientCallback.registHandler(handler);
        jucore.registInstCallback(clientCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
        case R.id.group_manager_back_button:
            onBackPressed();
            break;
        case R.id.group_manager_photo_relativelayout:
        case R.id.group_manager_head_imageView:
            checkPermissionAndPickPhoto();
            break;
        case R.id.group_manager_name_relativelayout:
            intent = new Intent(this, GroupNameEditActivity.class);
            intent.putExtra("circleId", circleInfo.circleId);
            startActivityForResult(intent, nameRequestCode);
            break;
        // Reuses the detail screen's disband button id; type 1 is passed to GroupDeleteAcitivity,
        // and its RESULT_OK triggers DeleteGroup.
        case R.id.group_detail_disband_button:
            intent = new Intent().putExtra("type", 1);
            intent.setClass(this, GroupDeleteAcitivity.class);
            startActivityForResult(intent, disbandRequestCode);
            break;
        default:
            break;
        }
    }

    // Accessors and actions the screen's handler and listeners use.

    public static ChatGroup2 getCircleInfo(GroupManagerActivity activity) {
        return activity.circleInfo;
    }

    public static AppState getCircleStore(GroupManagerActivity activity) {
        return activity.circleStore;
    }

    public static long getUserId(GroupManagerActivity activity) {
        return activity.userId;
    }

    public static DetailImageView getHeadImage(GroupManagerActivity activity) {
        return activity.headImage;
    }

    public static byte[] getPhotoBytes(GroupManagerActivity activity) {
        return activity.photoBytes;
    }

    public static String getPhotoPath(GroupManagerActivity activity) {
        return activity.photoPath;
    }

    public static void callDismissProgressDialog(GroupManagerActivity activity) {
        activity.dismissProgressDialog();
    }

    public static void callShowTimeoutDialog(GroupManagerActivity activity) {
        activity.showTimeoutDialog();
    }

    public static void callCheckPermissionAndPickPhoto(GroupManagerActivity activity) {
        activity.checkPermissionAndPickPhoto();
    }

    public static void callLoadHeadImage(GroupManagerActivity activity, DetailImageView headImage, ChatGroup2 info) {
        activity.loadHeadImage(headImage, info);
    }

    public final void checkPermissionAndPickPhoto() {
        // requestPermission asks for camera and storage access with a GroupManagerListener bound
        // to this activity; a false return stops here, and callCheckPermissionAndPickPhoto gives
        // that listener a way back in.
        if (!requestPermission("GroupManagerActivityClickHeadImg", "camera", true, new String[] { Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE },
                new GroupManagerListener(this))){
			return;
		}else {
	        // With permission, AddPortraitActivity opens with this tag under from, and its choice
	        // comes back under addPortraitRequestCode.
	        Intent intent = new Intent(this, AddPortraitActivity.class);
	        intent.putExtra("from", tag);
	        startActivityForResult(intent, addPortraitRequestCode);
	        
            // The same zoom transition as in GroupDetailActivity, applied straight after the
            // launch.
            if (android.os.Build.VERSION.SDK_INT > 4) {
            	GroupManagerTransition transition = new GroupManagerTransition(this);
            	transition.overrideTransition(this, R.anim.zoomin, R.anim.zoomout);
            }
		}

    }

    public final void initData() {
        jucore = Jucore.getInstance();
        clientInstance = jucore.getClientInstance();
        clientCallback = new MyClientInstCallback(this);
        clientCallback.registHandler(handler);
        // The account id and the group are read from the same AppState instance; a missing
        // circleId extra defaults to 0.
        circleStore = AppState.getInstance();
        userId = circleStore.getAccount().userId;
        circleId = getIntent().getLongExtra("circleId", 0L);
        circleInfo = circleStore.getFriendRelations().findByCircleId(circleId);
        loadCircleInfo(circleInfo);
    }

    public final void bindViews() {
        headImage = (DetailImageView) findViewById(R.id.group_manager_head_imageView);
        nameText = (TextView) findViewById(R.id.group_manager_name_detail_tv);
        progressDialog = new LoadingDialog(this);
        // Neither back nor an outside tap closes the spinner, so it closes only through
        // dismissProgressDialog.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    public final void initListeners() {
    }

    public final void showProgressDialog() {
        if (progressDialog != null) {
            if (!progressDialog.isShowing()) {
                if (!isFinishing()) {
                    progressDialog.show();
                }
            }
        }
    }

    public final void dismissProgressDialog() {
        // The guards make repeat calls harmless when the dialog is already hidden or the activity
        // is finishing.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                if (!isFinishing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    public final void showTimeoutDialog() {
        // No dialog is attached to a finishing activity's window.
        if (isFinishing()) {
            return;
        }
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(R.string.timeout_title);
        dialog.showMessageResource(R.string.timeout_content);
        dialog.showSingleButton(R.string.ok, null);
        dialog.show();
    }

    public final void loadCircleInfo(ChatGroup2 info) {
        // Sets the head image, then the title; the head image step catches its own exceptions.
        loadHeadImage(headImage, info);
        nameText.setText(info.title);
    }

    public final void loadHeadImage(DetailImageView headImage, ChatGroup2 info) {
        // Exceptions from loading or rounding the avatar are printed and the current image stays;
        // a null bitmap also leaves it unchanged.
        try {
            Bitmap bitmap = info.loadAvatar();
            if (bitmap != null) {
                headImage.setImageBitmap(BitmapUtils.toRoundedCorners(bitmap, 2000));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void uploadHeadImage(byte[] bitmap, IClientInstanceBase client) {
        // A null image or client only logs; otherwise the bytes are Base64-encoded without line
        // breaks (NO_WRAP) and sent with zero cookie and tag, using circleInfo's id rather than
        // the circleId field.
        if (bitmap == null || client == null) {
            Logger.debug(tag, " updateCircleHeadImgToServer");
            FileLog.log("need not to update CircleHeadImg", new Object[0]);
        } else {
            String base64_imgStr = Base64.encodeToString(bitmap, Base64.NO_WRAP);
            Logger.debug(tag, " clientInstance.UpdateGroupHeadImg(0, 0, base64_imgStr,circleid);" + circleInfo.circleId);
            client.UpdateGroupHeadImg(0L, 0, base64_imgStr, circleInfo.circleId);
        }
    }

}
