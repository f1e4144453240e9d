/*
 * Runs downloads and uploads one at a time through two first-in-first-out queues whose head is the
 * running task. enqueueDownload and enqueueUpload add a task and execute it only when it is alone
 * in its queue. When a task finishes, its onPostExecute calls finishDownload or finishUpload to
 * drop the head, then startNextDownload or startNextUpload to execute the new head. The two sets
 * hold task id strings to reject repeat enqueues, and an empty queue at start-next time sends an
 * update broadcast instead.
 */
package app.dropbox.transfer;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import app.broadcast.BroadcastActions;
import app.core.AppState;

public class TransferManager {
	// 管理者模式；
	public Vector<DropboxDownloadTask> downloadQueue;// 存放任务的队列
	public Vector<DropboxUploadTask> uploadQueue;
	public Set<String> downloadingPaths;// 存放正在下载文件的索引，防止重复下载；
	public Set<String> uploadingPaths;
	/**
	 * A single shared instance, created lazily under the class lock in getInstance.
	 */
	public static TransferManager instance = null;

	public static synchronized TransferManager getInstance() {
		if (instance == null) {
			instance = new TransferManager();
		}
		return instance;
	}

	public TransferManager() {
		downloadQueue = new Vector<DropboxDownloadTask>();
		uploadQueue = new Vector<DropboxUploadTask>();
		downloadingPaths = new HashSet<String>();
		uploadingPaths = new HashSet<String>();
	}

	/**
	 * Returns true when the key is already present and false after adding it, so false means the
	 * caller may queue the task.
	 */
	public boolean tryAddDownloadPath(String path) {
		synchronized (downloadingPaths) {
			if (downloadingPaths.contains(path)) {
				return true;
			} else {
				System.out.println("下载管理器增加下载任务：" + path);
				downloadingPaths.add(path);
				return false;
			}
		}
	}

	public boolean tryAddUploadPath(String path) {
		synchronized (uploadingPaths) {
			if (uploadingPaths.contains(path)) {
				return true;
			} else {
				System.out.println("上传管理器增加上传任务：" + path);
				uploadingPaths.add(path);
				return false;
			}
		}
	}

	/**
	 * Treats the finished task as the queue head; removes it and frees its id so the same id can
	 * be queued again.
	 */
	public void finishDownload() {
		synchronized (downloadQueue) {
			if (downloadQueue.size() > 0) {
				System.out.println("下载管理器：删除任务");
				DropboxDownloadTask task = downloadQueue.remove(0);
				downloadingPaths.remove(task.getTaskId());
			}
		}
	}

	public void finishUpload() {
		synchronized (uploadQueue) {
			if (uploadQueue.size() > 0) {
				System.out.println("上传管理器：删除任务");
				DropboxUploadTask task = uploadQueue.remove(0);
				uploadingPaths.remove(task.getTaskIdString());
			}
		}
	}

	public int getDownloadCount() {
		return downloadQueue.size();
	}

	public void enqueueDownload(DropboxDownloadTask task) {
		synchronized (downloadQueue) {
			if (!tryAddDownloadPath(task.getTaskId()/* 避免多次点击，保证文件不会重复下载 */)) {
				downloadQueue.add(task);
				if (downloadQueue.size() == 1)// 只有一个任务直接开始进行
				{
					// Later tasks wait for startNextDownload to execute them; an AsyncTask
					// instance may be executed only once.
					task.execute();
				}
			} else// 已在队列中的任务，只有指定了下载方式时才再次入队
			{
				if(task.mode>0)
				{
					downloadQueue.add(task);
					if (downloadQueue.size() == 1)// 只有一个任务直接开始进行
					{
						task.execute();
					}
				}
			}

		}
	}

