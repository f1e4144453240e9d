package ws.cysano.im.model.record;

import java.io.Serializable;

/**
 * A voice recording of the vault: its encrypted file (filePath), name, date, duration ("mm:ss"),
 * where it came from (source) and the key its file is encrypted with.
 */
public class RecordData implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 1 a chat voice message saved as a record. */
	public int type;
	public int source;
	public int userId;
	public String fileName;
	/** The encrypted file ("X.dat"). */
	public String filePath;
	/** The plain copy (a .wav) to play or share. */
	public String tempPath;
	public String dateTime;
	/** As shown ("mm:ss"). */
	public String duration;
	/** The file's Base64 key. */
	public String key;
	/** The chat voice message's id. */
	public long i;
	/** The chat voice message's length in seconds. */
	public long k;
}
