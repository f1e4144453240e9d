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
	/** "folder", or the file's kind (its extension). */
	public String type;
	/** The item's file or folder (for a vault document, its encrypted .dat file). */
	public String filePath;
	/** Where the plain (decrypted) copy goes. */
	public String decryptedPath;
	public long size;
	public String createTime;
	/** The cloud revision. */
	public String rev;
	/** The file's Base64 AES key; "-1" for a vault file encrypted with the account's password. */
	public String aesKey;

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