	/**
	 * Executes the current head, which must not have been started yet, and returns it so the
	 * caller can attach its callback; an empty queue sends the update broadcast and returns null.
	 */
	public DropboxDownloadTask startNextDownload() {
		synchronized (downloadQueue) {
			if (downloadQueue.size() > 0) {
				System.out.println("下载管理器：开始任务");
				DropboxDownloadTask task = downloadQueue.firstElement();
				task.execute();
				return task;
			} else {

				BroadcastActions.sendBroadcast(
						"action_syvevia_updownload_msg",
						AppState.getInstance().getContext());
				return null;
			}
		}
	}

	public DropboxDownloadTask getFirstDownload() {
		synchronized (downloadQueue) {
			if (downloadQueue.size() > 0) {
				System.out.println("下载管理器：获取任务");
				return downloadQueue.firstElement();
			} else {
				return null;
			}
		}
	}

	public DropboxUploadTask getFirstUpload() {
		synchronized (uploadQueue) {
			if (uploadQueue.size() > 0) {
				System.out.println("上传管理器：获取任务");
				return uploadQueue.firstElement();
			} else {
				return null;
			}
		}
	}

	/**
	 * Closes the stream of every queued task with this id and removes them; the download queue
	 * does not move on here.
	 */
	public void cancelDownload(String taskId) {
		synchronized (downloadQueue) {
			if (downloadingPaths.contains(taskId)) {
				Iterator<DropboxDownloadTask> it = downloadQueue.iterator();
				while (it.hasNext()) {
					DropboxDownloadTask task = it.next();
					if (task.getTaskId().equalsIgnoreCase(taskId)) {
						task.abortDownload();
						it.remove();
					}
				}
				downloadingPaths.remove(taskId);
			}
		}
	}

	public void enqueueUpload(DropboxUploadTask task) {
		synchronized (uploadQueue) {
			if (!tryAddUploadPath(task.getTaskIdString())) {
				uploadQueue.add(task);
				if (uploadQueue.size() == 1) {
					task.execute();
				}
			}
		}
	}

	public DropboxUploadTask startNextUpload() {
		synchronized (uploadQueue) {
			if (uploadQueue.size() > 0) {
				System.out.println("上传管理器：开始任务");
				DropboxUploadTask task = uploadQueue.firstElement();
				task.execute();
				return task;
			} else {
				BroadcastActions.sendBroadcast(
						"action_syvevia_updownload_msg",
						AppState.getInstance().getContext());
				return null;
			}
		}
	}

	/**
	 * A task cancelled with cancel(true) skips onPostExecute, so if the head was cancelled, the
	 * next upload is started here instead.
	 */
	public void cancelUpload(String taskId) {
		synchronized (uploadQueue) {
			if (uploadingPaths.contains(taskId)) {
				boolean headCancelled = uploadQueue.size() > 0
						&& uploadQueue.firstElement().getTaskIdString().equalsIgnoreCase(taskId);
				Iterator<DropboxUploadTask> it = uploadQueue.iterator();
				while (it.hasNext()) {
					DropboxUploadTask task = it.next();
					if (task.getTaskIdString().equalsIgnoreCase(taskId)) {
						task.cancel(true);
						it.remove();
					}
				}
				uploadingPaths.remove(taskId);
				if (headCancelled && uploadQueue.size() > 0) {
					startNextUpload();
				}
			}
		}
	}

	/**
	 * Stops only the head of each queue, the one running task, then empties both queues and their
	 * id sets; the two queues are locked one after the other.
	 */
	public void cancelAll() {
		synchronized (uploadQueue) {
			if (uploadQueue.size() > 0) {
				DropboxUploadTask task = uploadQueue.firstElement();
				task.cancelUpload();
				uploadQueue.clear();
				uploadingPaths.clear();
			}
		}
		synchronized (downloadQueue) {
			if (downloadQueue.size() > 0) {
				DropboxDownloadTask task = downloadQueue.firstElement();
				task.abortDownload();
				downloadQueue.clear();
				downloadingPaths.clear();
			}
		}
	}
}
