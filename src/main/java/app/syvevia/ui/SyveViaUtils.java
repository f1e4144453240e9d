/*
 * Helpers for the private document store: size and file-name formatting, a reversible name
 * encoding, unique-name generation, manifest reading, database records for transfers, folder moves
 * and opening documents. readDocData decrypts a manifest into a scratch file and parses its plist
 * for name, type, time, key and size. openDocument then uses that key and decryptedPath to decrypt
 * the data file and start the activity that IntentResolver picks.
 */
package app.syvevia.ui;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import app.core.AppState;
import app.core.callback.LocalCrypto;
import app.model.net.AppPaths;
import app.crypto.FileCipher;
import app.secure.client.core.doc.DocRecord;
import app.telvivex.db.DocDao;
import app.dropbox.transfer.TransferManager;
import app.util.FileUtils;
import app.util.Logger;
import app.util.ToastUtil;

import ws.cysano.im.model.private_doc.SyveViaData;
import ws.cysano.sentry.R;

/**
 * private doc util
 * 
 */
public class SyveViaUtils
{
	/**
	 * Shared by all calls of uniqueName: it counts suffixes across the recursion and goes back to
	 * 0 only when a free name is found.
	 */
	public static int sameNameCount = 0;

	public static String formatFileSize(long size)
	{
		// Gives exactly the same result as formatSize.
		return formatSize(size);
	}

	/**
	 * format size in bytes
	 */
	public static String formatSize(long size)
	{
		String sizeStr = "";
		DecimalFormat df = new DecimalFormat("#.0");
		// Units step by 1024, with one decimal from "#.0": 512 gives "512B", 1536 gives "1.5KB",
		// and 3145728 gives "3.0MB".
		if (size < 1024)
		{
			return String.valueOf(size) + "B";
		}
		else if (size < 1024 * 1024)
		{
			double kbsize = (double) size / 1024;
			sizeStr = df.format(kbsize) + "KB";
		}
		else if (size < 1024 * 1024 * 1024)
		{
			double mbsize = (double) size / (1024 * 1024);
			sizeStr = df.format(mbsize) + "MB";
		}
		else
		{
			double gbsize = (double) size / (1024 * 1024 * 1024);
			sizeStr = df.format(gbsize) + "GB";
		}
		return sizeStr;
	}

	/**
	 * Base64-encodes the UTF-8 bytes with no line breaks, then moves each character in 32..126 up
	 * by one, so 126 wraps to 32. "hi" encodes to "aGk=", which becomes "bHl>". Null or empty
	 * input returns null.
	 */
	public static String encodeName(String name)
	{
		if (name == null || name.length() == 0)
		{
			return null;
		}
		String s = null;
		try
		{
			s = Base64.encodeToString(name.getBytes("utf-8"), Base64.NO_WRAP);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return null;
		}
		char[] cs = s.toCharArray();
		int cd = 0;
		for (int i = 0; i < cs.length; i++)
		{
			cd = (int) cs[i];
			if (cd >= 32 && cd <= 126)
			{
				cd++;
				if (cd == 127)
				{
					cd = (byte) 32;
				}
			}
			cs[i] = (char) cd;
		}

		String ret = String.valueOf(cs);
		try
		{
			// At this point every character is printable ASCII, since Base64 output lies in
			// 32..126 and the shift keeps it there.
			ret = new String(ret.getBytes("utf-8"));
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return null;
		}
		return ret;
	}

	/**
	 * Inverse of encodeName: each character in 32..126 moves down by one, 32 wrapping to 126, and
	 * the result is Base64-decoded as UTF-8. So "bHl>" gives back "hi". Null or empty input
	 * returns null.
	 */
	public static String decodeName(String name)
	{
		if (name == null || name.length() == 0)
		{
			return null;
		}
		String s = null;
		try
		{
			s = new String(name.getBytes("utf-8"));
		}
		catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
			return null;
		}
		char[] cs = s.toCharArray();
		int cd = 0;
		for (int i = 0; i < cs.length; i++)
		{
			cd = (int) cs[i];
			if (cd >= 32 && cd <= 126)
			{
				cd--;
				if (cd == 31)
				{
					cd = (byte) 126;
				}
			}
			cs[i] = (char) cd;
		}
		// Base64.decode throws IllegalArgumentException on text that is not valid Base64 after the
		// shift, and it is not caught here.
		byte[] b = Base64.decode(String.valueOf(cs), Base64.NO_WRAP);
		try
		{
			s = new String(b, "utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return null;
		}
		return s;
	}

