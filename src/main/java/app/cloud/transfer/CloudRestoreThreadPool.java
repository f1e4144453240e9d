/*
 * Runs cloud restore tasks one at a time on a single-thread executor. startRestore takes the queue
 * entry at nextIndex and wraps it in a RestoreTask. It submits the task only when the single slot
 * is free, then advances nextIndex. acquireSlot takes the activeCount slot and only releaseSlot
 * gives it back, so no further task starts until that is called. checkPauseState and the paused
 * flag record whether a queued item calls for a pause.
 */
package app.cloud.transfer;

import android.content.Context;
import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.backup.info.RestoreTask;
import app.cloud.transfer.item.BackupContent;
import app.cloud.transfer.item.CloudBackUpItem;
import app.cloud.transfer.item.CloudBackUpQueue;
import app.cloud.transfer.item.msg.CloudMsgItem;
import app.util.Logger;

public class CloudRestoreThreadPool {

    public static CloudRestoreThreadPool mInstance = null;
    /**
     * shutdown sets this to null, after which startThread submits nothing.
     */
    public ExecutorService executor = null;

    /**
     * Number of running tasks, kept between 0 and 1 by acquireSlot.
     */
    public int activeCount;
    /**
     * Queue position of the next entry to restore; resetIndex sets it back to 0.
     */
    public int nextIndex;
    public boolean paused = false;
    public boolean running = true;

    public CloudRestoreThreadPool() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(1);
        }
    }

    public synchronized static CloudRestoreThreadPool getInstance() {
        if (null == mInstance) {
            mInstance = new CloudRestoreThreadPool();
        }
        return mInstance;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isPaused() {
        return paused;
    }

    public final boolean canStart() {
        return activeCount < 1;
    }

    public void releaseSlot() {
        --activeCount;
    }

    /**
     * Also clears the singleton, so the next getInstance call builds a new pool.
     */
    public void shutdown() {
        if (null != executor) {
            executor.shutdownNow();
            executor = null;
            mInstance = null;
        }
    }

    public void resetIndex() {
        nextIndex = 0;
    }

    //start threads of type type
    public synchronized void startRestore(Context context, String loginPwd,
                                          CloudBackUpQueue queue, int taskDiffType, Handler handler) {
        // The loop runs once; nothing is submitted if the queue is null or empty, the entry at
        // nextIndex is missing or null, or the slot is taken.
        for (int i = 0; i < 1; ++i) {
            if (null != queue && queue.size() > 0) {
                if (queue.size() > nextIndex && null != queue.get(nextIndex)) {
                    if (canStart()) {
                        startThread(new RestoreTask(context, loginPwd, queue, nextIndex, handler), nextIndex);
                    } else {
                        break;
                    }
                }
            }
        }
    }

    /**
     * The slot is claimed before execute, and nextIndex moves to index + 1 only when the task was
     * submitted, for example from 4 to 5.
     */
    public final void startThread(Thread mthread, int index) {
        if (null != executor) {
            if (acquireSlot()) {
                executor.execute(mthread);
                // 记着更新下一个序号
                ++index;
                nextIndex = index;
                Logger.debug("CloudRestoreThreadPool", "download next index = " + nextIndex);
            }
        }
    }

    public boolean acquireSlot() {
        if (activeCount < 1) {
            ++activeCount;
            return true;
        } else
            return false;
    }

    /**
     * 检查备份队列中是否有需要暂停的项
     *
     * @param cloudBackUpQueue 备份队列
     * @return true 需暂停, false 无需暂停
     */
    public boolean checkPauseState(CloudBackUpQueue cloudBackUpQueue) {
        for (int i = 0; i < cloudBackUpQueue.size(); i++) {
            CloudBackUpItem item = cloudBackUpQueue.get(i);
            if (null != item) {
                boolean pause = false;
                // Type 10 (message structure) items never pause; any other item pauses when its
                // content exists with state 0, and the first such item sets paused and returns
                // true.
                if(item.type == 10){
                    // 消息结构项不触发暂停
                    CloudMsgItem msgItem = item.msgItem;
                    if(null != msgItem){
                        int index = msgItem.index;
                    }
                }else{
                    BackupContent content = item.content;
                    if (null != content && 0 == content.state) {
                        pause = true;
                    }
                }
                if (pause) {
                    paused = true;
                    return true;
                }
            }
        }
        return false;
    }
}
