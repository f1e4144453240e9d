/*
 * Shows and edits the per-chat message settings screen: font size, chat background, sending
 * original photos, synchronized deletion and a row of members. onCreate binds the views, reads the
 * intent to find the chat group and its stored flags, and then hides rows according to groupType.
 * The views must therefore be bound before the flags are applied to the checkboxes. onResume
 * redraws the font size label and, for every groupType except 3, the member row. A background
 * chosen in ChatBgSetActivity comes back through onActivityResult, may be stored per chat type and
 * is passed on as this activity's result.
 */
package ws.cysano.im.ui.chat.nativechat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

import app.telvivex.db.ChatGroupDao;
import app.telvivex.db.ChatSettingDao;
import app.telvivex.db.CircleMemberDao;
import app.telvivex.db.ContactUtils;
import app.telvivex.db.FriendDbHelper;
import app.telvivex.db.GroupManager;
import app.core.AppState;
import app.group.ContactInfo;
import app.group.GroupRequestInfo;
import app.profile.UserProfile;
import app.core.im.model.setting.ChatSetting;
import app.chat.listener.ForwardToFriendClickListener;
import app.chat.listener.MessageSettingsCheckListener;
import app.util.BitmapUtils;
import app.util.DateTextUtil;
import app.util.FriendPhotoLoader;
import app.util.Logger;

import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.ui.others.ChatBgSetActivity;
import ws.cysano.im.ui.others.ChatFontSizeActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.CMCheckBox;
import ws.cysano.sentry.R;

public class MessageSettingsActivity extends BaseActivity implements View.OnClickListener {
    public RelativeLayout fontSizeLayout;
    public RelativeLayout backgroundLayout;
    public View backButton;
    public TextView fontSizeText;
    public RelativeLayout syncDeleteLayout;
    public TextView syncDeleteTip;
    public TextView originalPicTip;
    public RelativeLayout originalPicLayout;
    public RelativeLayout addMemberLayout;
    public CMCheckBox originalPicCheckBox;
    public CMCheckBox syncDeleteCheckBox;
    public TableRow contactRow;

    /**
     * Selects storage and layout; 0, 3 and 10 pick where the background is kept, and -1 means the
     * intent carried no type.
     */
    public int groupType;
    public ArrayList<ContactInfo> members;
    /**
     * When true, the chat is identified by the single id parsed from the intent. Otherwise idArray
     * holds the member ids as Long values and id stays 0.
     */
    public boolean senderPart;
    public Object[] idArray;
    public long id;
    public FriendPhotoLoader avatarLoader;
    /**
     * Starts empty, so loadBackgroundPath falls through to the global setting when no per-chat
     * branch assigns it.
     */
    public String backgroundPath = "";
    public int chatGroupId;
    public long chatGroupOwnerId;
    public long selfId;
    public long groupId;
    public ChatGroup chatGroup;
    /**
     * Flags copied from the chat group. As setOriginalPicChecked and setSyncDeleteChecked read
     * them, 1 means on and any other value means off.
     */
    public int sendOriginalPhoto;
    public int synchronizedDelete;

    /**
     * These static accessors and setters expose the activity's fields and checkbox updates to code
     * that only holds an activity reference.
     */
    public static boolean isSenderPart(MessageSettingsActivity activity) {
        return activity.senderPart;
    }

    public static int getGroupType(MessageSettingsActivity activity) {
        return activity.groupType;
    }

    public static long getId(MessageSettingsActivity activity) {
        return activity.id;
    }

    public static int getSynchronizedDelete(MessageSettingsActivity activity) {
        return activity.synchronizedDelete;
    }

    public static ChatGroup getChatGroup(MessageSettingsActivity activity) {
        return activity.chatGroup;
    }

    public static int getSendOriginalPhoto(MessageSettingsActivity activity) {
        return activity.sendOriginalPhoto;
    }

