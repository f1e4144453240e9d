package app.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.telvivex.db.AlbumDataTableOperation;
import app.telvivex.db.AlbumManager;
import app.telvivex.db.ItemAccessHelper;
import app.model.net.AppPaths;
import app.core.AppState;
import app.core.callback.LocalCrypto;
import app.countrycode.PhoneRecord;
import app.syvevia.ui.SyveViaManager;
import app.syvevia.ui.SyveViaManifestWriter;
import app.syvevia.ui.SyveViaUtils;
import app.util.StringUtil;
import app.util.Logger;
import app.util.DateFormats;
import app.util.BitmapUtils;
import app.util.BitmapUtils2;
import app.util.FileUtils;

import ws.cysano.im.model.albums.AlbumData;
import ws.cysano.im.model.private_doc.SyveViaData;
import ws.cysano.im.ui.note.DisplayNoteContentActivity;

/**
 * Every save method is synchronized on this instance, so saves started from the async helpers run
 * one at a time even though each request gets its own thread.
 */
public class SaveRequest {
    public static SaveRequest instance;

    // runs saveDocument on a worker thread
    private class AppLogger extends Thread {
        private Context context;
        private String path;
        private int callerId;

        public AppLogger(Context context, String path, int callerId) {
            super();
            this.context = context;
            this.path = path;
            this.callerId = callerId;
        }

        @Override
        public void run() {
            saveDocument(context, path, callerId);

        }
    }

    /**
     * Starts a new thread per call. The thread holds the Context until saveDocument returns.
     */
    public void saveDocumentAsync(Context context, String path, int callerId) {
        AppLogger sfLogger = new AppLogger(context, path, callerId);
        sfLogger.start();
    }

    // save note
    private class PhoneChoiceDialogListener extends Thread {

        private Context context;
        private String path;
        private int callerId;

        public PhoneChoiceDialogListener(Context context, String path, int callerId) {
            super();
            this.context = context;
            this.path = path;
            this.callerId = callerId;
        }

        @Override
        public void run() {
            saveNote(context, path, callerId);
        }
    }

    // saveAlbum
    private class NoBuyDialogLearnMoreListener extends Thread {

        private long msgId;
        private int callerId;
        private Context context;

        public NoBuyDialogLearnMoreListener(long msgId, int callerId, Context context) {
            super();
            this.msgId = msgId;
            this.callerId = callerId;
            this.context = context;
        }

        @Override
        public void run() {
            saveAlbum(msgId, callerId, context);

        }
    }

    // saveNoteAsync
    public void saveNoteAsync(Context context, String path, int callerId) {
        PhoneChoiceDialogListener sfPhoneDialogListener = new PhoneChoiceDialogListener(context,
                path, callerId);
        sfPhoneDialogListener.start();
    }

    // saveAlbumAsync
    public void saveAlbumAsync(long msgId, int callerId, Context context) {
        NoBuyDialogLearnMoreListener sfNoBuyDialogLearnMoreListener = new NoBuyDialogLearnMoreListener(msgId, callerId, context);
        sfNoBuyDialogLearnMoreListener.start();
    }

