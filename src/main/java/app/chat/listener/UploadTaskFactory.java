/*
 * Builds UploadTask objects from raw values or chat messages and hands them to MessageDispatcher.
 * Most methods fill the same ten core fields, then set a type code, a sourceType and sometimes one
 * extra field. They differ in how the task leaves: postPhotoTask, postPhotoRemove, or, for
 * createGroupUploadTask, returned without posting. Each argument goes into a fixed field by
 * position, not by a matching name, as the mappings below show.
 */
package app.chat.listener;

import app.upload.MessageDispatcher;
import app.upload.UploadTask;
import app.util.Logger;
import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.model.messages.ChatGroupMessage;

public class UploadTaskFactory {

    /**
     * messageType selects type: 4 gives 1, 2 gives 0, and 60 gives 7; any other value leaves type
     * at UploadTask's default. walkieId goes into messageId and showId into sourceType, and the
     * task is posted with postPhotoTask.
     */
    public void submitTypedUploadTask(String userId, int progress, long startTime, int errorCode, int flags, int messageType,
                                      long walkieId, long sessionId, long taskKey, int keyType, int showId) {
        UploadTask uploadTask = new UploadTask();
        uploadTask.userId = userId;
        uploadTask.progress = progress;
        uploadTask.startTime = startTime;
        uploadTask.errorCode = errorCode;
        uploadTask.flags = flags;
        uploadTask.mediaType = messageType;
        uploadTask.messageId = walkieId;
        uploadTask.sessionId = sessionId;
        uploadTask.taskKey = taskKey;
        uploadTask.keyType = keyType;

        if (messageType == 4) {
            uploadTask.type = 1;
        } else if (messageType == 2) {
            uploadTask.type = 0;
        } else if (60 == messageType) {
            uploadTask.type = 7;
        }

        uploadTask.sourceType = showId;
        Logger.info("UploadAdapter", "compositTask jucoreMsgId= " + taskKey);
        MessageDispatcher.postPhotoTask(uploadTask);
    }

    /**
     * The message's text goes into userId. The messageType parameter goes into progress, while the
     * message's own messageType goes into mediaType, and walkieId goes into sessionId. lockTime is
     * parsed with Integer.parseInt, so "30" gives sourceType 30 and a non-numeric value throws
     * NumberFormatException. The task gets type 6 and contentLength 1, is posted, and the same
     * object is returned.
     */
    public UploadTask createMessageUploadTask(ChatGroupMessage group,
                                        int messageType, long timeStamp, int flags, long walkieId,
                                        int keyType) {
        UploadTask uploadTask = new UploadTask();

        uploadTask.userId = group.message;
        uploadTask.progress = messageType;
        uploadTask.startTime = timeStamp;
        uploadTask.errorCode = group.lockLevel;
        uploadTask.flags = flags;
        uploadTask.mediaType = group.messageType;
        uploadTask.messageId = group.id;
        uploadTask.sessionId = walkieId;
        uploadTask.taskKey = group.jucoreMsgId;
        uploadTask.keyType = keyType;

        uploadTask.type = 6;
        uploadTask.sourceType = Integer.parseInt(group.lockTime);
        uploadTask.contentLength = 1;
        uploadTask.timestamp = group.fileTimeDuration;

        MessageDispatcher.postPhotoTask(uploadTask);

        return uploadTask;
    }

    /**
     * type is fixed at 0 and the offset is stored as text in mark, so 512 becomes "512". Logging
     * happens after the task is posted.
     */
    public void addUploadTask(String userId, int contentLength, long walkieId, int errorCode, int flags, int mediaType,
                              long objectId, long sessionId, long taskKey, int keyType, int sourceType, int offset) {
        UploadTask photoUploadTask = new UploadTask();

        photoUploadTask.userId = userId;
        photoUploadTask.progress = contentLength;
        photoUploadTask.startTime = walkieId;
        photoUploadTask.errorCode = errorCode;
        photoUploadTask.flags = flags;
        photoUploadTask.mediaType = mediaType;
        photoUploadTask.messageId = objectId;
        photoUploadTask.sessionId = sessionId;
        photoUploadTask.taskKey = taskKey;
        photoUploadTask.keyType = keyType;
        photoUploadTask.type = 0;
        photoUploadTask.sourceType = sourceType;

        photoUploadTask.mark = offset + "";

        MessageDispatcher.postPhotoTask(photoUploadTask);
        Logger.info("UploadAdapter", "add upload task jucoreMsgId = " + taskKey
                + " messageType = " + mediaType);
    }

