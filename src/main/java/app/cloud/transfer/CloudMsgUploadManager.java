/*
 * Splits chat messages awaiting cloud backup into numbered blocks of at most 1000 messages, then
 * records backup queue rows (the BCL table) for them. uploadPendingMessages gives block numbers to
 * newly arrived messages. It continues from the last block found either in the message table or in
 * the BCL queue. uploadRange and uploadChunk write those numbers one block at a time.
 * processMessages turns numbered messages into queue rows and keeps their ids in msgIds;
 * dispatchItems hands queue rows to CloudMsgDispatcher, and cleanUploadData uses syncCursor and
 * msgIds to roll back an unfinished sync.
 */
package app.cloud.transfer;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import app.aeskey.MsgCloudDbTableOperation;
import app.aeskey.cloud.CloudUploadDb;
import app.telvivex.db.ChatGroupMessageTable;
import app.cloud.transfer.callback.UploadCallback;
import app.cloud.transfer.filter.CloudMsgDispatcher;
import app.cloud.transfer.task.group.GroupSyncHelper;
import app.cloud.transfer.upload.item.BlockInfo;
import app.cloud.transfer.item.msg.CloudMsgItem;
import app.cloud.transfer.upload.item.ItemIdComparator;
import app.cloud.transfer.upload.item.ItemTimeComparator;
import app.core.AppState;
import app.model.net.AppPaths;
import app.util.FileUtils;
import app.util.Logger;

import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.model.messages.ChatGroupMessage;

// 同步备份聊天时，将消息分批，保存到bcl表
public class CloudMsgUploadManager implements UploadCallback {
    public static CloudMsgUploadManager mInstance = null;
    public Context context;
    /**
     * Upper message id of the current sync: uploadPendingMessages sets it to the newest message
     * id, or initCursor sets it to the first pending message id while it is still 0;
     * cleanUploadData resets flags from it when msgIds is empty.
     */
    public long syncCursor = 0;
    public ArrayList<Long> msgIds = new ArrayList<>();// 同步中msgid列表
    /** Told of the sync steps while a message backup runs; the service detaches it (null). */
    public UploadCallback listener;

    public CloudMsgUploadManager() {
        context = AppState.getInstance().getContext();
    }

    /**
     * Synchronized so that concurrent first calls create only one shared instance.
     */
    public synchronized static CloudMsgUploadManager getInstance() {
        if (null == mInstance) {
            mInstance = new CloudMsgUploadManager();
        }
        return mInstance;
    }

    /**
     * 将同步流程中产生的新信息，加入备份队列
     */
    public void uploadPendingMessages() {
        // Reset first, so a run with no new messages leaves 0 and initCursor can choose the cursor
        // later.
        syncCursor = 0;
        long maxMsgId = ChatGroupMessageTable.getMaxMessageId();
        ArrayList<BlockInfo> blockInfos = ChatGroupMessageTable.getBlockSummaries();
        int size = blockInfos.size();
        if (size > 0) {
            BlockInfo b = blockInfos.get(size - 1);
            // A trailing summary with status 0 holds messages that have no block number yet; if
            // the last summary already has a number, nothing is assigned.
            if (b.status == 0) {
                syncCursor = maxMsgId;// 新信息的msgid上限
                if (size > 1) {// 存在待上传的旧msg
                    BlockInfo prevBlock = blockInfos.get(size - 2);
                    // Example: the previous block holds 600 and the new messages 300, so all 900
                    // fit and take the previous block's number.
                    if (b.count + prevBlock.count <= 1000) {
                        ChatGroupMessageTable.setBlockRange(b.startId, syncCursor, prevBlock.status);
                    } else if (prevBlock.count >= 1000) {
                        uploadRange(b.startId, syncCursor, prevBlock.status);
                    } else {
                        // Tops up the previous block: if it holds 700, needCount is 300, so the
                        // first 300 new messages get its number and the rest start at the next
                        // block from the returned id.
                        int needCount = 1000 - prevBlock.count;
                        long tempMaxId = uploadChunk(b.startId, needCount, syncCursor, prevBlock.status);
                        uploadRange(tempMaxId, syncCursor, prevBlock.status);
                    }
                } else {
                    // With only one summary, the last block number and its fill level come from
                    // the most recent BCL queue entry instead.
                    CloudMsgItem latestItem = loadLatestItem();
                    if (null != latestItem) {
                        if (0 == latestItem.msgCount) {
                            if (latestItem.blockId >= 0) {
                                // An empty entry with blockId 0 starts numbering at block 1, since
                                // b.status is 0 here; with a larger blockId, passing blockId - 1
                                // makes uploadRange reuse that same block number.
                                if (0 == latestItem.blockId) {
                                    uploadRange(b.startId, syncCursor, b.status);
                                } else {
                                    // session的分块号
                                    uploadRange(b.startId, syncCursor, latestItem.blockId - 1);
                                }
                            }
                        } else if (latestItem.msgCount >= 1000) {
                            // session的分块号
                            uploadRange(b.startId, syncCursor, latestItem.blockId);
                        } else {
                            // The same top-up, measured on the queue entry: the first needCount
                            // messages join blockId and later ones go to blockId + 1 onward.
                            int needCount = 1000 - latestItem.msgCount;
                            long tempMaxId = uploadChunk(b.startId, needCount, syncCursor, latestItem.blockId);
                            uploadRange(tempMaxId, syncCursor, latestItem.blockId);
                        }
                    } else if (b.status == 0) {
                        // No queue entry at all, so numbering starts at block 1.
                        uploadRange(b.startId, syncCursor, b.status);
                    }
                }
            }
        }
    }

