package ws.cysano.im.model.albums;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A photo or video of the vault's albums or of a chat, as a row of the albumdata table
 * (AlbumDataTableOperation) and as the screens pass it around. videoFlag is 1 for a video.
 * Several screens name the same item's fields differently (path, imagePath, c...); each name is a
 * field of its own.
 */
public class AlbumData implements Serializable, Parcelable {

	private static final long serialVersionUID = 1L;

	public int id;
	public int albumId;
	public int albumType;
	public int type;
	public int subType;
	public int dataType;
	public int fileType;
	public int mediaType;
	public int mediaKind;
	public int mediaId;
	public int messageType;
	public int messageStatus;
	public long msgId;
	public long messageId;
	public long jucoreMsgId;
	public int videoFlag;
	public String videoTime;
	public String imageUrl;
	public String videoUrl;
	public String url;
	public String path;
	public String filePath;
	public String imagePath;
	public String videoPath;
	public String mediaPath;
	public String photoPath;
	public String sourcePath;
	public String tempPath;
	public String compressPath;
	public String encryptedPath;
	public String decryptedPath;
	public String hiddenPath;
	public String messagePath;
	public String thumbPath;
	public String fileName;
	public String extension;
	public String duration;
	public String date;
	public String dateInfo;
	public String receiveTime;
	public int sendOtherFlag;
	public int deleteTimeFlag;
	public int authorityId;
	public int userId;
	public int ownerId;
	public int field1;
	public int field2;
	public String field3;
	public String field4;
	public int state;
	public int status;
	public int syncStatus;
	public int flag;
	public int saveFlag;
	public int readFlag;
	public int readState;
	public int uploadFlag;
	public int forwardFlag;
	public int forbidForward;
	public int encryptType;
	public int encryptFlag;
	public int categoryId;
	public int storageType;
	public int backedUp;
	public int hidden;
	public int source;
	public int origin;
	public int stepTag;
	public int size;

	// The names the album threads (SaveAlbumThread, FileMoveThread, ...) use.
	/** The row id. */
	public int a;
	/** The album id. */
	public int b;
	/** The photo's file. */
	public String c;
	public int f;
	public int g;
	public int h;
	/** 0 photo, 1 video. */
	public int j;
	public String k;
	/** The video's file. */
	public String l;
	public int m;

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
