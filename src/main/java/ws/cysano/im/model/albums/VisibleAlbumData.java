package ws.cysano.im.model.albums;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/** A photo or video of the phone's own (visible) gallery, as read from the media store. */
public class VisibleAlbumData implements Serializable, Parcelable {

	private static final long serialVersionUID = 1L;

	public int id;
	public int imageId;
	public int mediaId;
	public int albumId;
	public String path;
	public String filePath;
	public String imagePath;
	public String photoPath;
	public String sourcePath;
	public String fileName;
	public String title;
	public String imageTitle;
	public String bucketName;
	public String sortName;
	public String date;
	public long dateModified;
	public long duration;
	public int fileSize;
	public int imported;
	public int importState;
	public int checked;
	public int backedUp;
	/** The media id, as the gallery grid names it. */
	public int a;
	/** The file, as the gallery grid names it. */
	public String b;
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
