package app.model.net;

/**
 * The names of the settings that keep the cloud account's cookie, keys and space url, the values
 * last read from them, the cloud file names and folders, and the cloud action codes carried under
 * "cloud_action". The cloud storage's own bucket, region and access keys are handed out by the
 * server; none is built in.
 */
public class CookieKeys {
	// Setting names.
	public static final String spaceUrlKey = "cloud_space_url";
	public static final String spaceUrlSettingKey = spaceUrlKey;
	public static final String userSpaceUrlKey = spaceUrlKey;
	public static final String SPACE_ROOT_URL = spaceUrlKey;
	/** CloudKeyTask downloads the cloud key from this space url once the key file is up (CloudKeyDownloadThread's spaceUrl). */
	public static final String cookieSettingKey = spaceUrlKey;
	public static final String aesKeyKey = "cloud_aes_key";
	public static final String aesKeySettingKey = aesKeyKey;
	public static final String aesKeySettingName = aesKeyKey;
	public static final String cloudAesKeyKey = aesKeyKey;
	public static final String cookieKey = "secure_cookie";
	public static final String passwordCookieKey = cookieKey;
	/**
	 * The vault's Backup (SafeboxFragment, SafeboxActivity) goes on once both are kept: the space url
	 * and the cloud key that the key task (CloudKeyTask) keeps; while either is missing it runs the task.
	 */
	public static final String secureCookieKey = spaceUrlKey;
	public static final String cookieKeyA = spaceUrlKey;
	public static final String secureCookieAltKey = cloudAesKeyKey;
	public static final String cookieKeyB = cloudAesKeyKey;
	public static final String cookieUserIdKey = "cookie_user_id";
	public static final String cookieEmailKey = "cookie_email";
	/**
	 * The More tab's Backup (MoreFragment) goes on once both are kept, as the vault's does: the cloud
	 * key and the space url. The cloud calls take the space url as the account's token (the space the
	 * key task's keys.txt is kept in; CMCoreService, ServiceKeys).
	 */
	public static final String uuidKey = cloudAesKeyKey;
	public static final String cloudTokenKey = spaceUrlKey;
	public static final String tokenKey = cloudTokenKey;
	public static final String KEY_NAME = "cloud_key_name";

	// Values last read from or written to those settings; cloudToken is the space url that the cloud
	// calls are given, set wherever the space url is read back.
	public static String cloudToken, cloudAesKey, aesKeyBase64, cloudAesIv;
	public static String encodedAesKey, encryptedCloudKey, encryptedAesKeyBase64, secureCookie, secureCookieAlt;
	public static String cookie, cookieValue, cookieValueB, cookieRandomKey, cookieEmail, cookieUserEmail;
	public static String cookieUserId, cloudEmail, cloudUuid, userEmail, accountKey, bindedEmail;

	// Cloud files and folders.
	public static final String btlFileName = "BTL_2015.zip";
	public static final String btlZipName = btlFileName;
	public static final String bclFileName = "BCL_2015.zip";
	public static final String moduleZipName = "MODULE_2015.zip";
	/** What a new device's sign-in looks for in the account's space (FirstLoginActivity): the backup's task list. */
	public static final String fileName = btlFileName;
	public static final String backupFileName = btlFileName;
	public static final String remoteDir = "backup/";
	public static final String cloudDownloadDir = remoteDir;
	public static final String cloudDbFolder = remoteDir;
	public static final String msgRemoteDir = "backup/msg/";

	/** The cloud storage's account: from the server. */
	public static String bucket, region, cloudAccessKey, cloudSecretKey, storageKey, storageToken;

	// Cloud action codes.
	public static final int ACTION_UPLOAD = 1;
	public static final int backupAction = ACTION_UPLOAD;
	public static final int ACTION_RESTORE = 2;
	public static final int restoreAction = ACTION_RESTORE;
	public static final int ACTION_BACKUP = 3;
	public static final int msgBackupAction = ACTION_BACKUP;
	public static final int CLOUD_ACTION_QUOTA = 4;
	public static final int CLOUD_ACTION_OPEN_CONNECTION = 5;
	public static final int CLOUD_ACTION_CREATE_USER = 6;
	/** The cloud action a screen resumes with. */
	public static int cloudAction, cloudActionType;
}
