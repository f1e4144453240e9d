package ws.cysano.im.ui.chat.nativechat;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Date;
import java.util.HashSet;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import app.telvivex.db.ChatGroupDao;
import app.telvivex.db.ChatGroupMessageTable;
import app.telvivex.db.ChatSettingDao;
import app.broadcast.MessageListener;
import app.core.AppState;
import app.chat.ChatGroupMessageList;
import k.a.a.h.u.player.VoicePlayer;
import app.model.net.AppPaths;
import app.profile.UserProfile;
import app.model.send.MessageSender;
import app.group.session.ChatGroupList;
import app.group.session.FriendManager;
import app.countrycode.RangeRecord;
import app.upload.UploadManager;
import app.chat.adapter.ChatListViewAdapter;
import chat.view.CallTimer;
import chat.view.ChatFileUpdater;
import app.ui.chat.item.ChatItem;
import k.a.a.l.e.stretch.ChatRecordPanel;
import app.chat.listener.ChatListDialogListener;
import app.chat.listener.ChatListHandler;
import app.chat.listener.ChatListRefreshTask2;
import app.chat.listener.ChatListUpdateTask;
import app.chat.listener.ChatMessageDeleteListener;
import app.chat.listener.ChatOptionsListener;
import app.chat.listener.ClipboardOptionsListener;
import app.chat.listener.ConfirmDeleteDialogClick;
import app.chat.listener.DeleteMessageDialogClick;
import app.chat.listener.GroupMemberDialogListener;
import app.chat.listener.MapSnapshotLoader;
import app.chat.listener.MessageActionListener;
import app.chat.listener.MessageOptionsDialogClick;
import app.chat.listener.MessageRemoveListener;
import app.chat.listener.TextMessageDialogClick;
import app.chat.listener.TextOrDeleteDialogClick;
import app.ui.chat.lock.AppLockController;
import app.chat.emoticon.ChatBackgroundLoader;
import app.chat.emoticon.InputSaveListener;
import app.chat.emoticon.TextLayoutUtil;
import app.briveto.lookup.NumberLookupThread;
import app.chat.voice.AudioRouteManager;
import app.chat.voice.VoicePlaybackState;
import app.chat.voice.VoiceTooShortPopup;
import app.util.FileUtils;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Session.ISessionCallback;
import ws.cysano.im.JucoreAdp.Types.DataStructs.Callplan;
import ws.cysano.im.JucoreAdp.WalkieTalkie.IWalkieTalkieInstance;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.service.CMCoreService;
import ws.cysano.im.ui.KexinApp;
import ws.cysano.im.ui.chat.broadcast.ChatListViewActivityBroadcastReceiver;
import ws.cysano.im.ui.chat.view.ChatEditText;
import ws.cysano.im.ui.chat.view.ChatListViewRelativelayout;
import ws.cysano.im.ui.chat.view.listview.XListView;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.ChatBottomBtnRelativelayout;
import ws.cysano.im.ui.view.ClickRightMenuRelativelayout;
import ws.cysano.sentry.R;

/**
 * 聊天主界面 显示聊天消息，发消息
 */
