package ws.cysano.im.model.albums;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/** A photo or video of the phone's own (visible) gallery, as read from the media store. */
public class VisibleAlbumData implements Serializable, Parcelable {

	private static final long serialVersionUID = 1L;

	/** The media store id (or, for a vault album, the albumdata row id). */
	public int id;
	public int albumId;
	public String filePath;
	public String fileName;
	public String title;
	public String bucketName;
	public String sortName;
	public long dateModified;
	/** A video's duration in seconds. */
	public long duration;
	/** 1 once the item has been imported into the vault. */
	public int imported;
	/** The thumbnail's file, as the send screen caches it. */
	public String h;

	public VisibleAlbumData() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(this);
	}

	public static final Parcelable.Creator<VisibleAlbumData> CREATOR = new Parcelable.Creator<VisibleAlbumData>() {
		@Override
		public VisibleAlbumData createFromParcel(Parcel source) {
			return (VisibleAlbumData) source.readSerializable();
		}

		@Override
		public VisibleAlbumData[] newArray(int size) {
			return new VisibleAlbumData[size];
		}
	};
}