    /**
     * The ref string is carried in remark, with type fixed at 2 and showId as sourceType.
     */
    public void addUploadTaskWithRef(String userId, int progress, long startTime, int errorCode, int flags,
                                     int messageType, long walkieId, long sessionId,
                                     long taskKey, int keyType, String ref, int showId) {
        UploadTask photoUploadTask = new UploadTask();

        photoUploadTask.userId = userId;
        photoUploadTask.progress = progress;
        photoUploadTask.startTime = startTime;
        photoUploadTask.errorCode = errorCode;
        photoUploadTask.flags = flags;
        photoUploadTask.mediaType = messageType;
        photoUploadTask.messageId = walkieId;
        photoUploadTask.sessionId = sessionId;
        photoUploadTask.taskKey = taskKey;
        photoUploadTask.keyType = keyType;

        photoUploadTask.remark = ref;
        photoUploadTask.type = 2;
        photoUploadTask.sourceType = showId;
        MessageDispatcher.postPhotoTask(photoUploadTask);
    }

    /**
     * Maps messageType 4 to type 1, 2 to 0 and 3 to 2; other values leave the default. size goes
     * into objectId, and this task goes to postPhotoRemove rather than postPhotoTask.
     */
    public void addUploadTaskWithBytes(String userId, int contentLength,
                                       long walkieId, int errorCode, int flags, int messageType,
                                       long objectId, long sessionId, long taskKey, int keyType,
                                       long size) {
        UploadTask photoUploadTask = new UploadTask();

        photoUploadTask.userId = userId;
        photoUploadTask.progress = contentLength;
        photoUploadTask.startTime = walkieId;
        photoUploadTask.errorCode = errorCode;
        photoUploadTask.flags = flags;
        photoUploadTask.mediaType = messageType;
        photoUploadTask.messageId = objectId;
        photoUploadTask.sessionId = sessionId;
        photoUploadTask.taskKey = taskKey;
        photoUploadTask.keyType = keyType;

        if (messageType == 4) {
            photoUploadTask.type = 1;
        } else if (messageType == 2) {
            photoUploadTask.type = 0;
        } else if (messageType == 3) {
            photoUploadTask.type = 2;
        }

        photoUploadTask.objectId = size;

        MessageDispatcher.postPhotoRemove(photoUploadTask);
    }

    /**
     * Nothing is posted; the caller receives the task and decides what to do with it. groupId and
     * groupOwnerId are parsed with Long.parseLong, so non-numeric ids throw. type is 4 and
     * contentLength is 614400, which is 600 × 1024.
     */
    public UploadTask createGroupUploadTask(ChatGroup group, ChatGroupMessage message,
                                            int contentLength) {
        UploadTask uploadTask = new UploadTask();

        uploadTask.userId = message.message;
        uploadTask.progress = contentLength;
        uploadTask.startTime = Long.parseLong(group.groupId);
        uploadTask.errorCode = message.lockLevel;
        uploadTask.flags = group.groupType;
        uploadTask.mediaType = message.messageType;
        uploadTask.messageId = message.id;
        uploadTask.sessionId = Long.parseLong(group.groupOwnerId);
        uploadTask.taskKey = message.jucoreMsgId;
        uploadTask.keyType = group.authorityId;

        uploadTask.type = 4;
        uploadTask.sourceType = Integer.parseInt(message.lockTime);
        uploadTask.contentLength = 614400;

        return uploadTask;
    }