	public static String extension(String name)
	{
		String ext = null;
		if (name == null || name.length() <= 0)
		{
			return null;
		}
		// Returns the text after the last dot: "archive.tar.gz" gives "gz" and "notes." gives "".
		// A name with no dot, or an empty name, gives null.
		int p = name.lastIndexOf('.');
		if (p > -1 && p < name.length())
		{
			ext = name.substring(p + 1, name.length());
			return ext;
		}
		else
		{
			return null;
		}
	}

	public static String fileName(String path)
	{
		String name = "";
		// Takes the last segment after '/': "a/b/c.pdf" gives "c.pdf". String.split drops trailing
		// empty parts, so "a/b/" gives "b".
		String[] nameArr = path.split("/");
		name = (nameArr)[(nameArr).length - 1];
		return name;
	}

	/**
	 * Removes everything from the last dot on: "a.tar.gz" becomes "a.tar". Null, empty and
	 * dot-free names come back unchanged.
	 */
	public static String stripExtension(String name)
	{
		if (name != null && name.length() > 0)
		{
			int p = name.lastIndexOf('.');
			if (p > -1 && p < name.length())
			{
				name = name.substring(0, p);
			}
		}
		return name;
	}

	/**
	 * Recursively puts "(n)" before the extension until the name is absent from sourceList, and
	 * returns null when either argument is null. With "a.txt" and "a(1).txt" in the list, the
	 * first pass makes "a(1).txt", which is taken. The second pass then cuts "(1)" and gives
	 * "a(2).txt".
	 */
	public static String uniqueName(String name, ArrayList<String> sourceList)
	{
		if (name != null && sourceList != null)
		{
			if (!sourceList.contains(name))
			{
				// 如果新文件名没有重复的，则返回新文件名
				sameNameCount = 0;
				return name;
			}
			else
			{
				// 如果新文件名有重复的，则在文件名后面加"(1)"
				sameNameCount++;
				String ext = extension(name);
				name = stripExtension(name);
				if (sameNameCount == 1)
				{
					name = name + "(" + sameNameCount + ")";
				}
				else
				{
					// Cuts the previous three-character suffix, such as "(1)", before adding the
					// next count.
					name = name.substring(0, name.length() - 3) + "("
							+ sameNameCount + ")";
				}
				if (ext != null)
				{
					name = name + "." + ext;
				}
				return uniqueName(name, sourceList);
			}
		}
		return null;
	}

	/**
	 * The list is made of the names of non-folder entries in the user's My Document folder, and
	 * the last path segment of name must avoid them. Listing goes through listRootDocuments, so
	 * stray non-.dat files there are renamed as a side effect.
	 */
	public static String uniqueNameInRoot(String name)
	{
		ArrayList<String> nameList = new ArrayList<String>();
		SyveViaManager m = new SyveViaManager(
				AppState.getInstance().getContext(),
				AppPaths.syveViaRoot
						+ String.valueOf(AppState.getInstance().getUserId())
						+ "/My Document");
		ArrayList<SyveViaData> originList = m.listRootDocuments();
		if (originList != null && originList.size() > 0)
		{
			for (SyveViaData data : originList)
			{
				if (0 != data.type.compareToIgnoreCase("folder"))
					nameList.add(data.name);
			}
		}
		String[] nameArr = name.split("/");
		String uniqueName = nameArr[nameArr.length - 1];
		uniqueName = uniqueName(uniqueName, nameList);
		return uniqueName;
	}

