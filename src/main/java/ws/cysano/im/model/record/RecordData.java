package ws.cysano.im.model.record;

import java.io.Serializable;

/**
 * A voice recording of the vault: its encrypted file (path), name, date, duration ("mm:ss"),
 * where it came from (source) and the key its file is encrypted with.
 */
public class RecordData implements Serializable {

	private static final long serialVersionUID = 1L;

	public int type;
	public int source;
	public int userId;
	public String name;
	public String fileName;
	public String path;
	public String filePath;
	public String tempPath;
	public String wavPath;
	public String date;
	public String dateTime;
	public String duration;
	public String key;
	public String recordKey;
	public String encodedData;
	// The names the record screens use.
	public String b;
	/** The encrypted file. */
	public String d;
	public String e;
	public String f;
	public String h;
	public long i;
	public long k;
	public int l;
}