    /**
     * Returns null when the BCL block list is empty; otherwise returns the last entry after
     * sorting with ItemTimeComparator, refreshed before callers read its msgCount and blockId.
     */
    public final CloudMsgItem loadLatestItem() {
        CloudMsgItem latestItem = null;
        ArrayList<CloudMsgItem> allPending = MsgCloudDbTableOperation.getBCLBlockList();
        if (!allPending.isEmpty()) {
            Collections.sort(allPending, new ItemTimeComparator());
            latestItem = allPending.get(allPending.size() - 1);
            latestItem.refresh();// 重新获取最新信息
        }
        return latestItem;
    }

    /**
     * 新生成的信息，放入等待各分区的同步列表
     */
    public void dispatchItems() {
        // 分发消息
        ArrayList<CloudMsgItem> newItems = MsgCloudDbTableOperation.getBCLList();
        // Items are dispatched in ItemIdComparator order; status 1 marks a done item for
        // dispatchDone, and every other status goes to dispatchPending.
        Collections.sort(newItems, new ItemIdComparator());
        for (CloudMsgItem item : newItems) {
            if (1 == item.status) {
                CloudMsgDispatcher.dispatchDone(item);
            } else {
                CloudMsgDispatcher.dispatchPending(item);
            }
        }
    }

    /**
     * Numbers messages from minId through maxId in chunks of up to 1000, each chunk one block
     * higher: with rebuildFlag 2 the first chunk gets block 3 and the next block 4. The loop ends
     * once the start id returned by uploadChunk passes maxId.
     */
    public final void uploadRange(long minId, long maxId, int rebuildFlag) {
        int blockIndex = rebuildFlag + 1;// 从当前标记起，往上取分页
        while (minId <= maxId) {// 还有信息未处理完，加入同步
            int curLimitCount = 1000;
            minId = uploadChunk(minId, curLimitCount, maxId, blockIndex);
            ++blockIndex;
        }
    }

    /**
     * Asks the table for the upper id of the next limitCount messages from minId, stamps that id
     * range with block rebuildFlag, and returns the id just after it as the next start.
     */
    public final long uploadChunk(long minId, int limitCount, long maxId, int rebuildFlag) {
        long tempMaxId;
        tempMaxId = ChatGroupMessageTable.getBlockUpperLimit(minId, limitCount);
        ChatGroupMessageTable.setBlockRange(minId, tempMaxId, rebuildFlag);
        minId = tempMaxId + 1;
        return minId;
    }