public class ChatListViewActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
		AdapterView.OnItemClickListener, GestureDetector.OnGestureListener, XListView.IXListViewListener, MessageListener {

    public static final String TAG;

    /**
     * onPause deletes each id in this set from the message table and then replaces it with a new
     * empty set, so it must be non-null by the first onPause.
     */
    public static HashSet<Long> pendingChatIds;

	public ChatListViewRelativelayout chatListContainer;
	public String[] lockLabels;
	public GestureDetector gestureDetector;
    public XListView listView;
	public ChatListViewAdapter adapter;
	public ScaleGestureDetector scaleDetector;

    //对话框
	public AlertDialog dialog;
	public ChatBottomBtnRelativelayout bottomBarRight;
	public RelativeLayout panelLayout;
	public RelativeLayout overlayLayout;
	public LinearLayout bottomLayoutTop;
	public RelativeLayout bottomLayout3;
	public RelativeLayout contentLayout2;
	public LinearLayout bottomLayout2;
	public RelativeLayout balanceWarningLayout;

	public RelativeLayout emojiLayout;
	public RelativeLayout clipLayout;
	public RelativeLayout chatTopLayout;//聊天的根布局

	public RelativeLayout friendInfoFrame;//聊天好友版面
	public TextView chatFriendNameText;//竖版的聊天好友版面
	public TextView chatStateView;
	public TextView chatFriendNameTextLand;//横版的聊天好友版面
	
	public RelativeLayout centerLayout;
	
	public ChatEditText inputEditText;//输入框

    public Button sendButton;
    public Button sendButton2;
    public Button cameraButton;
    public Button actionButton;

	public InputSaveListener callListener = new InputSaveListener(this);

	public PhoneBean phoneBean;
	public Callplan callPlan;
	public RangeRecord chatBackground;

	public int chatMode;
    public long chatGroupIdBase;
    public int chatGroupId;

    public TextView nameTextView;
    public ImageView avatarImage;

	public ClickRightMenuRelativelayout rightMenuLayout;

    public CallTimer chatHelper;
	public MapSnapshotLoader attachHelper = null;
	public VoiceTooShortPopup chatMessageManager;
	public UploadManager audioPlayer = new UploadManager();
	public TextView bottomStatusText;
	public Intent serviceIntent;

    public UserProfile callChecker;
    public boolean canSend = true;
    public VoicePlayer chatAdapter2 = null;
	
	public long groupId3;
	public long groupOwnerId;

	public int accountType;
	public String lockContent;
    public int lastLockTime;//锁的时间
	public int lastLockLevel;//锁的级别

	public boolean isEditMode;

	public NumberLookupThread chatGroupSyncTask;
	public boolean isFirstFocus = true;

	public String fromActivity;

	public Jucore jucore;
    public IWalkieTalkieInstance walkieTalkie;
    public Intent pendingIntent;
    public AppState account;

	public Handler uiHandler = new ChatListHandler(this);
	public ISessionCallback sessionCallback;

    public KexinApp app4;

	public Timer refreshTimer;

    public boolean isMenuOpen = false;
    public ChatListViewActivityBroadcastReceiver broadcastReceiver;

    public CMCoreService.CoreBinder coreService;
    public ChatItem currentItem;

    //数据
    public String sessionId;
    public String videoId;
    public ChatGroupMessageList messageList;
    public String keyword;
    public String displayName = "";

    public String filePath2;
    public int pageSize2 = 10;
    public ChatFileUpdater callbackHandler;
    public String clipImgRemotePath;

    public View anchorView = null;
    public Runnable delayedTask = new ChatListRefreshTask2(this);
    public boolean isMultiSelect = false;
    public boolean isForwarding = false;

    public boolean isDestroyed = false;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
        // This log reads listView before super runs, so the list must already exist when the
        // configuration changes.
        Log.i(TAG, "onConfigurationChanged start time = " + (new Date()).getTime() + " chatListView.getLastVisiblePosition()=" + listView.getLastVisiblePosition());
		super.onConfigurationChanged(newConfig);
		// bgOffsetY holds the orientation constant. updateTitleText compares it with
		// ORIENTATION_PORTRAIT to choose the portrait or landscape name view, so it is set before
		// the views are rebuilt.
		ChatBackgroundLoader.bgOffsetY = this.getResources().getConfiguration().orientation;

		ChatRecordPanel.adjustLayout(friendInfoFrame, centerLayout, chatTopLayout, this);

		initChatSession();
		
		updateChatterCount();
		resetViews();

		//输入面板绘制
	    setupLayout(bottomLayout3);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat_native);
		// Set before adjustLayout and the other layout steps so they see the current orientation.
		ChatBackgroundLoader.bgOffsetY = this.getResources().getConfiguration().orientation;

        //转化音频输出方式
		AudioRouteManager.updateHeadsetState(this);

        //初始化控件
        initChatViews();
		
		readIntentExtras();
		// readIntentExtras may finish the activity. Returning here keeps the background and layout
		// from being loaded for a screen that is closing.
		if(isFinishing()) {
			return;
		}
		loadBackground();
		
		ChatRecordPanel.adjustLayout(friendInfoFrame, centerLayout, chatTopLayout, this);
		
		//设置聊天输入框左右两方的背景图
		TextLayoutUtil.setInputBackground(this);

		if(9 == chatMode){
			  AppLockController.reset();
		   }

		// The audio state saved here is restored in onPause.
		AudioRouteManager.saveAudioState(this);

	}

    /**
     * @param id Dialog id
     * @param bundle Bundle
     * @return Dialog instance
     */
    @Override
    public Dialog onCreateDialog(final int id, Bundle bundle) {
        // getLong gives 0 when "msgId" is absent. The bundle itself must not be null, because
        // every dialog id reads from it.
        Long msgId = bundle.getLong("msgId");//聊天记录 Message 在数据库的Id
        String msg = bundle.getString("msg");//聊天记录 Message 的文本
        final ChatGroupMessage chatGroupMessage = (ChatGroupMessage) bundle.getSerializable("cgm");
        // Each case builds and shows its dialog right away and keeps it in the dialog field;
        // nothing built here is returned.
        switch (id) {

            //位置对话框
            case 3: {
                final LayoutInflater factory = LayoutInflater.from(this);
                final View textEntryView = factory.inflate(R.layout.chat_location_dialog, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(R.string.chat_clip_location);
                        builder.setView(textEntryView);
                        builder.setPositiveButton(R.string.ok,new ChatListDialogListener(this));
                        builder.setNegativeButton(R.string.cancel, null);
                        builder.create();
                        dialog=builder.show();
                break;
            }

            case 4:

                dialog = new AlertDialog.Builder(this)
                        .setItems(R.array.chat_copy_delete, new TextOrDeleteDialogClick(this, msg, chatGroupMessage))
                        .show();
                break;

            case 5:
                this.dialog = new AlertDialog.Builder(this)
                        .setItems(R.array.chat_copy_reclaim_delete, new ClipboardOptionsListener(this, msg, msgId, chatGroupMessage))
                        .show();
                break;
            case 6: {
                AlertDialog.Builder a2 = new AlertDialog.Builder(this)
                        .setItems(R.array.chat_delete, new DeleteMessageDialogClick(this, chatGroupMessage ));
                a2.create();
                dialog = a2.show();
                break;
            }

            case 7:
                this.dialog = new AlertDialog.Builder(this).setItems(R.array.chat_delete, new ConfirmDeleteDialogClick(this, chatGroupMessage)).show();
                break;
            case 8:
                this.dialog =  new AlertDialog.Builder(this).setItems(R.array.chat_reclaim_delete, new MessageRemoveListener(this, msgId,chatGroupMessage)).show();
                break;

            case 9: {
                AlertDialog.Builder a22 = new AlertDialog.Builder(this).setItems(R.array.chat_copy_delete, new TextMessageDialogClick(this, msg, chatGroupMessage));
                a22.create();
                dialog = a22.show();
                break;
            }
            case 10: {
                AlertDialog.Builder a6 = new AlertDialog.Builder (this).setItems(R.array.chat_delete_request_save, new MessageOptionsDialogClick(this, chatGroupMessage));
                    a6.create();
                    this.dialog = a6.show();
                    break;
            }
            case 11: {
                AlertDialog.Builder a8 = new AlertDialog.Builder(this)
                        .setItems(R.array.chat_delete_save, new ChatMessageDeleteListener(this, chatGroupMessage));
                a8.create();
                dialog = a8.show();
                break;
            }
            case 12:
                this.dialog = new AlertDialog.Builder(this)
                        .setItems(R.array.chat_delete_save, new MessageActionListener(this, chatGroupMessage))
                        .show();
                break;
            case 13:
                    this.dialog = new AlertDialog.Builder(this)
                            .setItems(R.array.chat_save_reclaim_delete, new GroupMemberDialogListener(this, chatGroupMessage, msgId))
                            .show();
                    break;
            case 14:

                this.dialog = new AlertDialog.Builder(this)
                        .setItems(R.array.chat_copy_reclaim_delete_edit, new ChatOptionsListener(this, msg, msgId, chatGroupMessage))
                        .show();
                break;

            default:
                break;
        }
        // Every dialog shown from this method closes when the user touches outside it.
        if (dialog != null) {

            dialog.setCanceledOnTouchOutside(true);
        }
        return super.onCreateDialog(id, bundle);
    }

	@Override
	public void onDestroy() {
		super.onDestroy();

		//退出 发送最后 已经读的 回执
		sendPendingReadReceipts();
		 chatListContainer.setChatListViewActivity(null);
        //释放控件
		releaseViews();

		if (sessionCallback != null) {
			// The handler registered in onStart is detached so session events are no longer posted
			// to this finished activity.
			sessionCallback.clearHandler();
		}

        releaseResources();
		
		if(chatHelper != null){
			chatHelper.stop();
		}
		MessageSender.release();
		if(chatAdapter2 != null){
			chatAdapter2.release();
			chatAdapter2 = null;
		}
	}

	 // 手势
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        // In mode 10, swipes do nothing unless sending is allowed and both phoneBean and callPlan
        // are set.
        if (10 == chatMode) {
            if (canSend && phoneBean != null && callPlan != null) {
                // do nothing...
            } else {
                return false;
            }
        }

        // Any non-empty fromActivity turns off swipe navigation.
        if ((this.fromActivity != null) && ("".equals(this.fromActivity) == false)) {
            return false;
        }

        // GestureDetector can deliver a null first event, so both events are checked.
        if (e1 == null || e2 == null) {
            return false;
        }

        // The same 60 px threshold applies to horizontal travel, to the largest vertical drift
        // allowed, and to horizontal speed. For example, moving from x=300 to x=200 with 20 px of
        // vertical drift at 500 px/s is a left swipe and opens the menu.
        float minDistance = 60;
        float y = Math.abs(e1.getY() - e2.getY());

        // 如果速度小于某个数值就不滑动了
        if ((e1.getX() - e2.getX()) > minDistance && y < minDistance &&
                Math.abs(velocityX) > minDistance) {
            if (isMenuOpen == false) {
                toggleSlideMenu();
            }

        } else if ((e2.getX() - e1.getX()) > minDistance && y < minDistance &&
                Math.abs(velocityX) > minDistance) {
            if (isMenuOpen) {
                toggleSlideMenu();
            } else {
                finish();
            }
        }
        // Always returns false so the touch is not consumed.
        return false;
    }

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int which, long arg3) {
		scheduleDelayedAction();
        // which must be a valid index into lockLabels. It is read before the switch, so an index
        // that is too large throws before any lock time is set.
        this.lockContent = lockLabels[which];
        hideLockPopup();
        // The level is set to 1 for every choice. An index outside 0..8 keeps the previous
        // lastLockTime.
        lastLockLevel = 1;
        avatarImage.setImageResource(R.drawable.chat_lock_yellow_btn);
        switch (which) {
            case 0:
                lastLockTime = 5;
                break;
            case 1:
                lastLockTime = 15;
                break;
            case 2:
                lastLockTime = 30;
                break;
            case 3:
                lastLockTime = 60;
                break;
            case 4:
                lastLockTime = 180;
                break;
            case 5:
                lastLockTime = 720;
                break;
            case 6:
                lastLockTime = 1440;
                break;
            case 7:
                lastLockTime = 10080;
                break;
            case 8:
                lastLockTime = 43200;
                break;
            default:
                break;
        }
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed; confirmExitOrDelete decides whether the screen closes.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            confirmExitOrDelete();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Menu toggles the slide menu on key release and still passes the key to super.
        if(keyCode == KeyEvent.KEYCODE_MENU){
            toggleSlideMenu();

        }
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		hideKeyboard(this, inputEditText);
		//停止获取位置
		if (attachHelper != null) {
            attachHelper.stopLocating();
        }
		
	  	if(jucore != null) {
		   jucore.unRegistInstCallback();
	    }
	  //保存草稿
	  if(callListener != null){
			// The draft and lock setting are saved under the current accountType and chatGroupId
			// on every pause.
			callListener.saveInput(accountType, chatGroupId);
		}
		ChatGroupDao.saveLockSetting(this, chatGroupId, lastLockLevel, lastLockTime);
		 
		for (Long msgTd : pendingChatIds)
        {
				ChatGroupMessageTable.deleteMessageNotForCloud(msgTd, this);
        }
		// A new set is assigned only after the loop, so the set being iterated is never modified
		// during the loop.
		pendingChatIds = new HashSet<>();
            ChatGroupMessageTable.deleteCancelledMessages(chatGroupId, this);
		
		ChatGroupMessageTable.deleteRecalledMessages(chatGroupId);

        AudioRouteManager.restoreAudioState(this);

        // Turned back on in onResume.
        VoicePlaybackState.proximityEnabled = false;
	}

    @Override
	public void onRefresh() {
		// isMultiSelect blocks repeated pull-to-refresh. It is set before the update task is
		// posted 200 ms later, and it stays set until something resets it.
		if(isMultiSelect){
			return;
		}
		if(uiHandler!=null) {
			isMultiSelect = true;
			uiHandler.postDelayed(new ChatListUpdateTask(this),200);
	} 
	}
	
	@Override
	public void onRestart() {
		super.onRestart();

		FriendManager friendManager = account.getFriends();
		ChatGroupList circleGroupList = account.getFriendRelations();
		
		// When chatGroupIdBase equals groupOwnerId, the chat closes if its friend (mode 0) or
		// circle (modes 1 and 3) for groupId3 no longer exists. Other modes skip this check.
		if (chatGroupIdBase == groupOwnerId) { 
			if (0 == chatMode) {
				if (friendManager.findFriend(groupId3) == null) {
					finish();
					return;
				}
			} else if ((1 == chatMode) || (3 == chatMode)) {
				if (circleGroupList.findByCircleId(groupId3) == null) {
					finish();
					return;
				}
			}
		}
        notifyChatOpened();

        if (uiHandler != null) {  
            // Messages are reloaded only when callbackHandler is set.
            if (callbackHandler != null) {
                loadMessages(pageSize2, true);
                ChatListViewActivity.this.pruneStaleMessages();
                onPauseHook();
                callbackHandler.markTalkCanPlay(messageList);
                startBackgroundLoad();
                openChatSettings();

                refreshNoticeVisibility();
            }
        }

        // Mode 10 switches audio back to the speaker each time the screen returns.
        if (10 == chatMode) {
            AudioRouteManager.enableSpeaker(this);
        }
		
	}

	@Override
	public void onResume() {
        super.onResume();
        loadChatGroup();
        applyModeVisibility();
        // For a deactivated account, the menu, avatar and send button stop responding and the
        // balance warning is hidden.
        if (callChecker.getDeactivated(this)) {
            ChatRecordPanel.setMenuEnabled(rightMenuLayout, actionButton, false);
            avatarImage.setClickable(false);
            sendButton.setClickable(false);
            if (balanceWarningLayout != null) {
                balanceWarningLayout.setVisibility(View.GONE);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        clearPendingState();
        VoicePlaybackState.proximityEnabled = true;
    }

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
        // anchorView is the view that received the last touch, set in onTouch. A tap on the right
        // menu always toggles it. A tap on the list only closes a menu that is open.
        if (anchorView != null) {
            if (anchorView == rightMenuLayout) {
              if (isMenuOpen) {
                    toggleSlideMenu();
                } else {
                    toggleSlideMenu();
                }
            } else if (anchorView == listView) {
                if (isMenuOpen == true) {
                    toggleSlideMenu();
                }
            }
        }
        return false;

    }

	@Override
	public void onStart() {
        super.onStart();

        sessionCallback = Jucore.getInstance().getSessionCallback();

        // Without a session callback the chat cannot run, so the activity finishes before anything
        // is registered.
        if (sessionCallback == null) {
            finish();
            return;
        }

        sessionCallback.registHandler(uiHandler);

        // A new receiver is made on each start. onStop unregisters it and clears the field.
        broadcastReceiver = new ChatListViewActivityBroadcastReceiver(this);
        broadcastReceiver.register();

        registerCallback();
        startCoreService();

        bindCallService();

        // Runs after 60 s. onStop removes it so it never fires while the screen is stopped.
        uiHandler.postDelayed(delayedTask, 60000L);
        
        //非第一次
        if (!isFirstFocus) {  
        	updateChatterCount();
        	chatBackground = ChatSettingDao.loadChatSetting(this, accountType);
        }
    }
	
	@Override
	public void onStop() {
		super.onStop();
		unbindChatService();
		
        if (coreService != null) {
            coreService.setProgressListener(null);
        }

        if (uiHandler != null) {
			uiHandler.removeCallbacks(delayedTask);
        }

        if(chatGroupSyncTask != null){
			chatGroupSyncTask.quit();
			chatGroupSyncTask = null;
		}
		
        if (broadcastReceiver != null) {
        	try {
        		unregisterReceiver(broadcastReceiver);
                broadcastReceiver = null;
        	} catch (IllegalArgumentException ignore) {
        		
        	}
        }
        
        // Leaving while forwarding from select mode clears the selection, exits select mode and
        // posts messages 2 and 8, so the list is back in normal mode on return.
        if (adapter != null && adapter.isSelectMode()) {
       	  if(isForwarding) { 
       	  		if (listView != null) {
       	  			listView.setOnItemClickListener(null);
       	  		}
       	  		adapter.setAllSelected(false);
       	  		adapter.setSelectMode(false);
       	  		adapter.notifyDataSetChanged();
	  		  	if (uiHandler != null) {  
	  			Message message = uiHandler.obtainMessage();
	  			message.what = 2;
	  			uiHandler.sendMessage(message); 
	  			
	  			Message message4 = new Message();
	  			message4.what = 8;
	  			uiHandler.sendMessage(message4);
	  		  	}
	  		  adapter.setSelectedMessages(new ConcurrentHashMap<Long, ChatGroupMessage>());
			  
       	  }
	  }
        stopVoiceRecording();
		
		if(10 == chatMode){
			FileUtils.delete(new File(AppPaths.MISSING_VOICE_ERROR));
		}

		// cancel does not clear the field. Because of that, the check below calls cancelRecording
		// whenever a timer was ever created, unless isDestroyed is set.
		if(refreshTimer != null) {
			refreshTimer.cancel();
		}
		 
		if(!isDestroyed) {
			if(refreshTimer != null) {
				cancelRecording();
			}
		}
	}
	
	//屏幕的点击事件
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any touch while a timer exists cancels the recording first.
		if(refreshTimer != null) {
			cancelRecording();
		}
		 
		// Touches on sendButton2 never reach the gesture detectors.
		if(v == sendButton2) {
			return false;
		 }
		if (v == chatTopLayout) {
			// A touch down on the chat root hides the keyboard and resets the input panel. It
			// returns without gesture detection.
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				 	hideKeyboard(this, inputEditText);		
				 	setupLayout(bottomLayout3);
				 	return false;
			}
			
		} else if (v == listView && event.getAction() == MotionEvent.ACTION_DOWN) {
				Rect rect = new Rect();
				bottomLayout3.getGlobalVisibleRect(rect);
				 // The panel closes only if the touch is more than space_10 above the panel's top.
				 // For example, with the top at 1500 px and space_10 at 20 px, a touch at y=1450
				 // closes it and a touch at y=1490 does not.
				 if(rect.top - event.getRawY()  > 
				 getResources().getDimensionPixelSize(R.dimen.space_10)){
					//输入面板消失
					hideKeyboard(this, inputEditText);
					setupLayout(bottomLayout3);
					  
				}
		}	
		 // Recorded before the detectors run, so onFling and onSingleTapUp see the touched view.
		 anchorView = v;
	 
		 scaleDetector.onTouchEvent(event);
		 return gestureDetector.onTouchEvent(event);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        
        // initViews runs once, on the first window focus, after layout has happened.
        if(uiHandler!=null && isFirstFocus){
        	isFirstFocus=false;
        	//第一次访问
            initViews();

        }
    }

	public final void clearInputDrawables() {
		inputEditText
		.setCompoundDrawables(null, null, null, null);
	inputEditText.setDrawableClickListener(null);

	}

	public final void updateTitleText() {
		if( adapter!=null &&  adapter.isSelectMode()){
			updateTopBarLayout(false);
		}

		if (ChatBackgroundLoader.bgOffsetY == Configuration.ORIENTATION_PORTRAIT) {
			chatFriendNameText.setText(displayName);
		} else {
			chatFriendNameTextLand.setText(displayName);
		}
		
		// Modes 9 and 10 also filter the adapter by the display name.
		if ((9 == chatMode)  || (10 == chatMode)) {
        	  if(adapter != null){
	 	    	 adapter.setFilterText(displayName);
	 	  	  }
        }
    }  

}
