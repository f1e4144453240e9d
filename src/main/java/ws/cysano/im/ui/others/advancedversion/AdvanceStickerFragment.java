/*
 * Downloads eight sticker archives, Aa1-1.bin through Aa1-8.bin, with one StickerZipDownloadTask
 * per file; all tasks report to one shared handler. A click calls downloadStickers, which checks
 * storage permission, saves a flag in SettingPrefs, shows the downloading state and starts all
 * eight tasks. On resume, if no download is running and that flag is set, reDownloadStickers
 * starts tasks only for files not yet on disk. onStart works out the button state from the files
 * present. The static helpers at the end let other objects holding the fragment drive these
 * methods.
 */
package ws.cysano.im.ui.others.advancedversion;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import app.telvivex.db.SettingPrefs;
import app.model.net.AppPaths;
import app.perm.PermissionHelper;
import app.photo.FileUtil;
import app.photo.StickerZipDownloadTask;
import app.shared.core.ui.others.advanced.StickerDownloadHandler;
import app.shared.core.ui.others.advanced.StickerPermissionCallback;
import app.shared.core.ui.others.advanced.StickerReDownloadCallback;
import app.premium.analytics.PremiumFeatureTypes;
import app.util.Logger;

import ws.cysano.sentry.R;

public class AdvanceStickerFragment extends Fragment implements View.OnClickListener {
    public ScrollView scrollViewShow;
    public Button btnDownload;
    public LayoutInflater inflater;

    /**
     * Built around this fragment; onStop removes pending messages of what 0 from it.
     */
    public Handler downloadHandler = new StickerDownloadHandler(this);

    /**
     * 0 means ready: clickable, with the download label. 1 means downloading and 2 means done:
     * both unclickable, with a grey background and their own label. Text and background change
     * only while the fragment is added, because getResources needs an attached fragment. State 0
     * does not restore the background, and any other value is ignored.
     */
    public final void setButtonState(int state) {
        switch (state) {
            case 0:
                btnDownload.setClickable(true);
                if (isAdded()) {
                    btnDownload.setText(getResources().getString(R.string.settings_sticker_zip_download));
                }
                break;
            case 1:
                btnDownload.setClickable(false);
                if (isAdded()) {
                    btnDownload.setText(getResources().getString(R.string.settings_sticker_zip_downloading));
                    btnDownload.setBackgroundResource(R.drawable.bluebutton_no);
                }
                break;
            case 2:
                btnDownload.setClickable(false);
                if (isAdded()) {
                    btnDownload.setText(getResources().getString(R.string.settings_sticker_zip_downloaded));
                    btnDownload.setBackgroundResource(R.drawable.bluebutton_no);
                }
                break;
        }
    }

    public final void downloadStickers() {
        String[] required = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        StickerPermissionCallback callback = new StickerPermissionCallback(this);

        // While a permission is missing it is requested and nothing is started here; the download
        // then goes through the callback passed in.
        if (PermissionHelper.hasDeniedPermission(getActivity(), required)) {
            // The callback passed here is what starts the download after the request is answered.
            PermissionHelper.getInstance().request("StickerDownload", getActivity(), "storage", true, required, callback);
            return;
        }

        // Remembered so that onResume can restart the download.
        SettingPrefs.putBoolean2("click_sticker_download", true, getActivity());

        setButtonState(1);
        // The static counter on StickerZipDownloadTask goes back to zero before this batch of
        // eight starts.
        StickerZipDownloadTask.downloadedCount = 0;

        // index 1..8 yields the names Aa1-1.bin to Aa1-8.bin; each name goes to the task
        // constructor and as its only start parameter.
        for (int index = 1; index <= 8; index++) {
            String itemTip = "Aa1-" + index + ".bin";
            StickerZipDownloadTask stickerZipDownload = new StickerZipDownloadTask(itemTip, downloadHandler);
            String[] params = {itemTip};
            stickerZipDownload.start(params);
        }
    }

