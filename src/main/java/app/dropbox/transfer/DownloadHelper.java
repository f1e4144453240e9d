package app.dropbox.transfer;

import android.content.Context;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.core.AppState;
import app.telvivex.db.SettingDatabase;
import app.util.DateFormats;

import ws.cysano.im.model.private_doc.SyveViaData;

/**
 * The vault's Dropbox link: the API session of the signed-in account (its token kept per account
 * in the setting table), signing in and out, and turning Dropbox entries into document rows.
 */
public class DownloadHelper {

	/** Told when a listing, folder creation or upload returns its entry. */
	public interface DropboxEntryListener {
		default void onEntry(DropboxAPI.Entry entry) {
			onEntryLoaded(entry);
		}

		default void onEntryLoaded(DropboxAPI.Entry entry) {
		}
	}

	/** Told how far a transfer (task id) got, and when it ended (status 1 done, 2 failed). */
	public interface ProgressCallback {
		default void onTransferProgress(int taskId, int percent) {
			onProgress(taskId, percent);
		}

		default void onTransferStatus(int taskId, int status) {
			onDownloadFinished(taskId, status);
		}

		default void onProgress(int taskId, int percent) {
		}

		default void onDownloadFinished(int taskId, int status) {
			update(taskId, status);
		}

		default void update(int taskId, int status) {
		}
	}

	/** Told the entries a search found (null when it failed). */
	public interface SearchResultCallback {
		void onEntriesLoaded(List<DropboxAPI.Entry> results);

		default void onSearchResult(List<DropboxAPI.Entry> results) {
			onEntriesLoaded(results);
		}
	}

	private static final String TOKEN_KEY = "dropbox_token_";

	private static String token(Context context, long userId) {
		String token = SettingDatabase.getSetting(TOKEN_KEY + userId, context);
		return token == null || token.length() == 0 ? null : token;
	}

	/** A session for the signed-in account, already linked when it signed in before. */
	public static DropboxAPI<AndroidAuthSession> createApi(Context context) {
		AndroidAuthSession session = new AndroidAuthSession(context);
		String token = token(context, AppState.getInstance().getUserId());
		if (token != null) {
			session.setOAuth2AccessToken(token);
		}
		return new DropboxAPI<AndroidAuthSession>(session);
	}

	public static DropboxAPI<AndroidAuthSession> createDropboxApi(Context context) {
		return createApi(context);
	}

	public static DropboxAPI<AndroidAuthSession> getDropboxApi(Context context) {
		return createApi(context);
	}

	// ---- signing in

	/** Opens the Dropbox sign-in; the screen checks the result on its next resume. */
	public static void startLink(Context context, DropboxAPI<AndroidAuthSession> api, long userId) {
		api.getSession().startOAuth2Authentication(context);
	}

	public static void startAuthentication(Context context, DropboxAPI<AndroidAuthSession> api, long userId) {
		startLink(context, api, userId);
	}

	public static void startAuthen(Context context, DropboxAPI<AndroidAuthSession> api, long userId) {
		startLink(context, api, userId);
	}

	public static void startAuthorization(Context context, DropboxAPI<AndroidAuthSession> api, long userId) {
		startLink(context, api, userId);
	}

	/**
	 * True when the session is linked. A sign-in that just succeeded is finished here and its
	 * token kept for the signed-in account.
	 */
	public static boolean isLinked(Context context, DropboxAPI<AndroidAuthSession> api) {
		AndroidAuthSession session = api.getSession();
		if (session.authenticationSuccessful()) {
			try {
				session.finishAuthentication();
				SettingDatabase.saveSetting(TOKEN_KEY + AppState.getInstance().getUserId(),
						session.getOAuth2AccessToken(), context);
			} catch (IllegalStateException e) {
				return session.isLinked();
			}
		}
		return session.isLinked();
	}

	public static boolean isAuthenticated(Context context, DropboxAPI<AndroidAuthSession> api) {
		return isLinked(context, api);
	}

	public static boolean isSessionLinked(Context context, DropboxAPI<AndroidAuthSession> api) {
		return isLinked(context, api);
	}

	/** The account has a Dropbox token kept from an earlier sign-in. */
	public static boolean isLinked(Context context, long userId) {
		return token(context, userId) != null;
	}

	public static boolean isAuthorized(Context context, long userId) {
		return isLinked(context, userId);
	}

	public static boolean checkLinked(Context context, long userId) {
		return isLinked(context, userId);
	}

	public static boolean checkAccount(Context context, long userId) {
		return isLinked(context, userId);
	}

	public static boolean hasDropboxAccount(Context context, long userId) {
		return isLinked(context, userId);
	}

	public static boolean hasDropboxToken(Context context, long userId) {
		return isLinked(context, userId);
	}

	/** Signs the account out of Dropbox: its token is forgotten. */
	public static void removeDropboxAccount(Context context) {
		SettingDatabase.saveSetting(TOKEN_KEY + AppState.getInstance().getUserId(), "", context);
	}

	public static void unlinkDropbox(Context context) {
		removeDropboxAccount(context);
	}

	// ---- listings

	/** The folder's children that are not deleted, as document rows. */
	public static void collectEntries(DropboxAPI.Entry folder, List<SyveViaData> docs) {
		if (folder != null && folder.contents != null) {
			collectEntries(folder.contents, docs);
		}
	}

	public static void collectEntries(List<DropboxAPI.Entry> entries, List<SyveViaData> docs) {
		for (DropboxAPI.Entry entry : entries) {
			if (!entry.isDeleted) {
				docs.add(toDoc(entry));
			}
		}
	}

	public static void collectFiles(DropboxAPI.Entry folder, List<SyveViaData> docs) {
		collect(folder, docs, false);
	}

	public static void collectFolders(DropboxAPI.Entry folder, List<SyveViaData> docs) {
		collect(folder, docs, true);
	}

	private static void collect(DropboxAPI.Entry folder, List<SyveViaData> docs, boolean dirs) {
		if (folder == null || folder.contents == null) {
			return;
		}
		for (DropboxAPI.Entry entry : folder.contents) {
			if (!entry.isDeleted && entry.isDir == dirs) {
				docs.add(toDoc(entry));
			}
		}
	}

	/** A folder gets type "folder"; a file its extension (".pdf", or "" without one) and size. */
	public static SyveViaData toDoc(DropboxAPI.Entry entry) {
		SyveViaData data = new SyveViaData();
		data.name = entry.fileName();
		data.filePath = entry.path;
		if (entry.isDir) {
			data.type = "folder";
		} else {
			int dot = data.name.lastIndexOf('.');
			data.type = dot >= 0 ? data.name.substring(dot) : "";
			data.size = entry.bytes;
		}
		data.createTime = formatModified(entry.modified);
		return data;
	}

	/** Dropbox dates read like "Sat, 21 Aug 2010 22:31:20 +0000". */
	private static String formatModified(String modified) {
		if (modified == null) {
			return null;
		}
		try {
			Date date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss ZZZZZ", Locale.US).parse(modified);
			return DateFormats.formatDate(date);
		} catch (Exception e) {
			return modified;
		}
	}
}