    // save album
    public final synchronized void saveAlbum(long msgId, int callerId, Context context) {
        // Copies a photo (type 0) or a video (any other type) into the private box and inserts a
        // new row under callerId. A missing row or a zero id from findOrCreateId returns before
        // anything is copied. Any exception is logged and swallowed.
        AlbumData sourceAlbum = null;
        sourceAlbum = AlbumDataTableOperation.getAlbumDataByMsgId(msgId, context);
        AlbumData newAlbumData = new AlbumData();
        // All destination names share this one millisecond stamp, so the main file and its
        // thumbnails have a common stem.
        String nowTime = String.valueOf(System.currentTimeMillis());

        if (sourceAlbum == null) {
            Logger.info("SaveRequestSaveFile", "albumData null.msgid = " + msgId);
            return;
        }

        try {
            File fromframework = null;
            File toframework = null;
            File fromthumb = null;
            File tothumb = null;
            File from2 = null;
            File to2 = null;
            if (sourceAlbum.videoFlag == 0) {
                String src = sourceAlbum.imageUrl;
                fromframework = new File(src);
                // the photo in private box
                String dst2 = AppPaths.photoDir + nowTime + ".dat";
                toframework = new File(dst2);

                // The thumbnail is expected beside the source in a sibling folder, e.g.
                // ".../fcompress/7.dat" becomes ".../scompress/7.dat". replace swaps every
                // occurrence, not just the first.
                String src2 = src.replace("fcompress", "scompress");
                fromthumb = new File(src2);
                String dst3 = AppPaths.compressDir + nowTime + ".dat";
                tothumb = new File(dst3);

                String dst4 = AppPaths.compressDir + nowTime + "_2.dat";
                to2 = new File(dst4);

                int fileId = AlbumManager.findOrCreateId(String.valueOf(callerId), 1, context);

                if (fileId == 0) {
                    Logger.info("SaveRequestSaveFile", "save photo id = 0");
                    return;
                }
                newAlbumData.albumId = fileId;
                newAlbumData.imageUrl = dst2;
                newAlbumData.sendOtherFlag = 0;
                newAlbumData.albumType = 1;
                newAlbumData.deleteTimeFlag = 0;
                newAlbumData.videoFlag = 0;
                newAlbumData.authorityId = callerId;
            } else {
                String src = sourceAlbum.videoUrl;
                fromframework = new File(src);
                String dst2 = AppPaths.videoDir + nowTime + ".dat";
                toframework = new File(dst2);

                // replaceFirst takes a regex. "videos" has no special characters, so only its
                // first occurrence is swapped.
                String dst3 = src.replaceFirst("videos", "videothumb");
                fromthumb = new File(dst3);

                String dst4 = AppPaths.videoThumbDir + nowTime + ".dat";
                tothumb = new File(dst4);

                int fileId = AlbumManager.findOrCreateId(String.valueOf(callerId), 2, context);

                if (fileId == 0) {
                    Logger.info("SaveRequestSaveFile", "save video .id = 0");
                    return;
                }

                newAlbumData.albumId = fileId;
                newAlbumData.videoUrl = dst2;
                newAlbumData.sendOtherFlag = 0;
                newAlbumData.albumType = 4;
                newAlbumData.deleteTimeFlag = 0;
                newAlbumData.videoFlag = 1;
                newAlbumData.videoTime = sourceAlbum.videoTime;
                newAlbumData.authorityId = callerId;

            }
            FileUtils.copy(fromframework, toframework);
            FileUtils.copy(fromthumb, tothumb);

            if (sourceAlbum.videoFlag == 0 && to2 != null) {
                // The second thumbnail is "<thumb>_2.dat" next to the first. If it is absent, it
                // is rebuilt from the main file before the copy, and restoreChatImage writes it to
                // exactly this path.
                from2 = new File(fromthumb.getAbsolutePath().replace(".dat", "_2.dat"));
                if (!from2.exists()) {
                    restoreChatImage(fromframework.getAbsolutePath(), callerId);
                }
                FileUtils.copy(from2, to2);

            }

            // Reached only after every copy succeeds. A failed copy throws into the catch, so no
            // row points at missing files.
            AlbumDataTableOperation.insertAlbumData(newAlbumData, AppState.getInstance().getContext());

        } catch (Exception e) {
            e.printStackTrace();
            Logger.info("SaveRequestSaveFile", "save failed with:" + e.getMessage());

        }

    }

    //读取原始图
    public final void restoreChatImage(String smallPath, int callerId) {
        // Decrypts the photo to an "original" file and decodes it downsampled. It then rotates it
        // by EXIF, re-encrypts it as the "_2" thumbnail and deletes the decrypted file.
        String originalPath = smallPath.replace("fcompress", "original");
        LocalCrypto crypto = new LocalCrypto();
        crypto.decryptFileWithId(smallPath, originalPath, callerId);

        WindowManager wm = (WindowManager) AppState.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE);

        int screenW, thumbSize;
        screenW = wm.getDefaultDisplay().getWidth() > wm.getDefaultDisplay().getHeight() ? wm.getDefaultDisplay().getHeight() : wm.getDefaultDisplay().getWidth();
        // Thumbnail edge is a quarter of the shorter screen side minus 5, e.g. 1080 wide gives
        // 1080 / 4 - 5 = 265.
        thumbSize = screenW / 4 - 5;
        // init option
        BitmapFactory.Options options = new BitmapFactory.Options();

        int rotateFlag = BitmapUtils.getExifRotation(originalPath);

        // First pass reads only the dimensions, so the full image is never loaded to pick the
        // sample size.
        options.inJustDecodeBounds = true;

        try (FileInputStream fis = new FileInputStream(originalPath)) {
            BitmapFactory.decodeStream(fis, null, options);
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error("SaveRequestSaveFile", "save photot ex = " + e.getLocalizedMessage());
            return;
        }

        int origWidth = options.outWidth;
        int origHeight = options.outHeight;
        int maxSize = thumbSize;
        // Guards the division by origWidth. The target height keeps the aspect ratio, e.g.
        // 4000x3000 with maxSize 265 gives 265 * 3000 / 4000 = 198.
        if (maxSize > 0 && origWidth > 0) {
            options.inSampleSize = BitmapUtils.getSampleSize(origWidth, origHeight,
                    maxSize, maxSize * origHeight / origWidth);
        } else {
            options.inSampleSize = 1;
        }