    /**
     * 处理已分区信息
     */
    public void processMessages(ArrayList<ChatGroupMessage> groups) {
        // Builds queue rows for messages that still need upload: one block row per distinct block
        // number, plus rows for media messages.
        Set<Integer> blockIndexes = new HashSet<>();
        ArrayList<ChatGroupMessage> messages = ChatGroupMessageTable.getMessagesNeedUpload();
        ArrayList<CloudMsgItem> itemList = MsgCloudDbTableOperation.getBCLList();
        // Falls back to the first pending message id as the cursor when uploadPendingMessages left
        // it at 0.
        initCursor(messages);
        CloudMsgItem existed = null;
        // A fresh list on each run; cleanUploadData clears flags for exactly these ids.
        msgIds = new ArrayList<Long>();
        for (ChatGroupMessage msg : messages) {
            msgIds.add(msg.id);
            // blockIndexes makes the block row check run only once per block number.
            if (!blockIndexes.contains(msg.block)) {
                boolean hasExisted = false;
                // Only done rows (status 1) count as a match; a matching row is re-queued by
                // setting BCL_I_STATUS to 0, and otherwise a new block row is inserted.
                for (CloudMsgItem item : itemList) {
                    if (1 != item.status) {
                        continue;
                    }
                    item.refresh();
                    if (msg.block == item.blockId) {
                        existed = item;
                        hasExisted = true;
                        break;
                    }
                }
                blockIndexes.add(msg.block);
                if (hasExisted) {
                    MsgCloudDbTableOperation.updateStatusById(existed.itemId, 0,
                            "BCL_I_STATUS");
                } else {
                    CloudMsgItem ins = new CloudMsgItem();
                    // Own messages belong to the logged-in user, others to the numeric kexinId;
                    // Long.parseLong throws NumberFormatException if it is not a number.
                    long ownerId = 1 == msg.isSelf ? AppState.getInstance().getAccount().userId : Long.parseLong(msg.kexinId);
                    ins.setFields(msg.block, msg.isSelf, msg.jucoreMsgId, ownerId, msg.pwdId);
                    MsgCloudDbTableOperation.insertBCL(ins);
                }
            }
            if (!CloudMsgItem.isMediaType(msg.messageType)) {
                continue;
            }
            boolean hasMediaItem = false;
            // Media rows are matched by key among rows not yet done, against the key CloudMsgItem
            // builds from this message.
            for (CloudMsgItem item : itemList) {
                if (1 == item.status) {
                    continue;
                }
                String existedItemKey = item.key;
                String curItemKey = new CloudMsgItem().buildKey(msg);
                if (existedItemKey.equals(curItemKey)) {
                    existed = item;
                    hasMediaItem = true;
                    break;
                }
            }
            if (hasMediaItem) {// 已有记录，重新插入备份队列或标记信息删除
                // modifyFlag 3 marks the row deleted and 1 re-queues it; any other flag leaves the
                // row unchanged.
                if (3 == msg.modifyFlag) {
                    MsgCloudDbTableOperation.updateStatusById(existed.itemId, 1,
                            "BCL_I_DELETED");
                } else if (1 == msg.modifyFlag) {
                    MsgCloudDbTableOperation.updateStatusById(existed.itemId, 0,
                            "BCL_I_STATUS");
                }
            } else {
                // With no row yet, inserts the first part, plus a second part for types that need
                // a sub-message.
                uploadMessage(msg, true);
                if (CloudMsgItem.needsSubMessage(msg.messageType)) {
                    uploadMessage(msg, false);
                }
            }
        }
    }


    /**
     * 处理消息组列表
     */
    @Override
    public boolean checkGroups(ArrayList<ChatGroup> groups) {
        // Returns false whatever the groups list holds.
        GroupSyncHelper.syncGroups();
        return false;
    }

    public final void initCursor(ArrayList<ChatGroupMessage> messages) {
        // Only fills an unset cursor; a null or empty list leaves it at 0.
        if (0 == syncCursor) {
            if (null != messages && !messages.isEmpty()) {
                syncCursor = messages.get(0).id;
            }
        }
    }

    public final void uploadMessage(ChatGroupMessage msg, boolean firstPart) {
        CloudMsgItem ins = new CloudMsgItem();
        // firstPart picks which of the message's parts this row stands for; the row is inserted
        // only when init returns true.
        ins.setType(msg.messageType, firstPart);
        long ownerId = 1 == msg.isSelf ? AppState.getInstance().getAccount().userId : Long.parseLong(msg.kexinId);
        if (ins.init(msg.messageType, msg.block, msg.isSelf, msg.jucoreMsgId, ownerId, msg)) {
            MsgCloudDbTableOperation.insertBCL(ins);
        }
    }

    public void setListener(UploadCallback listener) {
        this.listener = listener;
    }

    /**
     * 清除同步中未完成的信息状态
     */
    @Override
    public boolean cleanUploadData() {
        Logger.debug("CloudMsgUploadManager", "cleanUploadData");
        // Prefers clearing flags on the exact ids of the last processMessages run; without them,
        // resets block and modify flags based on syncCursor.
        if (null != msgIds && !msgIds.isEmpty()) {
            ChatGroupMessageTable.clearFlagsByIds(msgIds);
        } else {
            ChatGroupMessageTable.resetBlockAndModifyFlags(syncCursor);
        }
        // The upload directory and the upload database are dropped after the flags are reset; the
        // method always returns false.
        FileUtils.delete(new File(AppPaths.UPLOAD_DIR));
        CloudUploadDb.getInstance().close();
        return false;
    }
}
