/*
 * Keeps one shared updater that holds the chat list's adapter, message list, list view, activities
 * and status text, and changes file-message state in two ways. The update methods store progress
 * in the database through ChatGroupMessageTable where they take a progress value. They then patch
 * the matching in-memory message by id and make the adapter rebind the whole list. The show and
 * refresh methods instead change the view holders of rows now on screen and leave the data alone.
 * The static access methods only forward to the instance methods of the updater passed in. The
 * update methods skip the UI while adapter or messages are null, and the show methods need
 * listView set.
 */
package chat.view;

import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.core.AppState;
import app.chat.ChatGroupMessageList;
import app.upload.DocTask;
import app.upload.UploadTask;
import app.telvivex.db.ChatGroupMessageTable;
import app.chat.adapter.ChatListViewAdapter;
import app.chat.adapter.ChatMessageHolder;
import app.chat.listview.status.MessageStatusUpdater;
import app.util.Logger;

import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.im.ui.chat.nativechat.ChatTalkActivity;

/**
 * Message/file logic for listview
 *
 */
public class ChatFileUpdater {
	/**
	 * Shared instance, created lazily by getInstance and cleared by releaseInstance; the first
	 * getInstance after a release builds a fresh updater whose references are all null.
	 */
	public static ChatFileUpdater  instance = null;
    public ChatListViewAdapter adapter = null;
    public ChatGroupMessageList messages = null;
    public ListView listView = null;
    public ChatListViewActivity listActivity = null;
    public ChatTalkActivity talkActivity = null;
    public TextView statusText = null;
    
	/**
	 * FileProgressHandler receives this updater when the field is initialised, so each updater has
	 * its own handler.
	 */
	public Handler handler = new FileProgressHandler(this);

    public ChatFileUpdater (){
    	
    }
    
    public static ChatListViewActivity getListActivity(ChatFileUpdater updater) {
        return updater.listActivity;
    }

    public static ChatListViewAdapter getAdapter(ChatFileUpdater updater) {
        return updater.adapter;
    }

    public static void accessUpdateFileObjectId(ChatFileUpdater updater, UploadTask uploadManager) {
        updater.updateFileObjectId(uploadManager);
    }

    public static void accessUpdateFileProgress(ChatFileUpdater updater, int progress, DocTask docTask) {
        updater.updateFileProgress(progress, docTask);
    }

    public static void accessUpdateProgressAndDuration(ChatFileUpdater updater, int progress, UploadTask uploadManager) {
        updater.updateProgressAndDuration(progress, uploadManager);
    }

    /**
     * Only drops the static reference; an updater already held elsewhere, with its handler, keeps
     * its references to views and activities.
     */
    public static void releaseInstance() {
        instance = null;
    }

    public static void accessUpdateProgressById(ChatFileUpdater updater, int progress, long messageId) {
        updater.updateProgressById(progress, messageId);
    }

    public static void accessUpdateProgressAndSubPath(ChatFileUpdater updater, int progress, DocTask docTask) {
        updater.updateProgressAndSubPath(progress, docTask);
    }

    public static void accessMarkTalkCanPlay(ChatFileUpdater updater, DocTask docTask) {
        updater.markTalkCanPlay(docTask);
    }

    public void setListActivity(ChatListViewActivity listActivity) {
        this.listActivity = listActivity;
    }
    
    public void setTalkActivity(ChatTalkActivity talkActivity) {
        this.talkActivity = talkActivity;
    }
    
    public void setStatusText(TextView statusText) {
    	this.statusText = statusText;
    }
    
    public void setListView(ListView listView) {
        this.listView = listView;
    }
    
    /**
     * Synchronized so two threads that find instance null at the same moment cannot each create
     * their own updater.
     */
    public static synchronized ChatFileUpdater getInstance() {
    	if(instance ==null) {
    		instance = new ChatFileUpdater();
    	}
    	return instance;
    }

    /**
     * The update displays the file transfer progress of download
     */
    public final void updateFileProgress(final int progress, final DocTask docTask) {
        // The database row is written before the UI check, so progress is stored even when no list
        // screen is attached.
        long messageId = docTask.messageId;
        ChatGroupMessageTable.setLongFieldByMsgId(AppState.getInstance().getContext(), messageId, progress, "fileProgress");
        // This method and updateProgressAndDuration also require listActivity; the other update
        // methods need only adapter and messages.
        if (listActivity != null && adapter != null && messages != null) {
            // Linear search by id that stops at the first match; if no message has the id, memory
            // is unchanged but the adapter still rebinds.
            for (ChatGroupMessage cgmTemp : messages) {
                if (cgmTemp.id == messageId) {
                    // Logged before the assignment, so the line shows the old progress, not the
                    // new one.
                    Logger.info("FileProgressHandler", "id = " + messageId + " cgmTemp.fileProgress = " + cgmTemp.fileProgress
                            + " cgmTemp.fileTimeduaration = " + cgmTemp.fileTimeDuration);
                    cgmTemp.fileProgress = progress;
                    break;
                }
            }
            // Handing the same list back and notifying makes every visible row redraw from the
            // patched message.
            adapter.setMessages(messages);
            adapter.notifyDataSetChanged();
        }
        return;
    }
    
