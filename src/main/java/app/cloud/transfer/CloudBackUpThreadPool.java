/*
 * Runs cloud backup tasks from a CloudBackUpQueue one at a time on a single-worker executor. The
 * size counter admits at most one task: tryAcquire raises it from 0 to 1, and release lowers it
 * again. runNextTask reads the queue entry at nextIndex, builds a message task or a file task for
 * it, and runThread advances nextIndex so the next call picks the following entry. scanPending
 * raises the pendFile or pendMessage flag when unsent work remains. shutdown clears the singleton,
 * so the next getInstance call builds a fresh pool.
 */
package app.cloud.transfer;

import android.content.Context;
import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.backup.info.BackupUtils;
import app.backup.info.CloudFileTask;
import app.backup.info.msg.CloudMsgTask;
import app.cloud.transfer.item.BackupContent;
import app.cloud.transfer.item.CloudBackUpItem;
import app.cloud.transfer.item.CloudBackUpQueue;
import app.cloud.transfer.item.msg.CloudMsgItem;
import app.core.AppState;
import app.util.Logger;

public class CloudBackUpThreadPool {
	/**
	 * Counts admitted tasks. tryAcquire raises it and release lowers it, and nothing in this class
	 * keeps it from going below zero.
	 */
	public int size;
	public boolean pendFile = false;
	public boolean pendMessage = false;
	public boolean enabled = true;
	public static CloudBackUpThreadPool instace;
	/**
	 * Set to null by shutdown. After that, runThread only logs and runs nothing.
	 */
	public ExecutorService threadPool = null;
	// next run thread index
	public int nextIndex;

	public CloudBackUpThreadPool() {
		if (threadPool == null) {
			threadPool = Executors.newFixedThreadPool(1);
		}
	}

	public void setPendingMsg(boolean b) {
		pendMessage = b;
	}

	public synchronized static CloudBackUpThreadPool getInstance() {
		if (instace == null) {
			instace = new CloudBackUpThreadPool();
		}
		return instace;
	}

	public boolean tryAcquire() {
		// With a cap of 1, a second request is refused until release has been called; for example,
		// size 1 makes this return false.
		if (size < 1) {
			size++;
			return true;
		}
		return false;
	}

	public boolean isIdle() {
		return (size == 0);
	}

	public boolean isPendingFile() {
		return pendFile;
	}
	
	public boolean isPendingMsg() {
		return pendMessage;
	}

	public void release() {
		size--;
	}

	public void shutdown() {
		if (threadPool != null) {
			// shutdownNow interrupts the running task and drops any queued ones. Clearing instace
			// makes the next getInstance call create a new executor.
			threadPool.shutdownNow();
			threadPool = null;
			instace = null;
		}
	}

	public void resetIndex() {
		this.nextIndex = 0;
	}
	
	public int getActiveCount() {
		return size;
	}

	/**
	 * Execute one thread
	 */
	public void runThread(Thread thread, int index) {
		if (threadPool != null) {
			if (tryAcquire()) {
				// selectedPos is set before execute, so the task can already read its own index
				// when it starts.
				AppState.getInstance().selectedPos = index;
				threadPool.execute(thread);
				// must record index this will be used by next thread
				nextIndex = index + 1;
				Logger.info("CloudBackUpThreadPool", "next index = "
						+ nextIndex);
			} else {
				Logger.info("CloudBackUpThreadPool",
						"in runThreadInPool. exist thread,no run index = "
								+ nextIndex);
			}
		} else {
			Logger.info("CloudBackUpThreadPool",
					"in runThreadInPool. fixedThreadinPool null");
		}
	}


	public void setPendingFile(boolean b) {
		pendFile = b;
	}
	
	
	/**
	 * For a message item (music true) this is true only when size is exactly 0. For a file item it
	 * is true whenever size is below 1.
	 */
	public boolean canRunExclusive(boolean music) {
		if (size < 1) {
			if (music) {
				if (size == 0) {
					return true;
				}
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * execute next task in the queue
	 */
	public synchronized void runNextTask(CloudBackUpQueue list, int postion,
			Handler handler, Context context) {

		// The loop body runs once, so each break below simply ends the method without starting a
		// task.
		for (int i = 0; i < 1; i++) {
			if (list == null || list.size() <= 0) {
				return;
			}
			// When nextIndex has reached the end of the queue, nothing is started and nextIndex is
			// left unchanged.
			if (list.size() > nextIndex) {

				CloudBackUpItem item = list.getItem(nextIndex);
				// type 10: message item
				if (item.type == 10) {
					CloudMsgItem msgItem = item.msgItem;
					if (msgItem != null) {
						if (!canRunExclusive(true)) {
							Logger.info("CloudBackUpThreadPool",
									"exist thread,no run msg index = "
											+ nextIndex);
							break;
						}
						// The task receives the queue and its own index, and runThread then checks
						// tryAcquire again before handing it to the executor.
						CloudMsgTask task = new CloudMsgTask(context, list,
								nextIndex, handler);
						runThread(task, nextIndex);
					}
				} else {
					// Entries of any type other than 10 are treated as file items. An entry whose
					// content is null is skipped, and nextIndex does not move.
					BackupContent content = item.content;
					if (content != null) {
						if (!canRunExclusive(false)) {
							Logger.info("CloudBackUpThreadPool",
									"exist thread,no run index = " + nextIndex);
							break;
						}
						CloudFileTask task = new CloudFileTask(context, list,
								nextIndex, handler);
						runThread(task, nextIndex);
					}
				}
			}
		}
	}

	/**
	 * scan the remain tasks that is to be sent
	 */
	public boolean scanPending(CloudBackUpQueue list) {
		// Stops at the first unsent entry and sets only the flag for that entry's kind. Flags are
		// never cleared here; only the setters reset them. The list must be non-null.
		for (int i = 0; i < list.size(); ++i) {
			CloudBackUpItem item = list.getItem(i);
			if (item == null)
				continue;
			if (item.type == 10) {
				CloudMsgItem msgItem = item.msgItem;
				if (msgItem == null)
					continue;
				// A sentFlag of 0 marks a message that has not been sent yet. A state of 0 marks
				// the same thing for file content.
				if (msgItem.sentFlag == 0) {
					pendMessage = true;
					return true;
				}
			} else {
				BackupContent bi = item.content;
				if (bi == null) {
					continue;
				}
				if (bi.state == 0) {
					pendFile = true;
					return true;
				}
			}
		}
		return false;
	}
}