    /**
     * Returns the value it stored, so a caller can assign and use it in one expression.
     */
    public static int setSynchronizedDelete(MessageSettingsActivity activity, int synchronizedDelete) {
        activity.synchronizedDelete = synchronizedDelete;
        return synchronizedDelete;
    }

    public static void applySyncDeleteChecked(MessageSettingsActivity activity, int synchronizedDelete) {
        activity.setSyncDeleteChecked(synchronizedDelete);
    }

    public static int setSendOriginalPhoto(MessageSettingsActivity activity, int sendOriginalPhoto) {
        activity.sendOriginalPhoto = sendOriginalPhoto;
        return sendOriginalPhoto;
    }

    public static void applyOriginalPicChecked(MessageSettingsActivity activity, int sendOriginalPhoto) {
        activity.setOriginalPicChecked(sendOriginalPhoto);
    }

    /**
     * Request code 1 matches the background picker started in onClick. The chosen path is
     * persisted per groupType only when groupId is nonzero and the type is known; otherwise, or
     * for a type such as 2 that has no branch, it is kept only in memory. Whenever data arrives,
     * the path is remembered and forwarded as this activity's result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && Activity.RESULT_OK == resultCode) {
            if (data != null) {
                String bgPath = data.getStringExtra("bgPath");
                if (0 != groupId && -1 != groupType) {
                    if (0 == groupType) {
                        FriendDbHelper.setChatBackground(MessageSettingsActivity.this, groupId, bgPath);
                    } else if (3 == groupType) {
                        GroupManager.setChatBackground(MessageSettingsActivity.this, groupId, bgPath);
                    } else if (10 == groupType) {
                        if (null != chatGroup) {
                            // Chat groups keep the background in their own row, addressed by
                            // chatGroup.id and the data4 column rather than by groupId.
                            ChatGroupDao.updateChatGroupBackground(MessageSettingsActivity.this, chatGroup.id, bgPath, "data4");
                        }
                    }

                }

                backgroundPath = bgPath;
                MessageSettingsActivity.this.setResult(Activity.RESULT_OK, data);
            }
        }
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //change font size
            case R.id.message_setting_chat_font_size_relativelayout:
                Intent intent = new Intent();
                intent.setClass(MessageSettingsActivity.this, ChatFontSizeActivity.class);
                startActivity(intent);
                break;
            //change bg
            case R.id.message_setting_chat_background_relativelayout:
                Intent intentChatPicSet = new Intent(this, ChatBgSetActivity.class);
                intentChatPicSet.putExtra("bgPath", backgroundPath);
                // Passes the current path so the picker opens on it; the reply arrives in
                // onActivityResult under code 1.
                startActivityForResult(intentChatPicSet, 1);
                break;
            case R.id.message_setting_top_back_button:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * The order of these calls matters. bindViews must run before loadIntentData, which sets
     * checkbox states, and updateViewVisibility needs the groupType that loadIntentData reads.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);

        setContentView(R.layout.message_setting_layout);

        bindViews();
        initExtras();
        loadIntentData();
        updateViewVisibility();
    }

    /**
     * Runs on every return to the screen, so a font size changed in ChatFontSizeActivity shows up
     * here.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshFontSizeText();

        if (3 != groupType) {
            refreshMembers();
        }
    }

    /**
     * Created as a field initializer, so it already exists when bindViews attaches it to both
     * checkboxes in onCreate.
     */
    public CMCheckBox.OnCheckedChangeListener checkedChangeListener = new MessageSettingsCheckListener(
            MessageSettingsActivity.this);

    public final void initExtras() {
    }

