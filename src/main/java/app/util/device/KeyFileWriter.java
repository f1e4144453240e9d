package app.util.device;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/** Writes and reads the small text files that carry a key or a flag (UTF-8, replaced whole). */
public class KeyFileWriter {

	/** Writes content to dir/name, making dir first. */
	public void write(String dir, String name, String content) throws IOException {
		File folder = new File(dir);
		folder.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(folder, name));
		try {
			out.write((content == null ? "" : content).getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	public void writeFile(String dir, String name, String content) throws IOException {
		write(dir, name, content);
	}

	public void writeKeyFile(String dir, String name, String content) throws IOException {
		write(dir, name, content);
	}

	/** The file's text, or null when it cannot be read. */
	public String readKeyFile(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		byte[] data = new byte[(int) file.length()];
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			int off = 0;
			while (off < data.length) {
				int n = in.read(data, off, data.length - off);
				if (n < 0) {
					break;
				}
				off += n;
			}
			return new String(data, 0, off, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