    /**
     * Unlike downloadStickers, this neither sets the preference flag nor changes the button state.
     * It starts tasks only for names missing from AppPaths.stickerDir. Example: with Aa1-3.bin and
     * Aa1-7.bin present, six tasks start.
     */
    public final void reDownloadStickers() {
        String[] required = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        StickerReDownloadCallback callback = new StickerReDownloadCallback(this);

        if (PermissionHelper.hasDeniedPermission(getActivity(), required)) {
            PermissionHelper.getInstance().request("StickerReDownload", getActivity(), "storage", true, required, callback);
            return;
        }

        FileUtil fileUtil = new FileUtil();
        for (int index = 1; index <= 8; index++) {
            String itemTip = "Aa1-" + index + ".bin";

            // Do not download if file exists.
            if (!fileUtil.exists(AppPaths.stickerDir + itemTip)) {
                StickerZipDownloadTask stickerZipDownload = new StickerZipDownloadTask(itemTip, downloadHandler);
                String[] params = {itemTip};
                stickerZipDownload.start(params);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.stick_introduce_bottom_download_btn:
                downloadStickers();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // 装载布局
        View rootView = inflater.inflate(R.layout.chat_face_stick_gridview, null);

        //获取控件实例
        scrollViewShow = (ScrollView) rootView.findViewById(R.id.stick_introduce_scrollview);
        btnDownload = (Button) rootView.findViewById(R.id.stick_introduce_bottom_download_btn);

        btnDownload.setOnClickListener(this);//设置监听

        updateDownloadVisibility();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so PermissionHelper can hand the result to the callback given in request.
        PermissionHelper.getInstance().handleRequestResult(getActivity(), requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume scrolls the intro back to the top.
        scrollViewShow.smoothScrollTo(0, 0);
        //若未下载为已完成，再恢复界面则重新下载
        if (!StickerZipDownloadTask.downloading) {
            Logger.info("AdvanceStickerFragment","reDownloadAfterLoginAgain");
            if (SettingPrefs.getBoolean2("click_sticker_download",getActivity()))
                reDownloadStickers();
        }
    }

    // 每次进入此界面查看最新按钮状态
    @Override
    public void onStart() {
        super.onStart();
        refreshButtonState();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only messages with what 0 are dropped; other message codes stay queued.
        if (downloadHandler != null) {
            downloadHandler.removeMessages(0);
        }
    }

    /**
     * With 8 .bin files: unzip all unless FileUtil reports the set complete, then state 2. With 0
     * .bin files: state 1 if any temp files exist, else state 0. Any other count, from 1 to 7 or
     * above 8, gives state 1.
     */
    public final void refreshButtonState() {
        int downloadCount = FileUtil.countBinFiles();
        if (8 == downloadCount) {
            if (!FileUtil.isAaPComplete()) {
                FileUtil.unzipAll();
            }
            setButtonState(2);
        } else if (downloadCount == 0) {
            if (FileUtil.countTmpFiles() > 0) {
                setButtonState(1);
            } else {
                setButtonState(0);
            }
        } else {
            setButtonState(1);
        }
    }

    /**
     * The button is visible with all features, or with basic premium before the cutoff date; in
     * every other case it is removed from the layout.
     */
    public final void updateDownloadVisibility() {
        boolean partial = PremiumFeatureTypes.hasBasicPremiumFeature();
        boolean full = PremiumFeatureTypes.isPastCutoffDate();

        if (PremiumFeatureTypes.isAllFeaturesAvailable()) {
            btnDownload.setVisibility(View.VISIBLE);
        } else if (partial && !full) {
            btnDownload.setVisibility(View.VISIBLE);
        } else {
            btnDownload.setVisibility(View.GONE);
        }
    }

    /**
     * Static forwarders so code holding only a fragment reference can call the instance methods
     * below.
     */
    public static void applyButtonState(AdvanceStickerFragment fragment, int state) {
        fragment.setButtonState(state);
    }

    public static void triggerDownload(AdvanceStickerFragment fragment) {
        fragment.downloadStickers();
    }

    public static void triggerReDownload(AdvanceStickerFragment fragment) {
        fragment.reDownloadStickers();
    }
}