    /**
     * The update displays the file transfer progress of upload
     */
    public final void updateProgressAndDuration(final int progress, final UploadTask uploadManager) {
    	long messageId = uploadManager.messageId;
        ChatGroupMessageTable.setLongFieldByMsgId(AppState.getInstance().getContext(), messageId, progress, "fileProgress");
        if (listActivity != null && adapter != null && messages != null) {
            for (ChatGroupMessage cgmTemp : messages) {
                if (cgmTemp.id == messageId) {
                	cgmTemp.fileProgress = progress;
                    // The upload timestamp goes into fileTimeDuration, which refreshFileVisibility
                    // reads: any non-zero value shows the seek bar and hides the duration text.
                    cgmTemp.fileTimeDuration = uploadManager.timestamp;
                    break;
                }
            }
            adapter.setMessages(messages);
            adapter.notifyDataSetChanged();
        }
        return;
    }

    /**
     * Refresh the visibility of the progress bar and the duration text
     * @param uploadManager
     */
    public void refreshFileVisibility(UploadTask uploadManager, int position) {
        // getChildAt counts from the first visible row, so the loop covers indexes 0 to end -
        // start inclusive; with rows 10 to 14 on screen it visits children 0 to 4.
        int start = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition();
        for (int i = 0; i <= end - start; i++) {
            View v = listView.getChildAt(i);
            if (v != null) {
                // Rows are matched through tags: the row view carries its ChatMessageHolder and
                // the holder's menuLayout carries the bound message, so the adapter must set both.
                ChatMessageHolder holder = (ChatMessageHolder) v.getTag();
                if (holder != null) {
                    ChatGroupMessage msg = (ChatGroupMessage) holder.menuLayout.getTag();
                    if (msg.id == uploadManager.messageId) {
                        if (msg.fileTimeDuration != 0) {
                            holder.progressSeekBar.setVisibility(View.VISIBLE);
                            holder.durationText.setVisibility(View.GONE);
                        } else {
                            // A zero fileTimeDuration gives the reverse layout: seek bar gone,
                            // duration text shown.
                            holder.progressSeekBar.setVisibility(View.GONE);
                            holder.durationText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * The update displays the fileObjectID of messages
     */
    public final void updateFileObjectId(final UploadTask uploadManager) {
        long messageId = uploadManager.messageId;
        // Only memory changes here; the object id is not written to the database, and listActivity
        // is not required.
        if (adapter != null && messages != null) {
            for (ChatGroupMessage cgmTemp : messages) {
                if (cgmTemp.id == messageId) {
                	
                    cgmTemp.fileObjectId = uploadManager.objectId;
                    break;
                }
            }
            adapter.setMessages(messages);
            adapter.notifyDataSetChanged();
        }
        return;
    }
    
    /**
     * Sets talkCanPlay to 1 on the matching in-memory message only; nothing is stored in the
     * database.
     */
    public final void markTalkCanPlay(DocTask docTask) {
        if (adapter != null && messages != null) {
            for (ChatGroupMessage cgmTemp : messages) {
                if (cgmTemp.id == docTask.messageId) {
                    cgmTemp.talkCanPlay = 1;
                    break;
                }
            }
            adapter.setMessages(messages);
            adapter.notifyDataSetChanged();
        }
        return;
    }

    /**
     * The update displays the file progress and the local sub path of a download
     */
    public final void updateProgressAndSubPath(final int progress, final DocTask docTask) {
        long messageId = docTask.messageId;
        ChatGroupMessageTable.setLongFieldByMsgId(AppState.getInstance().getContext(), messageId, progress, "fileProgress");
        if (adapter != null && messages != null) {
            for (ChatGroupMessage cgmTemp : messages) {
                if (cgmTemp.id == messageId) {
                    cgmTemp.fileProgress = progress;
                    // The row gets the task's local sub path in the same pass as the progress, so
                    // one rebind shows both.
                    cgmTemp.subPath = docTask.subPath;
                    break;
                }
            }
            adapter.setMessages(messages);
            adapter.notifyDataSetChanged();
        }
        return;
    }

    /**
     * Persists and patches only fileProgress, keyed by a bare message id instead of a task.
     */
    public final void updateProgressById(final int progress, final long messageId) {
        ChatGroupMessageTable.setLongFieldByMsgId(AppState.getInstance().getContext(), messageId, progress, "fileProgress");
        if (adapter != null && messages != null) {
            for (ChatGroupMessage cgmTemp : messages) {
                if (cgmTemp.id == messageId) {
                    cgmTemp.fileProgress = progress;
                    break;
                }
            }
            adapter.setMessages(messages);
            adapter.notifyDataSetChanged();
        }
        return;
    }

    /**
     * Display the file progress is in the list is visible, it can be used in many cases
     * @param uploadManager
     */
    public void showFileProgress(UploadTask uploadManager, final int progress) {
        // Touches only rows on screen; a message scrolled out of view gets nothing here and shows
        // its state only when the adapter next binds it.
        int start = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition();
        for (int i = 0; i <= end - start; i++) {
            View v = listView.getChildAt(i);
            if (v != null) {
                ChatMessageHolder holder = (ChatMessageHolder) v.getTag();
                if(holder !=null)
                {
	                ChatGroupMessage cgmTemp = (ChatGroupMessage) holder.menuLayout.getTag();
	                if (cgmTemp.id == uploadManager.messageId) {
	                    int type = cgmTemp.messageType;
	                    // Rows of message type 4 are left untouched.
	                    if(type != 4) {
		                    // The action button is refreshed only once an adapter is set;
		                    // listActivity is passed as is and may be null.
		                    if (adapter != null)
		                        MessageStatusUpdater.showActionButton(type, holder, listActivity);
		                    holder.forwardProgress.setVisibility(View.VISIBLE);
		                    // A progress of 0 shows the bar but keeps whatever value it had.
		                    if (progress != 0) {
		                        holder.forwardProgress.setProgress(progress);
		                    }
		                    // Type 5 rows also show the media bottom layout and the location icon
		                    // and hide sendProgress.
		                    if(5 == cgmTemp.messageType){
		                    	holder.mediaBottomLayout.setVisibility(View.VISIBLE);
		                    	holder.sendProgress.setVisibility(View.GONE);
		                    	holder.locationIcon.setVisibility(View.VISIBLE);
		                    }
	                    }
	                }
                }
            }
        }
        return;
    }
    
    public void showStatusText(String text) {
        if (listActivity == null) {
            return;
        }
        // Past the early return, listView is dereferenced without a check, so it must have been
        // set together with listActivity.
        int start = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition();
        for (int i = 0; i <= end - start; i++) {
            View v = listView.getChildAt(i);
            if (v != null) {
                ChatMessageHolder holder = (ChatMessageHolder) v.getTag();
                if (holder != null) {
                    ChatGroupMessage msg = (ChatGroupMessage) holder.menuLayout.getTag();
                    // Needs listActivity and its currentMessageRef to be non-null. Only the selected
                    // message's row gets the text.
                    if (msg.id == listActivity.currentMessageRef.getValue()) {
                        // Other rows' labels are not reset, so text written for an earlier
                        // selection stays on its row.
                        holder.systemTimeText.setVisibility(View.VISIBLE);
                        holder.systemTimeText.setText(text);
                    }
                }
            }
        }
        return;
    }

    /**
     * Display the progress of a file message in the visible part of the list
     */
    public void showProgressById(long messageId, int progress) {
        int start = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition();
        for (int i = 0; i <= end - start; i++) {
            View v = listView.getChildAt(i);
            if (v != null) {
                ChatMessageHolder holder = (ChatMessageHolder) v.getTag();
                if (holder != null) {
                    ChatGroupMessage msg = (ChatGroupMessage) holder.menuLayout.getTag();
                    // A row without a bound message is skipped here, which the other visible-row
                    // loops do not do.
                    if (msg != null && msg.id == messageId) {
                        int type = msg.messageType;
                        // Only types 2, 3, 5 and 61 get the bar; for them the time label is hidden
                        // and the progress is applied even when it is 0.
                        if (type == 2 || type == 5 || 61 == type || type == 3) {
                            holder.timeLabel.setVisibility(View.GONE);
                            holder.forwardProgress.setVisibility(View.VISIBLE);
                            holder.forwardProgress.setProgress(progress);
                        }
                    }
                }
            }
        }
    }

    public void setAdapter(ChatListViewAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * adapter and messages must both be set before the update methods touch the list; with either
     * one missing they still write the database where they do, but skip the UI.
     */
    public void setMessages(ChatGroupMessageList messages) {
        this.messages = messages;
    }
}