    /**
     * Inflates the same item layout used for members but with the add icon; refreshMembers appends
     * it last and gives it the click handler.
     */
    public final View createGroupItemView() {
        View convertView = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.group_item, null);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.group_item_img);
        TextView textView = (TextView) convertView.findViewById(R.id.group_item_name);

        imageView.setBackgroundResource(R.drawable.new_group_add_img);
        return convertView;
    }

    public final void updateViewVisibility() {
        // Any type other than 0, including -1 from a missing extra, hides the synchronized delete
        // rows.
        if (0 != groupType) {
            syncDeleteTip.setVisibility(View.GONE);
            syncDeleteLayout.setVisibility(View.GONE);
        }

        if (3 == groupType) {
            addMemberLayout.setVisibility(View.GONE);
        }

        if (2 == groupType) {
            backgroundLayout.setVisibility(View.GONE);
        }

        if (10 == groupType) {
            syncDeleteLayout.setVisibility(View.GONE);
            syncDeleteTip.setVisibility(View.GONE);
            addMemberLayout.setVisibility(View.GONE);
            originalPicLayout.setVisibility(View.GONE);
            originalPicTip.setVisibility(View.GONE);
        }
    }

    /**
     * Reads who is being configured and loads the matching chat group. Long.parseLong throws if
     * senderPart is true and the id extra is missing or not numeric. For type 10 the group is
     * looked up or created from id and the owner id; otherwise it is read by chatGroupId, which is
     * 0 when absent. With no group, the flags and backgroundPath keep their defaults and the
     * checkboxes keep their initial state.
     */
    public final void loadIntentData() {
        selfId = AppState.getInstance().getAccount().userId;
        avatarLoader = new FriendPhotoLoader(MessageSettingsActivity.this, R.drawable.contact_friend_bg);
        final Intent intent = getIntent();
        senderPart = intent.getBooleanExtra("senderPart", false);
        groupType = intent.getIntExtra("groupType", -1);

        if (senderPart) {
            id = Long.parseLong(intent.getStringExtra("id"));
        } else {
            idArray = (Object[]) intent.getSerializableExtra("id");
        }

        chatGroupId = intent.getIntExtra("chatGroupId", 0);

        if (10 == groupType) {
            chatGroupOwnerId = intent.getLongExtra("chatGroupOwnerId", 0);
            chatGroup = ChatGroupDao.findOrCreateChatGroup(MessageSettingsActivity.this, id, chatGroupOwnerId, groupType,
                    AppState.getInstance().getUserId());
        } else {
            chatGroup = ChatGroupDao.getChatGroupById(MessageSettingsActivity.this, chatGroupId);
        }

        if (null != chatGroup) {
            try {
                // A group id that does not parse leaves groupId at 0, which makes
                // loadBackgroundPath skip the per-chat lookup and onActivityResult skip
                // persisting.
                groupId = Long.parseLong(chatGroup.groupId);
            } catch (NumberFormatException e) {
            }

            sendOriginalPhoto = chatGroup.sendOriginalPhoto;
            synchronizedDelete = chatGroup.synchronizedDelete;
            loadBackgroundPath();
            setOriginalPicChecked(sendOriginalPhoto);
            setSyncDeleteChecked(synchronizedDelete);
        } else {
            Logger.info("MessageSettingsActivity", "chatGroup null . groupId = " + id + " id = " + chatGroupId + " chatGroupOwnerId = " + chatGroupOwnerId + " groupType = "
                    + groupType);
        }
    }

    public final void bindViews() {
        fontSizeLayout = (RelativeLayout) findViewById(R.id.message_setting_chat_font_size_relativelayout);
        fontSizeLayout.setOnClickListener(this);

        backgroundLayout = (RelativeLayout) findViewById(R.id.message_setting_chat_background_relativelayout);
        backgroundLayout.setOnClickListener(this);

        fontSizeText = (TextView) findViewById(R.id.message_setting_chat_font_size_textview);
        syncDeleteTip = (TextView) findViewById(R.id.message_setting_syndelete_tip);
        syncDeleteLayout = (RelativeLayout) findViewById(R.id.message_setting_sycdelete_relativelayout);

        backButton = findViewById(R.id.message_setting_top_back_button);
        backButton.setOnClickListener(this);

        originalPicCheckBox = (CMCheckBox) findViewById(R.id.message_setting_orignialpic_checkbox);
        originalPicCheckBox.setOnCheckedChangeListener(checkedChangeListener);

        syncDeleteCheckBox = (CMCheckBox) findViewById(R.id.message_setting_sycdelete_checkbox);
        syncDeleteCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        contactRow = (TableRow) findViewById(R.id.row);

        addMemberLayout = (RelativeLayout) findViewById(R.id.message_setting_add_relativelayout);
        originalPicLayout = (RelativeLayout) findViewById(R.id.message_setting_orignialpic_relativelayout);
        originalPicTip = (TextView) findViewById(R.id.message_setting_originalpic_tip);
    }

    /**
     * Resolves the background in three steps: the per-chat value when groupId is set, then the
     * account-wide chat setting, then a fixed resource name kept as a literal string. For example,
     * groupType 2 with groupId 7 matches no branch, so backgroundPath keeps its starting empty
     * value and the lookup falls through to the chat setting.
     */
    public final void loadBackgroundPath() {
        if (0 != groupId) {
            if (0 == groupType) {
                backgroundPath = FriendDbHelper.getChatBackground(this, groupId);
            } else if (3 == groupType) {
                backgroundPath = GroupManager.getChatBackground(this, groupId);
            } else if (10 == groupType) {
                if (null != chatGroup) {
                    backgroundPath = chatGroup.backgroudPhoto;
                }
            }

            // A non-empty per-chat path wins; a null or empty one continues to the fallbacks.
            if (null != backgroundPath && !"".equals(backgroundPath)) {
                return;
            }
        }

        final ChatSetting chatSetting = ChatSetting.from(ChatSettingDao.loadChatSetting(this, AppState.getInstance().getUserId()));

        if (null != chatSetting && null != chatSetting.chatBackground) {
            backgroundPath = chatSetting.chatBackground;
            return;
        }

        backgroundPath = "R.drawable.chat_background_01";
    }

    /**
     * Font size 0 shows normal, 1 shows middle, and any other value shows large. With no saved
     * setting, the label keeps its previous text.
     */
    public final void refreshFontSizeText() {
        final ChatSetting chatSetting = ChatSetting.from(ChatSettingDao.loadChatSetting(this, AppState.getInstance().getUserId()));
        if (null == chatSetting) {
            return;
        }

        if (chatSetting.fontSize == 0) {
            fontSizeText.setText(getString(R.string.appearance_chatfont_normal));
        } else if (chatSetting.fontSize == 1) {
            fontSizeText.setText(getString(R.string.appearance_chatfont_middle));
        } else {
            fontSizeText.setText(getString(R.string.appearance_chatfont_large));
        }
    }

    /**
     * Rebuilds the member list and the row from scratch on each call. Type 0 shows the single
     * friend for id; types 2 and 3 show the circle members for id, or each resolvable id in
     * idArray. Other types such as 10 yield no members but still get the add item. Ids with no
     * matching friend are dropped.
     */
    public final void refreshMembers() {
        members = new ArrayList<ContactInfo>();
        clearRow(contactRow);

        if (groupType == 0) {
            final ContactInfo member = getMemberById(id);
            if (null != member) {
                members.add(member);
            }
        } else if (3 == groupType || 2 == groupType) {
            if (senderPart) {
                final ArrayList<ContactInfo> circleMembers = CircleMemberDao.listMembers(id, this);
                members.addAll(circleMembers);
            } else {
                for (final Object memberId : idArray) {
                    final ContactInfo member = getMemberById((Long) memberId);
                    if (null != member) {
                        members.add(member);
                    }
                }
            }

        }

        for (ContactInfo member : members) {
            long publicUserId = member.publicUserId;
            long circleId = member.circleId;
            String displayName = member.displayName;
            // check friend exist
            boolean exists = false;
            long phoId = 0;

            // The friend is looked up by circleId. When found, its current name replaces the
            // stored one and its photo id is used for the avatar.
            Friend friend = AppState.getInstance().getFriends().findFriend(circleId);
            if (null != friend) {
                exists = true;
                member.displayName = friend.getName();
                phoId = friend.phoId;
            }

            View memberView = createMemberView(member, exists, phoId);
            contactRow.addView(memberView);
            // The tag is overwritten on each pass, so afterwards it holds the last member's view.
            contactRow.setTag(memberView);
        }

        if (groupType == 2) {
            return;
        }

        View groupAddView = createGroupItemView();
        contactRow.addView(groupAddView);
        groupAddView.setOnClickListener(new ForwardToFriendClickListener(MessageSettingsActivity.this));
    }

    /**
     * Removes index 0 once for each child counted before the loop, since each removal shifts the
     * rest down. With 3 children, removing at the loop index would skip views, while this removes
     * all 3.
     */
    public void clearRow(TableRow tableRow) {
        int count = tableRow.getChildCount();

        for (int index = 0; index < count; index++) {
            tableRow.removeViewAt(0);
        }
    }

    /**
     * Returns null when the id is not a friend, which callers use to drop that member; circleId
     * comes from the friend's kID.
     */
    public final ContactInfo getMemberById(Long publicUserid) {
        Friend friend = AppState.getInstance().getFriends().getFriend(publicUserid);

        if (null == friend)
            return null;

        ContactInfo member = new ContactInfo();
        member.publicUserId = publicUserid;
        member.circleId = friend.kID;
        member.displayName = friend.getName();
        return member;
    }

    /**
     * Picks the avatar in this order: system entries get the default image, and the signed-in user
     * gets their own photo rounded with radius 20. A known contact with a nonzero photo id goes
     * through avatarLoader, and anyone else is loaded by their nonzero state value. The label
     * shows the me string for selfId, the circleId as text when the name is empty, and otherwise
     * the name.
     */
    public final View createMemberView(ContactInfo member, boolean isContact, long photoId) {
        View memberView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.group_item, null);

        ImageView memberImg = (ImageView) memberView.findViewById(R.id.group_item_img);
        TextView memberName = (TextView) memberView.findViewById(R.id.group_item_name);

        // The state is filled here, before the avatar choice below reads it.
        member.state = ContactUtils.getContactState(member.circleId, this);
        // load image
        UserProfile userProfile = AppState.getInstance().getAccount();
        if (GroupRequestInfo.FLAG_SYSTEM == member.flags) {
            memberImg.setBackgroundResource(R.drawable.contact_friend_bg);
        } else if (userProfile.userId == member.publicUserId) {
            Bitmap photoBitmap = AppState.getInstance().getAccount().getPhotoBitmap();
            if (null != photoBitmap) {
                memberImg.setImageBitmap(BitmapUtils.toRoundedCorners(photoBitmap, 20));
            } else {
                memberImg.setImageResource(R.drawable.contact_friend_bg);
            }
        } else if (isContact) {
            if (0 != photoId) {
                avatarLoader.load(memberImg, photoId);
            } else {
                memberImg.setBackgroundResource(R.drawable.contact_friend_bg);
            }
        } else {
            if (0 != member.state) {
                avatarLoader.load(memberImg, member.state);
            } else {
                memberImg.setBackgroundResource(R.drawable.contact_friend_bg);
            }
        }

        // load String
        if (member.publicUserId == selfId) {
            memberName.setText(R.string.friends_me);
        } else if (DateTextUtil.isEmpty(member.displayName)) {
            memberName.setText("" + member.circleId);
        } else {
            memberName.setText(member.displayName);
        }

        return memberView;
    }

    /**
     * Only 1 checks the box; 0, -1 or any other value leaves it unchecked.
     */
    public final void setOriginalPicChecked(int sendOriginalPhoto) {
        if (1 == sendOriginalPhoto) {
            originalPicCheckBox.setChecked(true);
        } else {
            originalPicCheckBox.setChecked(false);
        }
    }

    /**
     * Applies the same rule as setOriginalPicChecked to the sync delete box.
     */
    public final void setSyncDeleteChecked(int synchronizedDelete) {
        if (1 == synchronizedDelete) {
            syncDeleteCheckBox.setChecked(true);
        } else {
            syncDeleteCheckBox.setChecked(false);
        }
    }

}
