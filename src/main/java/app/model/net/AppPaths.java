package app.model.net;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's folders, all under its own storage (the external files folder, else the internal
 * one), in a folder named for the app's package kind. Each path ends with a separator; the
 * folders are made when the paths are set. The sdcard paths name the device storage's root, where
 * the file browsers stop.
 */
public class AppPaths {
	private static Context context;
	private static String folder = "sentry";

	/** The app's folder */
	public static String appRoot, APP_ROOT, basePath, baseDir, BASE_PATH, baseDirectory, DISK_ROOT_PATH, CYSANO_DIR, storageDir, ROOT_PATH;
	/** Private documents, one folder per account under it */
	public static String rootDir, rootPath, userRootPath, syveViaRoot, DOC_ROOT, docRoot, documentRoot, PRIVATE_DOC_ROOT, privateDocsDir, docDir, documentsPath;
	public static String syveViaVideoDir;
	public static String syveViaPhotoDir;
	/** App data */
	public static String dataPath, dataRoot, dataDir, DATA_DIR, appDataDir, dataFolderPath, userDataDir, hiddenDataDir;
	/** One folder per account (its manifests) */
	public static String userRoot, userDir, manifestRoot, manifestDir, sessionRoot;
	public static String logDir, logPath, logDirectory;
	/** Temporary plain files */
	public static String tempDir, tmpDir, TEMP_PATH, tempPath, TEMP_PATH_FOR_VAULT, tempImageDir, decryptDir, outputDir;
	public static String cacheDir, cachePath, imageCacheDir, thumbnailCacheDir;
	public static String dbDir, dbDirPath, DB_FOLDER, databaseFolder, localDbDir;
	public static String cloudDbPath, cloudDataPath;
	public static String photoDir, imageDir, IMAGES_DIR, picDir, photoPathDir, ALBUM_PATH, albumDir, defaultAlbumPath;
	public static String photoDataDir, imageDataDir;
	public static String thumbDir, thumbnailDir, THUMB_DIR, THUMBNAIL_PATH, thumbDataDir;
	public static String previewDir, previewDataDir;
	public static String originalDir;
	public static String hiddenDir, HIDDEN_DIR, hiddenImageDir;
	public static String hiddenThumbDir, hiddenThumbnailDir;
	public static String hiddenVideoDir;
	public static String hiddenVideoThumbDir, hiddenVideoThumbnailDir;
	public static String videoDir, VIDEO_DIR, videoAlbumDir, defaultVideoAlbumPath, videoPath;
	public static String videoThumbDir;
	public static String videoAlbumCacheDir;
	public static String videoCompressDir, compressDir, compressedDir;
	public static String videoCompressDataDir;
	public static String stickerDir;
	public static String msgDataDir, MEDIA_DIR, mediaPath, mediaDownloadPath, fileDir;
	public static String voiceDir, voiceDataDir, audioDir;
	public static String recordRootDir, recordDirPath, recordsDir, recordPath;
	public static String downloadDir, APK_DOWNLOAD_PATH;
	public static String cloudKeyDir, keyDir, keyFileDir, keyDirectory, KEY_FILE_DIR, keysDir, keyStoreDir, secureDir;
	public static String lockScreenDir, LOCK_SCREEN_DIR;
	public static String BACKGROUND_IMAGE_DIR, BACKGROUND_DIR, CHAT_BACKGROUND_DIR;
	public static String PORTRAIT_PATH;
	public static String ZIP_PATH;
	public static String sendDirPath;
	public static String UPLOAD_DIR, cloudMsgDir;
	public static String BACKUP_FOLDER;
	public static String exportRoot, videoExportPrefix, photoExportPrefix;
	public static String htmlDir, webDir;
	public static String mapDir;
	public static String cameraCaptureDir, cameraRollDir;
	public static String sdCardPath, sdcardPath, sdcardRoot;
	/** The note a share writes out, and a voice file that is missing. */
	public static String noteFileName, MISSING_VOICE_ERROR;

	public static void configureDefaultPaths() {
		folder = "sentry";
		build();
	}

	public static void configureCmnPaths() {
		folder = "cmn";
		build();
	}

	/** The vault package's layout. */
	public static void configureImPaths() {
		folder = "vault";
		build();
	}

	/** Takes the app's storage from its context (AppState does this when it gets one). */
	public static synchronized void attach(Context ctx) {
		if (ctx != null && context == null) {
			context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
			build();
		}
	}