	/**
	 * Reads line by line with the default charset and ends every line, the last included, with
	 * "\n". Returns "" when the file is missing, and what was read so far after an IOException.
	 */
	public static String readFileText(String sPath)
	{
		File file = new File(sPath);
		BufferedReader reader = null;
		String tempString = null;
		String rv = "";
		try
		{
			FileInputStream in = new FileInputStream(file);
			InputStreamReader isr = new InputStreamReader(in);
			reader = new BufferedReader(isr);
			while ((tempString = reader.readLine()) != null)
			{
				rv += tempString + "\n";
			}
			reader.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return rv;
	}

	public static SyveViaData readDocument(File file)
	{
		// Uses the signed-in user's id from AppState as the decryption argument.
		int userId = AppState.getInstance().getUserId();
		return readDocData(file, String.valueOf(userId));
	}

	/**
	 * Decrypts a manifest into a scratch copy and parses its plist. Returns null when decryption
	 * fails or the text is not a plist. Hidden video and image manifests go to their own folders,
	 * all others to syveViaRoot/temp.
	 */
	public static SyveViaData readDocData(File file, String userId)
	{
		SyveViaData doc = null;
		// 解密
		String destFileName = AppPaths.syveViaRoot + "/temp";
		if (file.getAbsolutePath().contains("/video/hidden/"))
		{
			destFileName = AppPaths.hiddenVideoDir;
		}
		else if (file.getAbsolutePath().contains("/images/hidden/"))
		{
			destFileName = AppPaths.hiddenImageDir;
		}
		// The scratch copy keeps the manifest's own file name inside the chosen folder.
		destFileName = destFileName + "/" + file.getName();
		LocalCrypto lc = new LocalCrypto();
		String src = file.getAbsolutePath();
		String dest = destFileName;
		boolean decoded = lc.decryptFile(src, dest, userId);
		if (decoded)
		{
			String text = readFileText(destFileName);
			// Only text containing "plist version" is parsed; anything else leaves doc null.
			if (text.contains("plist version"))
			{
				// 是xml文档
				int extension = ".manifest".length();
				doc = new SyveViaData();
				doc.name = readPlistString(text, "<key>name</key>");
				doc.type = readPlistString(text, "<key>type</key>");
				doc.createTime = readPlistDate(text, "<key>createtime</key>");
				doc.aesKey = readPlistString(text, "<key>aes</key>");
				// Manifests whose type is a path under /var/mobile/ are treated as wav audio.
				// Their size comes from the file beside the manifest, and their name is unescaped
				// from XML entities and then passed through decodeName.
				if (doc.type.startsWith("/var/mobile/"))
				{
					doc.type = "wav";
					File iosFile = new File(src.substring(0,
							src.length() - extension));
					doc.size = iosFile.length();
					Logger.info("ios file", "doc base64name = " + doc.name);
					doc.name = doc.name.replaceAll("&lt;", "<");
					doc.name = doc.name.replaceAll("&gt;", ">");
					doc.name = doc.name.replaceAll("&amp;", "&");
					doc.name = doc.name.replaceAll("&quot;", "\"");
					// &amp; is replaced after &lt; and &gt;, so "&amp;lt;" turns into "&lt;" and
					// is not unescaped twice.
					doc.name = doc.name.replaceAll("&apos;", "'");
					doc.name = decodeName(doc.name);
				}
				else
				{
					// Other manifests must carry a numeric size entry; a missing or non-numeric
					// one makes this line throw.
					doc.size = Long.parseLong(readPlistInteger(text,
							"<key>size</key>"));
				}
				// "X.manifest" gives a filePath of "X.dat" beside it and, with type "pdf", a
				// decryptedPath of "X.pdf" in the scratch folder.
				doc.filePath = src.substring(0, src.length() - extension) + ".dat";
				doc.decryptedPath = destFileName.substring(0,
						destFileName.length() - extension)
						+ "." + doc.type;
				doc.userId = Integer.valueOf(userId);
			}
		}
		return doc;
	}

	/**
	 * 所有的key中，str必须唯一
	 */
	public static String readPlistDate(String text, String strKey)
	{
		// Takes the first <date> after the key, turns 'T' into a space and drops 'Z'. An empty or
		// missing date element returns "".
		String data = text.substring(text.indexOf(strKey));
		int start = data.indexOf("<date>") + 6;
		int end = data.indexOf("</date>");
		if (end <= start)
		{
			return "";
		}
		data = data.substring(start, end);
		data = data.replace("T", " ").replace("Z", "");
		return data;
	}

	public static String readPlistString(String text, String strKey)
	{
		// Returns "" when the key is missing; otherwise it returns the first <string> element
		// after the key, even one that belongs to a later key.
		int index = text.indexOf(strKey);
		if (index == -1)
		{
			return "";
		}
		String data = text.substring(index);
		int start = data.indexOf("<string>") + 8;
		int end = data.indexOf("</string>");
		data = data.substring(start, end);
		return data;
	}

	public static String readPlistInteger(String text, String strKey)
	{
		// Scans for <integer> the same way, with no check for a missing key or element.
		String data = text.substring(text.indexOf(strKey));
		int start = data.indexOf("<integer>") + 9;
		int end = data.indexOf("</integer>");
		data = data.substring(start, end);
		return data;
	}

	/**
	 * Inserts a record in state 2 for the signed-in user and returns the record's id field after
	 * DocDao.insertRecord. Folders get type 0 and the name uniqueNameInRoot(fileName); files get
	 * type 1 and the last segment of filePath.
	 */
	public static int saveRecord(String fileName, String filePath,
			boolean folder, long file_size, String name_mainkey, String name_iv)
	{
		int groupId = AppState.getInstance().getUserId();
		DocRecord savedRecord = new DocRecord();
		savedRecord.userId = groupId;
		savedRecord.filePath = filePath;
		savedRecord.fileName = fileName;
		savedRecord.size = file_size;
		savedRecord.nameMainKey = name_mainkey;
		savedRecord.nameIv = name_iv;
		if (folder)
		{
			savedRecord.type = 0;
			// 当是文件夹时，需要重新获取文件夹的唯一名字
			name_iv = uniqueNameInRoot(fileName);
			savedRecord.name = name_iv;
		}
		else
		{
			savedRecord.type = 1;
			name_iv = fileName(filePath);
			savedRecord.name = name_iv;
		}
		savedRecord.state = 2;
		DocDao.insertRecord(savedRecord, AppState.getInstance().getContext());
		return savedRecord.id;
	}

	/**
	 * Works like saveRecord, but goes through DocDao.addRecord, uses state 1 and sets
	 * transferredSize equal to the size; it returns nothing.
	 */
	public static void addRecord(String fileName, String filePath,
			boolean folder, long file_size, String name_mainkey, String name_iv)
	{
		int groupId = AppState.getInstance().getUserId();
		DocRecord savedRecord = new DocRecord();
		savedRecord.userId = groupId;
		savedRecord.filePath = filePath;
		savedRecord.fileName = fileName;
		savedRecord.size = file_size;
		savedRecord.transferredSize = file_size;
		savedRecord.nameIv = name_iv;
		savedRecord.nameMainKey = name_mainkey;
		if (folder)
		{
			savedRecord.type = 0;
			name_iv = uniqueNameInRoot(fileName);
			savedRecord.name = name_iv;
		}
		else
		{
			savedRecord.type = 1;
			name_mainkey = fileName(filePath);
			savedRecord.name = name_mainkey;
		}
		savedRecord.state = 1;
		DocDao.addRecord(savedRecord, AppState.getInstance().getContext());

	}

	/**
	 * Recreates oldPath as a child of newPath by copying files and recursing into subfolders, then
	 * deletes oldPath. A failed copy is logged and the walk continues; oldDir is then kept
	 * instead of deleted.
	 */
	public static void moveDirectory(String oldPath, String newPath)
	{
		String dirName = fileName(oldPath);
		String destDir = newPath + '/' + dirName;
		// Moving a folder into its own parent gives the same path, so nothing happens: "/a/b" into
		// "/a" gives "/a/b".
		if (oldPath.equals(destDir))
		{
			return;
		}
		File oldDir = new File(oldPath);
		File newDir = new File(destDir);
		newDir.mkdir();
		boolean failed = false;
		if (oldDir.isDirectory())
		{
			for (File sub : oldDir.listFiles())
			{
				if (sub.isDirectory())
				{
					moveDirectory(sub.getAbsolutePath(), destDir);
					// A subfolder that still exists after its recursive move had a failure inside
					// it, so this folder is kept too.
					failed |= sub.exists();
				}
				else
				{
					File newFile = new File(destDir + '/' + sub.getName());
					try
					{
						FileUtils.copyFile(sub, newFile);
					}
					catch (IOException e)
					{
						e.printStackTrace();
						failed = true;
					}
				}
			}
		}
		if (!failed)
		{
			// Reached only when every copy and nested move succeeded, so no file is removed before
			// its copy exists.
			FileUtils.deleteDirectory(oldDir);
		}
	}

	public static boolean openDocument(SyveViaData doc, Context context)
	{
		// 先解密
		String source = doc.filePath;
		String dest = doc.decryptedPath;
		boolean decoded = true;
		// An existing decrypted copy is reused as it is. Otherwise the data file is decrypted with
		// the manifest's Base64 aesKey.
		if (!new File(dest).exists())
		{
			byte[] mainkey = Base64.decode(doc.aesKey, Base64.NO_WRAP);
			FileCipher cipher = new FileCipher(mainkey);
			decoded = cipher.decryptFile(source, dest);
		}
		if (decoded)
		{
			File file = new File(dest);
			Intent intent = IntentResolver.getOpenIntent(file, context);
			try
			{
				if (intent != null)
				{
					context.startActivity(intent);
				}
				else
				{
					ToastUtil.showToast(context,
							R.string.syvevia_form_unsupport);
				}
				// Also returns true when no app can open the type, after showing a toast. False
				// comes only from a failed decryption or an exception thrown by startActivity.
				return true;
			}
			catch (Exception ee)
			{
				ToastUtil.showToast(context, R.string.syvevia_form_unsupport);
				return false;
			}
		}
		return false;
	}

	/** The user's document records reset, as a logout does: resetRecords under the name the logouts call. */
	public static void decodeName(int userId)
	{
		resetRecords(userId);
	}

	public static void resetRecords(int userId)
	{
		// 将数据库中相关记录重置
		TransferManager.getInstance().cancelAll();
		List<DocRecord> list = DocDao.queryRecords(userId, AppState.getInstance().getContext());
		for (DocRecord record : list)
		{
			record.state = 0;
			record.transferredSize = 0;
			DocDao.updateRecord(record, AppState.getInstance().getContext());
		}
	}
}
