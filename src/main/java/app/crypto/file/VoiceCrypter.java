/*
 * Moves voice, video, thumbnail and text data between two encryptions, LocalCrypto in blockCipher
 * and FileCrypto in voiceCipher. The key is a key string, or an int key id turned into one with
 * String.valueOf. The byte and thumbnail paths first call CryptoHelper.deriveKeyIv with null
 * buffers to get a status: -1 fails, 2 means no conversion, and 1 means decrypt with one cipher
 * and encrypt with the other. Video paths decrypt into fixed temp files under AppPaths.tempDir,
 * run an FfmpegUtil step and encrypt the result to the target. Int results are 1 for success, -1
 * for failure, and 0 mostly for an empty input or status 2.
 */
package app.crypto.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import app.model.net.AppPaths;
import app.core.callback.CryptoHelper;
import app.core.callback.LocalCrypto;
import app.ffmpeg.FfmpegUtil;
import app.util.FileUtils;

import ws.cysano.im.JucoreAdp.Jucore;

public class VoiceCrypter {
	/**
	 * Static, and reassigned by every constructor call, so all instances share the most recently
	 * created pair.
	 */
	public static LocalCrypto blockCipher;
	public static FileCrypto voiceCipher;

	public VoiceCrypter() {
		blockCipher = new LocalCrypto();
		voiceCipher = new FileCrypto();
	}

	/**
	 * Missing or unreadable input, or a null conversion result, leaves the destination untouched.
	 */
	public void decryptFileTo(String from, String to, int keyId) {
		byte[] data = readBytes(from);

		if (data != null) {
			byte[] decryptedData = decryptBytesIndexed(data, keyId);

			if (decryptedData != null) {
				writeBytes(to, decryptedData);
			}
		}
	}

	public void encryptFileTo(String from, String to, int keyId) {
		byte[] data = readBytes(from);

		if (data != null) {
			byte[] encryptedData = encryptBytesIndexed(data, keyId);

			if (encryptedData != null) {
				writeBytes(to, encryptedData);
			}
		}
	}

	public byte[] encryptFileBytes(String filePath, int keyId) {
		byte[] data = readBytes(filePath);

		if (data != null) {
			return encryptBytesIndexed(data, keyId);
		}

		return null;
	}