    /**
     * The errorCode parameter lands in flags, and the long flags parameter lands in sessionId. The
     * task gets type 3 and timestamp from fileTimeDuration, is posted, and is also returned.
     */
    public UploadTask addMessageUploadTask(ChatGroupMessage cgm, int contentLength,
                                     long walkieId, int errorCode, long flags, int keyType) {
        UploadTask uploadTask = new UploadTask();

        uploadTask.userId = cgm.message;
        uploadTask.progress = contentLength;
        uploadTask.startTime = walkieId;
        uploadTask.errorCode = cgm.lockLevel;
        uploadTask.flags = errorCode;
        uploadTask.mediaType = cgm.messageType;
        uploadTask.messageId = cgm.id;
        uploadTask.sessionId = flags;
        uploadTask.taskKey = cgm.jucoreMsgId;
        uploadTask.keyType = keyType;

        uploadTask.type = 3;
        uploadTask.sourceType = Integer.parseInt(cgm.lockTime);
        uploadTask.timestamp = cgm.fileTimeDuration;

        MessageDispatcher.postPhotoTask(uploadTask);
        Logger.info("UploadAdapter", "add upload task jucoreMsgId = " + cgm.jucoreMsgId
                + " messageType = " + cgm.messageType);

        return uploadTask;
    }

    /**
     * Document tasks use type 8 and carry the message's subPath in tag; lockTime must parse as an
     * int or this throws.
     */
    public void addDocumentUploadTask(ChatGroupMessage cgm, int contentLength, long walkieId, long sessionId, int errorCode, int keyType) {
        UploadTask uploadTask = new UploadTask();

        uploadTask.userId = cgm.message;
        uploadTask.progress = contentLength;
        uploadTask.startTime = walkieId;
        uploadTask.errorCode = cgm.lockLevel;
        uploadTask.flags = errorCode;
        uploadTask.mediaType = cgm.messageType;
        uploadTask.messageId = cgm.id;
        uploadTask.sessionId = sessionId;
        uploadTask.taskKey = cgm.jucoreMsgId;
        uploadTask.keyType = keyType;

        uploadTask.type = 8;
        uploadTask.sourceType = Integer.parseInt(cgm.lockTime);
        uploadTask.tag = cgm.subPath;

        MessageDispatcher.postPhotoTask(uploadTask);
        Logger.info("UploadAdapter", "add document to upload task. jucoreMsgId = " + cgm.jucoreMsgId + " messageType = " + cgm.messageType);
    }

    /**
     * Like addDocumentUploadTask, but built from raw values: the file path goes into userId and
     * the tag comes from the caller.
     */
    public void addDocumentUploadTaskByPath(String path, int contentLength, long walkieId, int errorCode, int flags, int documentType,
                                            long objectId, long sessionId, long taskKey, int keyType, int sourceType, String tag) {
        UploadTask uploadTask = new UploadTask();

        uploadTask.userId = path;
        uploadTask.progress = contentLength;
        uploadTask.startTime = walkieId;
        uploadTask.errorCode = errorCode;
        uploadTask.flags = flags;
        uploadTask.mediaType = documentType;
        uploadTask.messageId = objectId;
        uploadTask.sessionId = sessionId;
        uploadTask.taskKey = taskKey;
        uploadTask.keyType = keyType;

        uploadTask.type = 8;
        uploadTask.sourceType = sourceType;
        uploadTask.tag = tag;

        MessageDispatcher.postPhotoTask(uploadTask);
        Logger.info("UploadAdapter", "add document to upload task. jucoreMsgId = "
                + taskKey + " messageType = " + documentType);
    }

    /**
     * Posts the given task unchanged through postPhotoRemove.
     */
    public void submitUploadTask(UploadTask uploadTask) {
        MessageDispatcher.postPhotoRemove(uploadTask);

    }

    /**
     * Builds a task with only objectId set from size, leaving every other field at its default,
     * and posts it with postPhotoRemove.
     */
    public void submitUploadTaskById(long size) {
        UploadTask uploadTask = new UploadTask();
        uploadTask.objectId = size;
        MessageDispatcher.postPhotoRemove(uploadTask);
    }
}
