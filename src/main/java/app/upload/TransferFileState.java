package app.upload;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

import app.util.StringUtil;

public class TransferFileState {// source file need be transmitted

	/**
	 * All state is static, so only one source file is tracked per process. setSourceFile leaves
	 * readOffset as it was.
	 */
	public static int readOffset;
	public static String filePath;
	public static int fileLength;

	public static boolean setSourceFile(String path) {
		if (path == null) {
			return false;
		}
		File file = new File(path);
		if (file.exists()) {
			filePath = path;
			// Length is cast to int, so the file must stay below 2 GB.
			fileLength = (int) file.length();
			return true;
		}
		return false;
	}

	public static void deleteFile(String path) {
		if (StringUtil.isEmpty(path)) {
			return;
		}
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	public static boolean isComplete() {
		return readOffset >= fileLength;
	}

	public static byte[] readChunk(int length, int reverse) {
		// set length
		if (readOffset + length >= fileLength) {
			// Clamps to the bytes left, e.g. fileLength 100, offset 90, length 32 reads 10. At the
			// end, null is returned.
			length = fileLength - readOffset;
		}

		if (length <= 0) {
			return null;
		}
		byte[] chunk = new byte[length];

		// sanity checking
		File curFile = new File(filePath);
		if (!curFile.exists()) {
			return null;
		}

		int readSize = 0;
		try (FileInputStream newfis = new FileInputStream(curFile)) {
			if (readOffset != 0) {
				newfis.skip(readOffset);
			}
			readSize = newfis.read(chunk, 0, length);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		if (readSize == -1) {
			return null;
		}
		if (readSize < length) {
			chunk = Arrays.copyOf(chunk, readSize);
		}

		if (readSize != -1) {
			// Advances by the bytes actually read, which may be fewer than requested.
			readOffset = readOffset + readSize;
		}

		return chunk;
	}

	public static void setReadOffset(int fileOffset) {
		readOffset = fileOffset;
	}
}