	private static synchronized void build() {
		if (context == null) {
			return;
		}
		File base = context.getExternalFilesDir(null);
		if (base == null) {
			base = context.getFilesDir();
		}
		String root = new File(base, folder).getPath() + File.separator;
		appRoot = APP_ROOT = basePath = baseDir = BASE_PATH = baseDirectory = DISK_ROOT_PATH = CYSANO_DIR = storageDir = ROOT_PATH = root + "";
		rootDir = rootPath = userRootPath = syveViaRoot = DOC_ROOT = docRoot = documentRoot = PRIVATE_DOC_ROOT = privateDocsDir = docDir = documentsPath = root + "syvevia/";
		syveViaVideoDir = root + "syvevia/video/";
		syveViaPhotoDir = root + "syvevia/photo/";
		dataPath = dataRoot = DATA_DIR = appDataDir = dataFolderPath = userDataDir = hiddenDataDir = root + "data/";
		userRoot = userDir = manifestRoot = manifestDir = sessionRoot = root + "users/";
		logDir = logPath = logDirectory = root + "log/";
		// The scratch folders are renewed by deleting their parent (LargeFileCrypto.ensureDirs and
		// ensureDataDirs), so each sits one level below temp/.
		tempDir = tmpDir = TEMP_PATH = tempPath = TEMP_PATH_FOR_VAULT = tempImageDir = decryptDir = outputDir = root + "temp/files/";
		dataDir = root + "temp/data/";
		cacheDir = cachePath = imageCacheDir = thumbnailCacheDir = root + "cache/";
		dbDir = dbDirPath = DB_FOLDER = databaseFolder = localDbDir = root + "db/";
		cloudDbPath = cloudDataPath = root + "cloud/";
		photoDir = imageDir = IMAGES_DIR = picDir = photoPathDir = ALBUM_PATH = albumDir = defaultAlbumPath = root + "photo/";
		photoDataDir = imageDataDir = root + "photo/data/";
		thumbDir = thumbnailDir = THUMB_DIR = THUMBNAIL_PATH = thumbDataDir = root + "thumbnails/";
		previewDir = previewDataDir = root + "preview/";
		originalDir = root + "original/";
		hiddenDir = HIDDEN_DIR = hiddenImageDir = root + "hidden/";
		hiddenThumbDir = hiddenThumbnailDir = root + "hidden/thumbnails/";
		hiddenVideoDir = root + "hiddenvideo/";
		hiddenVideoThumbDir = hiddenVideoThumbnailDir = root + "hiddenvideo/thumbnails/";
		videoDir = VIDEO_DIR = videoAlbumDir = defaultVideoAlbumPath = videoPath = root + "video/";
		videoThumbDir = root + "video/thumbnails/";
		videoAlbumCacheDir = root + "video/cache/";
		videoCompressDir = compressDir = compressedDir = root + "compress/";
		videoCompressDataDir = root + "compress/data/";
		// the sticker pack's parts, its unpacked AaP folder and the stickers received are kept at the
		// root, where StickerZipDownloadTask and FileUtil keep the parts (AdvanceStickerFragment looks
		// for them under stickerDir)
		stickerDir = root;
		msgDataDir = MEDIA_DIR = mediaPath = mediaDownloadPath = fileDir = root + "msg/";
		voiceDir = voiceDataDir = audioDir = root + "voice/";
		recordRootDir = recordDirPath = recordsDir = recordPath = root + "record/";
		downloadDir = root + "download/";
		// The formal version's package goes where DownloadHelper installs it from.
		APK_DOWNLOAD_PATH = root + "appdownload/";
		cloudKeyDir = keyDir = keyFileDir = keyDirectory = KEY_FILE_DIR = keysDir = keyStoreDir = secureDir = root + "keys/";
		lockScreenDir = LOCK_SCREEN_DIR = root + "lockscreen/";
		BACKGROUND_IMAGE_DIR = BACKGROUND_DIR = CHAT_BACKGROUND_DIR = root + "background/";
		PORTRAIT_PATH = root + "portrait/";
		ZIP_PATH = root + "zip/";
		sendDirPath = root + "send/";
		UPLOAD_DIR = cloudMsgDir = root + "upload/";
		BACKUP_FOLDER = root + "backup/";
		exportRoot = videoExportPrefix = photoExportPrefix = root + "export/";
		htmlDir = webDir = root + "html/";
		mapDir = root + "map/";
		cameraCaptureDir = cameraRollDir = root + "camera/";
		noteFileName = tempDir + "note.txt";
		MISSING_VOICE_ERROR = voiceDir + "missing.amr";
		sdCardPath = sdcardPath = sdcardRoot = Environment.getExternalStorageDirectory().getPath();
		for (String dir : new String[] {appRoot, rootPath, syveViaVideoDir, syveViaPhotoDir, dataPath, userRoot,
				logDir, tempDir, cacheDir, dbDir, cloudDbPath, photoDir, photoDataDir, thumbDir, previewDir,
				originalDir, hiddenDir, hiddenThumbDir, hiddenVideoDir, hiddenVideoThumbDir, videoDir,
				videoThumbDir, videoAlbumCacheDir, videoCompressDir, videoCompressDataDir, stickerDir, msgDataDir,
				voiceDir, recordRootDir, downloadDir, keyDir, lockScreenDir, BACKGROUND_DIR, PORTRAIT_PATH,
				ZIP_PATH, sendDirPath, UPLOAD_DIR, BACKUP_FOLDER, exportRoot, htmlDir, mapDir, cameraRollDir}) {
			new File(dir).mkdirs();
		}
	}
}
