package ws.cysano.im.model.private_doc;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A document or folder of the vault's documents ("SyveVia"), local or in the cloud folder: its
 * name, path, type ("folder" or the file's kind), size, date and the key of its encryption.
 */
public class SyveViaData implements Serializable, Parcelable {

	private static final long serialVersionUID = 1L;

	public long id;
	public int userId;
	public String name;
	public String title;
	public String fileName;
	public String type;
	public String fileType;
	public String fileExtension;
	public String path;
	public String filePath;
	public String docPath;
	public String privPath;
	public String srcPath;
	public String plainPath;
	public String tempPath;
	public String destPath;
	public String targetPath;
	public String encryptedPath;
	public String decryptedPath;
	public String folderId;
	public long size;
	public long fileSize;
	public String date;
	public String createTime;
	public String rev;
	public String revision;
	public String key;
	public String aesKey;
	public String docKey;
	public String encodedData;
	// The names the document screens use.
	public String b;
	public String d;
	public String g;
	public long i;
	public String j;

	public SyveViaData() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(this);
	}

	public static final Parcelable.Creator<SyveViaData> CREATOR = new Parcelable.Creator<SyveViaData>() {
		@Override
		public SyveViaData createFromParcel(Parcel source) {
			return (SyveViaData) source.readSerializable();
		}

		@Override
		public SyveViaData[] newArray(int size) {
			return new SyveViaData[size];
		}
	};
}
