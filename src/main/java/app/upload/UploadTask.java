/*
 * Serializable record of one upload, stored whole in TransferTaskTable and read back by
 * UploadManager to rebuild the queue.
 */
package app.upload;

import java.io.Serializable;

public class UploadTask implements Serializable {
    public static final long serialVersionUID = -1446485460392351298L;

    public long objectId;
    public long timestamp;
    /**
     * Selects the preparation and upload path in UploadManager; type 4 is stored as 6.
     */
    public int type;
    public int keyType;

    public int progress;
    /**
     * Bytes to upload; processQueue drops any task where this is 0.
     */
    public int contentLength;
    /** The source's part of an object that holds a data file after it, 0 for one file. */
    public int thumbnailLength;
    public int state;
    public boolean finished;

    public long messageId;
    public String filePath;
    public long sessionId;
    public long taskKey;

    public String tag;
    public String remark;
    public String statusText;
    public int errorCode;
    public String userId;
    public String mark = "0";

    public long startTime;

    public int flag;

    public int flags;
    public int mediaType;
    public int sourceType;
}