        // Second pass decodes pixels at the chosen sample size.
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        Bitmap scaledBitmap = null;
        try (FileInputStream fis = new FileInputStream(originalPath)) {
            scaledBitmap = BitmapFactory.decodeStream(fis, null, options);
            scaledBitmap = BitmapUtils2.rotateBitmap(scaledBitmap, (float) rotateFlag);
            byte[] thumbData = BitmapUtils.bitmapToJpegBytes(scaledBitmap);//chatImage
            String thumbPath = null;
            // Maps ".../original/7.dat" to ".../scompress/7_2.dat", the path saveAlbum looks for
            // as its second thumbnail.
            thumbPath = originalPath.replaceFirst("original", "scompress").replaceFirst("\\.dat", "_2.dat");
            Logger.info("SaveRequestSaveFile", "cloudRestore chat image produce:" + thumbPath);
            crypto.encryptThumb(thumbData, thumbPath, String.valueOf(callerId));

            BitmapUtils2.recycleBitmap(scaledBitmap);
            // The decrypted full image is removed only on success. If anything above throws, it
            // stays on disk.
            new File(originalPath).delete();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info("SaveRequestSaveFile", "writeThumb2PicFile error");
        }
    }

    // saveNote
    public final synchronized void saveNote(Context context, String path, int callerId) {
        // Decrypts a note file with callerId's key and stores its text as a PhoneRecord. An empty
        // path, an unreadable file, a failed decrypt or empty text inserts nothing.
        if (StringUtil.isEmpty(path)) {
            Logger.info("SaveRequestSaveFile", "save note path null");
            return;
        }

        byte[] contentData = DisplayNoteContentActivity.readFileBytes(path);

        String txtContent = "";

        if (contentData != null) {
            LocalCrypto localCrypto = new LocalCrypto();
            byte[] data = localCrypto.decryptBytesWithId(contentData, callerId);
            if (data != null) {
                try {
                    txtContent = new String(data, 0, data.length);
                } catch (Throwable e) {
                    Logger.error("ReadTextAsyncTask", "ReadTextAsyncTask error");
                    txtContent = "";
                }
            }
        }

        if (!StringUtil.isEmpty(txtContent)) {

            PhoneRecord record = new PhoneRecord();

            if (txtContent.length() > 10) {
                // Length above 10 guarantees at least 11 chars for substring(0, 11). A 25-char
                // text keeps its first 11.
                record.countryCode = txtContent.substring(0, 11);
            } else {
                record.countryCode = txtContent;
            }
            record.areaCode = txtContent;
            record.phoneNumber = DateFormats.nowDateTime();
            record.payType = callerId;

            ItemAccessHelper.insertRecord(record, context);

        } else {
            Logger.info("SaveRequestSaveFile", "save note result null");

        }

    }

    // saveDocument
    public final synchronized void saveDocument(Context context, String path, int callerId) {

        // Copies a document into the caller's doc folder under a timestamp name. It gets a name
        // unique among the existing non-folder documents there, then a manifest is written for the
        // copy.
        File file = new File(path);
        SyveViaData mDocData = null;
        mDocData = SyveViaUtils.readDocData(file, String.valueOf(callerId));

        if (mDocData == null) {
            Logger.info("SaveRequestSaveFile", "mDocData null");
            return;
        }

        String filePath = AppPaths.docDir + String.valueOf(callerId);
        SyveViaManager docManager = new SyveViaManager(context, filePath);

        ArrayList<SyveViaData> listDatas = docManager.listRootDocuments();

        // collect names of the existing non-folder documents
        ArrayList<String> names = new ArrayList<String>();
        collectDocumentNames(listDatas, names);

        String newName = SyveViaUtils.uniqueName(mDocData.name, names);

        // Stops before any file is written when no unique name is produced.
        if (newName == null) {
            Logger.info("SaveRequestSaveFile", "name null");
            return;
        }
        long timeStamp = System.currentTimeMillis();
        String dstPath = filePath + "/" + String.valueOf(timeStamp);
        String srcPath = null;
        if (mDocData.filePath.endsWith(".dat")) {
            // The stored path carries ".dat", and the bytes are read from the path without it:
            // "a/b/123.dat" reads "a/b/123". The copy gets ".dat" added back.
            srcPath = mDocData.filePath.substring(0, mDocData.filePath.length() - 4);
        } else {
            srcPath = mDocData.filePath;
        }

        try {
            FileUtils.copy(new File(srcPath), new File(dstPath + ".dat"));
            // save data
            if (!newName.equals(mDocData.name))
                mDocData.name = newName;
            // The rename is applied before the manifest is saved, so the manifest carries the
            // unique name.
            SyveViaManifestWriter manifest = new SyveViaManifestWriter(AppState.getInstance().getContext(), dstPath + ".dat");
            manifest.saveManifest(mDocData);

        } catch (IOException e) {
            e.printStackTrace();
            Logger.error("SaveRequestSaveFile", "save document ex = " + e.getLocalizedMessage());
            return;
        }
    }

    /**
     * Clears result first, so a null or empty list yields no names. Types equal to "folder" in any
     * case are skipped, and a null type throws.
     */
    public final void collectDocumentNames(List<SyveViaData> entries, ArrayList<String> result) {
        result.clear();
        if (entries != null && entries.size() > 0) {
            for (SyveViaData entry : entries) {
                if (entry.type.equalsIgnoreCase("folder")) {
                    continue;
                }
                result.add(entry.name);
            }
        }
    }

    /**
     * Created lazily on first call and reused afterwards.
     */
    public static SaveRequest getInstance() {
        if (instance == null) {
            instance = new SaveRequest();
        }

        return instance;
    }

}
