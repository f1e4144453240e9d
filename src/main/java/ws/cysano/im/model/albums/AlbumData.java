package ws.cysano.im.model.albums;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A photo or video of the vault's albums or of a chat, as a row of the albumdata table
 * (AlbumDataTableOperation) and as the screens pass it around. videoFlag is 1 for a video.
 */
public class AlbumData implements Serializable, Parcelable {

	private static final long serialVersionUID = 1L;

	/** The row id (_id). */
	public int id;
	public int albumId;
	/** 1 the vault's photos, 4 its videos, 2 a chat's. */
	public int albumType;
	/** The photo's file. */
	public String imageUrl;
	/** The video's file. */
	public String videoUrl;
	/** 0 photo, 1 video. */
	public int videoFlag;
	/** The video's duration, as shown ("mm:ss"). */
	public String videoTime;
	/** The chat message the item came with (its jucore msg id). */
	public long msgId;
	public String receiveTime;
	/** 1: the item may not be forwarded. */
	public int sendOtherFlag;
	public int deleteTimeFlag;
	/** The account the item belongs to. */
	public int authorityId;
	public int field1;
	/** The lock level / save state of a chat item (3: may be saved and forwarded). */
	public int field2;
	/** A video's file extension. */
	public String field3;
	public String field4;

	// Not stored: what the screens keep while they show or share the item.
	/** The decrypted copy made for sharing. */
	public String tempPath;
	public String thumbPath;
	/** 5 the user's own item, 2 another user's. */
	public int state;
	public int messageType;

	public AlbumData() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(this);
	}

	public static final Parcelable.Creator<AlbumData> CREATOR = new Parcelable.Creator<AlbumData>() {
		@Override
		public AlbumData createFromParcel(Parcel source) {
			return (AlbumData) source.readSerializable();
		}

		@Override
		public AlbumData[] newArray(int size) {
			return new AlbumData[size];
		}
	};
}
