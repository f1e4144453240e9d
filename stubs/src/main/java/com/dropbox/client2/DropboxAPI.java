/*
 * Stand-in for the Dropbox SDK v1's DropboxAPI (com.dropbox.client2), the calls on a Dropbox
 * account. A small working replacement: the linked account is the session's local folder (see
 * AndroidAuthSession), and metadata, listing, search, download, chunked upload, folder creation
 * and delete really work on the files there, with progress. Paths are Dropbox paths ("/" is the
 * account's top). The account keeps one version of each file; its rev is made from the file's
 * time of change. Every call fails with a DropboxException while the session is not linked.
 */
package com.dropbox.client2;

import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class DropboxAPI<S extends AndroidAuthSession> {

	/** A file or folder of the account, as metadata, search and the transfers give it. */
	public static class Entry {
		public String path;
		public boolean isDir;
		public boolean isDeleted;
		public long bytes;
		/** Time of the last change, e.g. "Sat, 21 Aug 2010 22:31:20 +0000". */
		public String modified;
		public String rev;
		/** A folder's entries when it was listed, else null. */
		public List<Entry> contents;

		/** The last part of the path; "" for the top folder. */
		public String fileName() {
			return path.substring(path.lastIndexOf('/') + 1);
		}
	}

	/** Sends a stream of known length to the account, then commits it under a path. */
	public static class ChunkedUploader {
		private final DropboxAPI<?> api;
		private final InputStream in;
		private final long length;
		private final File part;
		private long offset;
		private volatile boolean aborted;

		ChunkedUploader(DropboxAPI<?> api, InputStream in, long length, File part) {
			this.api = api;
			this.in = in;
			this.length = length;
			this.part = part;
		}

		/** Sends the rest of the stream; returns early when aborted. */
		public void upload(ProgressListener listener) throws DropboxException {
			try (OutputStream out = new FileOutputStream(part, offset > 0)) {
				offset += copy(in, out, length - offset, offset, length, listener, this);
			} catch (IOException e) {
				throw new DropboxException("Upload failed", e);
			}
		}

		public boolean isComplete() {
			return offset == length;
		}

		public void abort() {
			aborted = true;
		}

		/** Puts what was sent at path, replacing the file there (parentRev: the rev it replaces). */
		public Entry finish(String path, String parentRev) throws DropboxException {
			if (!isComplete()) {
				throw new DropboxException("Upload not complete: " + offset + " of " + length + " bytes");
			}
			File target = api.file(path);
			target.getParentFile().mkdirs();
			if (target.isDirectory() || (target.exists() && !target.delete()) || !part.renameTo(target)) {
				throw new DropboxException("Can't write " + path);
			}
			return api.entryOf(target, false);
		}
	}

	private static final int BUFFER = 8192;

	private final S session;

	public DropboxAPI(S session) {
		this.session = session;
	}

	public S getSession() {
		return session;
	}

	/**
	 * The entry at path; a folder with its entries when list is set (at most fileLimit of them).
	 * hash and rev are not compared: the account keeps one version.
	 */
	public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws DropboxException {
		File f = existing(path);
		if (list && f.isDirectory() && children(f).length > fileLimit) {
			throw new DropboxException("Too many entries in " + path);
		}
		return entryOf(f, list);
	}

	/** Files and folders under path whose name holds the query, ignoring case; none are deleted. */
	public List<Entry> search(String path, String query, int fileLimit, boolean includeDeleted) throws DropboxException {
		List<Entry> found = new ArrayList<Entry>();
		collect(existing(path), query.toLowerCase(Locale.ROOT), fileLimit, found);
		return found;
	}

	/** Writes the file at path to out; rev, if given, must be the file's current one. */
	public void getFile(String path, String rev, OutputStream out, ProgressListener listener) throws DropboxException {
		File f = existing(path);
		if (f.isDirectory() || (rev != null && !rev.equals(revOf(f)))) {
			throw new DropboxException("No file " + path + (rev != null ? " at rev " + rev : ""));
		}
		try (InputStream in = new FileInputStream(f)) {
			copy(in, out, f.length(), 0, f.length(), listener, null);
		} catch (IOException e) {
			throw new DropboxException("Download failed", e);
		}
	}

	public ChunkedUploader getChunkedUploader(InputStream in, long length) throws DropboxException {
		File parts = new File(folder().getParentFile(), "dropbox-uploads");
		parts.mkdirs();
		return new ChunkedUploader(this, in, length, new File(parts, UUID.randomUUID().toString()));
	}

	/** Makes the folder at path; it must not exist yet. */
	public Entry createFolder(String path) throws DropboxException {
		File f = file(path);
		if (f.exists()) {
			throw new DropboxException("Already exists: " + path);
		}
		if (!f.mkdirs()) {
			throw new DropboxException("Can't make " + path);
		}
		return entryOf(f, false);
	}

	/** Deletes the file, or the folder with all it holds, at path. */
	public void delete(String path) throws DropboxException {
		if (!deleteAll(existing(path))) {
			throw new DropboxException("Can't delete " + path);
		}
	}

	private File folder() throws DropboxException {
		if (!session.isLinked()) {
			throw new DropboxException("Not linked to an account");
		}
		File root = session.getAccountFolder();
		root.mkdirs();
		return root;
	}

	private File file(String path) throws DropboxException {
		return new File(folder(), path.startsWith("/") ? path.substring(1) : path);
	}

	private File existing(String path) throws DropboxException {
		File f = file(path);
		if (!f.exists()) {
			throw new DropboxException("Not found: " + path);
		}
		return f;
	}

	private Entry entryOf(File f, boolean list) throws DropboxException {
		Entry e = new Entry();
		String root = folder().getAbsolutePath();
		String rel = f.getAbsolutePath().substring(root.length()).replace(File.separatorChar, '/');
		e.path = rel.isEmpty() ? "/" : rel;
		e.isDir = f.isDirectory();
		e.bytes = e.isDir ? 0 : f.length();
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		e.modified = format.format(new Date(f.lastModified()));
		e.rev = revOf(f);
		if (list && e.isDir) {
			e.contents = new ArrayList<Entry>();
			for (File child : children(f)) {
				e.contents.add(entryOf(child, false));
			}
		}
		return e;
	}

	private void collect(File dir, String query, int limit, List<Entry> found) throws DropboxException {
		for (File child : children(dir)) {
			if (found.size() >= limit) {
				return;
			}
			if (child.getName().toLowerCase(Locale.ROOT).contains(query)) {
				found.add(entryOf(child, false));
			}
			if (child.isDirectory()) {
				collect(child, query, limit, found);
			}
		}
	}

	private static File[] children(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return new File[0];
		}
		Arrays.sort(files);
		return files;
	}

	private static String revOf(File f) {
		return Long.toHexString(f.lastModified());
	}

	private static boolean deleteAll(File f) {
		for (File child : children(f)) {
			deleteAll(child);
		}
		return f.delete();
	}

	/**
	 * Copies up to count bytes, reporting done + copied of total to the listener at its interval
	 * and at the end; stops early when the uploader is aborted. Returns the bytes copied.
	 */
	private static long copy(InputStream in, OutputStream out, long count, long done, long total,
			ProgressListener listener, ChunkedUploader uploader) throws IOException {
		byte[] buf = new byte[BUFFER];
		long copied = 0;
		long reported = -1;
		long lastReport = System.currentTimeMillis();
		while (copied < count && (uploader == null || !uploader.aborted)) {
			int n = in.read(buf, 0, (int) Math.min(buf.length, count - copied));
			if (n < 0) {
				break;
			}
			out.write(buf, 0, n);
			copied += n;
			long now = System.currentTimeMillis();
			if (listener != null && now - lastReport >= listener.progressInterval()) {
				listener.onProgress(done + copied, total);
				reported = copied;
				lastReport = now;
			}
		}
		out.flush();
		if (listener != null && reported != copied) {
			listener.onProgress(done + copied, total);
		}
		return copied;
	}
}