	/**
	 * The buffer is sized from File.length, which is 0 for a missing file; opening it then fails
	 * and null is returned. An existing empty file gives an empty array.
	 */
	public final byte[] readBytes(String fileName) {
		File file = new File(fileName);

		byte[] content = new byte[(int) file.length()];
		FileInputStream in = null;

		try {
			in = new FileInputStream(fileName);
			in.read(content);
		} catch (Exception ex) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
					in = null;
				} catch (Exception ex) {
				}
			}
		}

		return content;
	}

	/**
	 * Overwrites any existing file; exceptions end the write without being reported.
	 */
	public final void writeBytes(String fileName, byte[] content) {
		File file = new File(fileName);

		FileOutputStream stream = null;

		try {
			stream = new FileOutputStream(file);
			stream.write(content);
			stream.flush();
		} catch (Exception ex) {
		} finally {
			if (stream != null) {
				try {
					stream.close();
					stream = null;
				} catch (Exception ex) {
				}
			}
		}
	}

	public int importMediaIndexed(String outFileName, String mediaName,
			String imageThumb, int thumbKeyId) {
		return importMedia(outFileName, mediaName, imageThumb,
				String.valueOf(thumbKeyId));
	}

	/**
	 * Returns 0 if the input is empty, -1 when the decrypt or the final encrypt fails, and 1
	 * otherwise. The transcode and remux results are not checked.
	 */
	public int importMedia(String outFileName, String mediaName,
			String imageThumb, String thumbKeyId) {
		int result = 1;
		if (FileUtils.isEmptyFile(outFileName)) {
			return 0;
		}
		String tempThumbFileLocal = AppPaths.tempDir + "tmp.3gp";
		String tempThumbFileServer = AppPaths.tempDir + "tmp.mp4";
		String tempVideoFileLocal = AppPaths.tempDir + "tmp.mov";

		// The temp paths are fixed and shared with the video methods, so they are cleared first.
		// Failure returns skip the deletes at the end, leaving those files for the next call to
		// remove.
		deleteFile(tempThumbFileLocal);
		deleteFile(tempThumbFileServer);
		deleteFile(tempVideoFileLocal);

		// A 3gp thumbnail is decrypted to tmp.3gp and transcoded into tmp.mp4. Anything else,
		// including null, is decrypted straight to tmp.mp4, so both paths meet at tmp.mp4.
		if (imageThumb != null && imageThumb.equalsIgnoreCase("3gp")) {
			boolean isOk = blockCipher.decryptFile(outFileName,
					tempThumbFileLocal, thumbKeyId);
			if (isOk) {
				FfmpegUtil.transcodeToMpeg4(tempThumbFileLocal, tempThumbFileServer);
			} else {
				result = -1;
				return result;
			}
		} else {
			boolean isOk = blockCipher.decryptFile(outFileName,
					tempThumbFileServer, thumbKeyId);
			if (!isOk) {
				result = -1;
				return result;
			}
		}

		FfmpegUtil.remuxIfExists(tempThumbFileServer, tempVideoFileLocal);

		boolean isSuccess = voiceCipher.encryptFileChecked(tempVideoFileLocal, mediaName,
				thumbKeyId, null);
		if (!isSuccess) {
			result = -1;
			return result;
		}

		deleteFile(tempThumbFileLocal);
		deleteFile(tempThumbFileServer);
		deleteFile(tempVideoFileLocal);

		return result;
	}

	public int importVideoIndexed(String inFilename, String outFilename,
			int keyId) {
		return importVideo(inFilename, outFilename, String.valueOf(keyId));
	}

	/**
	 * Handles the status like importVoice, but the conversion runs on voiceCipher with blockCipher
	 * passed in, the reverse direction.
	 */
	public int importVoiceKey(String inFilename, String outFilename, String key) {
		int version = new CryptoHelper().deriveKeyIv(null, null, key);

		if (version == -1) {
			return -1;
		}
		if (version == 2) {
			return 0;
		}
		if (version == 1) {
			boolean isSuccess = voiceCipher.decryptFileWithCipher(
					inFilename, outFilename, key, blockCipher, null);
			if (isSuccess) {
				return 1;
			}
		}
		return -1;
	}

	public int importMediaIndexed(String inFilename, String outFilename,
			int keyId) {
		return importVoice(inFilename, outFilename, String.valueOf(keyId));
	}

	/**
	 * Status 2 returns 0 without touching either file, and status 1 returns 1 only if
	 * decryptFileWithCipher succeeds. Every other case, including an unknown status, gives -1.
	 */
	public int importVoice(String inFilename, String outFilename, String key) {
		int version = new CryptoHelper().deriveKeyIv(null, null, key);

		if (version == -1) {
			return -1;
		}
		if (version == 2) {
			return 0;
		}
		if (version == 1) {
			boolean isSuccess = blockCipher.decryptFileWithCipher(
					inFilename, outFilename, key, voiceCipher, null);
			if (isSuccess) {
				return 1;
			}
		}
		return -1;
	}

	public int exportToFileIndexed(String inFilename, String outFilename,
			int keyId) {
		return exportToFile(inFilename, outFilename, String.valueOf(keyId));
	}

	/**
	 * Only status 1 converts, decrypting the thumbnail with blockCipher and saving it under
	 * voiceCipher. Every status other than -1 and 1 gives 0.
	 */
	public int exportToFile(String inFilename, String outFilename, String key) {
		int version = new CryptoHelper().deriveKeyIv(null, null, key);

		if (version != -1) {
			if (version == 1) {
				byte[] thumb = blockCipher.decryptThumbToByte(inFilename, 0, 0,
						key);
				boolean isSuccess = voiceCipher.saveEncryptedThumb(thumb,
						outFilename, key);
				if (!isSuccess) {
					return -1;
				} else {
					return 1;
				}
			} else {
				return 0;
			}
		} else {
			return -1;
		}
	}

	public byte[] encryptBytesIndexed(byte[] data, int keyId) {
		return encryptVoice(data, String.valueOf(keyId));
	}

	public byte[] decryptBytesIndexed(byte[] data, int keyId) {
		return decryptVoice(data, String.valueOf(keyId));
	}

	/**
	 * Status 1 turns blockCipher data into voiceCipher data, and status 2 returns the same array
	 * unchanged. Any other status, including -1, gives null.
	 */
	public byte[] encryptVoice(byte[] data, String key) {
		int version = new CryptoHelper().deriveKeyIv(null, null, key);

		if (version != -1) {
			if (version == 2) {
				return data;
			} else if (version == 1) {
				byte[] decryptedByKey = blockCipher.decryptBytesWithKey(data,
						key);
				return voiceCipher.encryptBytes(decryptedByKey, key);
			}
		}

		return null;
	}

	/**
	 * Reverses encryptVoice: voiceCipher data is decrypted and then re-encrypted with blockCipher.
	 */
	public byte[] decryptVoice(byte[] data, String key) {
		int version = new CryptoHelper().deriveKeyIv(null, null, key);

		if (version != -1) {
			if (version == 2) {
				return data;
			} else if (version == 1) {
				byte[] plainData = voiceCipher.decryptBytes(data, key);
				return blockCipher.encryptBytesWithKey(plainData, key);
			}
		}

		return null;
	}

	public int importVideoCheckedIndexed(String inFilename, String outFilename,
			int keyId) {
		return importVideoChecked(inFilename, outFilename, String.valueOf(keyId));
	}

	public String decodeIndexed(String utf8, int keyId) {
		return decodeText(utf8, String.valueOf(keyId));
	}

	public String encodeIndexed(String utf8, int keyId) {
		return encodeText(utf8, String.valueOf(keyId));
	}

	/**
	 * Converts text from blockCipher to voiceCipher encryption, and encodeText does the reverse.
	 * Unlike the byte versions, no status check is made.
	 */
	public String decodeText(String utf8, String key) {
		String utf8DecodedByKey = blockCipher.decryptTextWithKey(utf8, key);
		return voiceCipher.encryptText(utf8DecodedByKey, key);
	}

	public String encodeText(String utf8, String key) {
		String utf8DecodedByKey = voiceCipher.decryptText(utf8, key);
		return blockCipher.encryptTextWithKey(utf8DecodedByKey, key);
	}

	public String decryptTextIndexed(String utf8, int keyId) {
		return voiceCipher.decryptTextByKeyId(utf8, keyId);
	}

	public String encryptTextIndexed(String utf8, int keyId) {
		return voiceCipher.encryptTextByKeyId(utf8, keyId);
	}

	/**
	 * Decrypts into the fixed file secureDir/tmp.sec, reads it whole and deletes it in the finally
	 * block, even when reading fails. It then passes the bytes and the 16-byte key derived from
	 * keyId to WTVoiceDataBuffer2Local. A missing or empty decrypted file returns false.
	 */
	public boolean loadVoiceToLocal(String currentFileName, String localer,
			String keyId) {
		String outFile = AppPaths.secureDir + "tmp.sec";
		voiceCipher.decryptFileByKeyId(currentFileName, outFile, keyId);
		File encryptedFile = new File(outFile);

		if (encryptedFile.length() < 1) {
			return false;
		}

		byte[] buffer = new byte[(int) encryptedFile.length()];

		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(encryptedFile);
			fileInputStream.read(buffer);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (Exception ex) {
				}
			}
			encryptedFile.delete();
		}

		byte[] newDataKey = new byte[16];
		byte[] newIv = new byte[16];
		(new CryptoHelper()).deriveKeyIv(newDataKey, newIv, keyId);

		return Jucore.getInstance().getWalkieTalkie()
				.WTVoiceDataBuffer2Local(localer, buffer, buffer.length, newDataKey);
	}

	/**
	 * Reverses loadVoiceToLocal: fetches the voice bytes with the derived key, writes them to
	 * tmp.sec, encrypts that file to the destination and deletes it. An empty buffer returns false
	 * before any file is written.
	 */
	public boolean saveVoiceToFile(String from, String to, String keyId) {
		byte[] dataKey = new byte[16];
		byte[] iv = new byte[16];
		(new CryptoHelper()).deriveKeyIv(dataKey, iv, keyId);

		byte[] buffer = Jucore.getInstance().getWalkieTalkie()
				.WTVoiceDataLocal2Buffer(from, dataKey);

		if (buffer == null || buffer.length == 0) {
			return false;
		}

		String outFile = AppPaths.secureDir + "tmp.sec";
		File encryptedFile = new File(outFile);

		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(
					encryptedFile);
			fileOutputStream.write(buffer);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (Exception ex) {
				}
			}
		}

		boolean encryptToFile = voiceCipher.encryptFile(outFile, to, keyId);

		encryptedFile.delete();

		return encryptToFile;
	}

	public void deleteFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Decrypts with blockCipher to tmp.mp4, remuxes into tmp.mov and encrypts that with
	 * voiceCipher; importVideo runs the same chain in the other direction.
	 */
	public int exportVideo(String currentFileName, String localVideo,
			String key) {
		if (FileUtils.isEmptyFile(currentFileName)) {
			return 0;
		}
		String tempVideoFileServer = AppPaths.tempDir + "tmp.mp4";
		String tempVideoFileLocal = AppPaths.tempDir + "tmp.mov";
		deleteFile(tempVideoFileServer);
		deleteFile(tempVideoFileLocal);

		boolean isOk = blockCipher.decryptFile(currentFileName,
				tempVideoFileServer, key);
		if (!isOk) {
			return -1;
		}

		FfmpegUtil.remuxIfExists(tempVideoFileServer, tempVideoFileLocal);
		boolean isSuccess = voiceCipher.encryptFile(tempVideoFileLocal, localVideo, key);
		if (!isSuccess) {
			return -1;
		}

		deleteFile(tempVideoFileServer);
		deleteFile(tempVideoFileLocal);

		return 1;
	}

	/**
	 * Decrypts with voiceCipher's checked routine to tmp.mov, remuxes into tmp.mp4 and encrypts
	 * with blockCipher. Returns 0 for an empty input, -1 on a failed step and 1 otherwise.
	 */
	public int importVideo(String filename, String outVideoLocalName, String key) {
		if (FileUtils.isEmptyFile(filename)) {
			return 0;
		}

		String tempVideoFileServer = AppPaths.tempDir + "tmp.mp4";
		String tempVideoFileLocal = AppPaths.tempDir + "tmp.mov";
		deleteFile(tempVideoFileServer);
		deleteFile(tempVideoFileLocal);

		boolean isOk = voiceCipher.decryptFileChecked(filename,
				tempVideoFileLocal, key, null);
		if (!isOk) {
			return -1;
		}

		FfmpegUtil.remuxMedia(tempVideoFileLocal, tempVideoFileServer);
		isOk = blockCipher.encryptFile(tempVideoFileServer,
				outVideoLocalName, key);
		if (!isOk) {
			return -1;
		}

		deleteFile(tempVideoFileServer);
		deleteFile(tempVideoFileLocal);

		return 1;
	}

	/**
	 * Differs from importVideo only in decrypting with decryptFileByKeyId.
	 */
	public int importVideoDirect(String filename, String outVideoFileName, String fileKey) {
		if (FileUtils.isEmptyFile(filename)) {
			return 0;
		}

		String tempVideoFileServer = AppPaths.tempDir + "tmp.mp4";
		String tempVideoFileLocal = AppPaths.tempDir + "tmp.mov";
		deleteFile(tempVideoFileServer);
		deleteFile(tempVideoFileLocal);

		boolean isOk = voiceCipher.decryptFileByKeyId(filename, tempVideoFileLocal,
				fileKey);
		if (!isOk) {
			return -1;
		}

		FfmpegUtil.remuxMedia(tempVideoFileLocal, tempVideoFileServer);
		isOk = blockCipher.encryptFile(tempVideoFileServer, outVideoFileName, fileKey);
		if (!isOk) {
			return -1;
		}

		deleteFile(tempVideoFileServer);
		deleteFile(tempVideoFileLocal);

		return 1;
	}

	public int decryptFileChecked(String from, String to, String key) {
		boolean isOk = voiceCipher.decryptFileChecked(from, to, key, null);
		if (!isOk) {
			return -1;
		}

		return 1;
	}

	/**
	 * Thumbnail form of the import: status 1 decrypts the thumbnail with voiceCipher and
	 * re-encrypts it with blockCipher, the reverse of exportToFile.
	 */
	public int importVideoChecked(String filename, String outVideoLocalName, String key) {
		int keyStatus = new CryptoHelper().deriveKeyIv(null, null, key);

		if (keyStatus != -1) {
			if (keyStatus == 1) {
				byte[] thumb = voiceCipher.decryptThumbToByte(filename, 0, 0, key);
				boolean isSuccess = blockCipher.encryptThumb(thumb,
						outVideoLocalName, key);
				if (!isSuccess) {
					return -1;
				} else {
					return 1;
				}
			} else {
				return 0;
			}
		} else {
			return -1;
		}
	}
}
