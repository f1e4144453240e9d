package callhistory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.AppState;
import app.contact.data.Contact;
import app.contact.data.ContactList;
import app.contact.data.SystemContactsAccess;
import app.core.call.CallRecord;
import app.core.call.SortableEntry;
import app.group.session.FriendManager;
import app.telvivex.db.ContactStore;
import app.telvivex.db.TelviVexTableOperation;
import app.chat.emoticon.DateUtils2;
import app.imageloader.ImageLoader;
import app.util.AvatarLoader;
import app.util.DateTextUtil;
import app.util.FriendPhotoLoader;
import app.util.HiddenPhotoLoader;

import ws.cysano.im.model.friends.Friend;
import ws.cysano.sentry.R;

/**
 * Adapter over mixed rows: an entry with index 1 carries a CallRecord, index 2 carries a Friend.
 * Mode 0 is the normal list; mode 1 shows a delete button per row and hides the time and call
 * icon.
 */
public class CallHistoryAdapter extends BaseAdapter {
    public Context context;
    public FriendManager friendManager;
    public AppState modelManager;
    public LayoutInflater inflater;
    public List<SortableEntry> items;
    public HiddenPhotoLoader hiddenPhotoLoader;
    public FriendPhotoLoader phoPhotoLoader;
    public ImageLoader imageLoader;
    public View.OnClickListener clickListener;
    public AvatarLoader contactPhotoLoader;
    public int mode = 0;
    public int selectedPosition = 0;

    public ContactList contactNameResolver;

    /**
     * Maps a number to the name from TelviVexTableOperation.getDisplayName so each number is
     * looked up once. Nothing in this class removes entries, so results last as long as the
     * adapter.
     */
    public Map<String, String> labelCache = null;

    public CallHistoryAdapter(Context context, View.OnClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
        items = new ArrayList<SortableEntry>();
        labelCache = new HashMap<String, String>();
        modelManager = AppState.getInstance();
        hiddenPhotoLoader = new HiddenPhotoLoader(context, R.drawable.contact_friend_bg);
        phoPhotoLoader = new FriendPhotoLoader(context, R.drawable.contact_friend_bg);
        contactPhotoLoader = new AvatarLoader(context, R.drawable.contact_friend_bg);
        imageLoader = new ImageLoader(context);
        imageLoader.setDisplayMode(1);
        imageLoader.setSampleSize(2000);
        imageLoader.setDownSample(true);
        friendManager = modelManager.getFriends();
        contactNameResolver = modelManager.getPhoneNumbers();

        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Copies the given entries into the adapter's own list, so later changes to the caller's list
     * stay hidden until setItems runs again. A null list throws in addAll after the old rows are
     * already cleared.
     */
    public void setItems(List<SortableEntry> items, int mode, int position) {
        if (this.items.size() > 0) {
            this.items.clear();
        }
        this.items.addAll(items);
        this.mode = mode;
        this.selectedPosition = position;
        this.notifyDataSetChanged();

    }

    /**
     * Shuts down only imageLoader. The other photo loaders are left as they are.
     */
    public void releaseImages() {
        if (imageLoader != null) {
            imageLoader.shutdown();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        CallHistoryViewHolder viewHolder;
        if (view == null) {
            viewHolder = new CallHistoryViewHolder();
            view = inflater.inflate(R.layout.call_history_manager_item, null);
            bindViews(view, viewHolder);
            view.setTag(viewHolder);
        } else {
            viewHolder = (CallHistoryViewHolder) view.getTag();
        }
        SortableEntry entry = getItem(position);
        bindItem(entry, viewHolder, clickListener, mode, selectedPosition, position);
        return view;
    }

    @Override
    public SortableEntry getItem(int i) {
        return items.get(i);
    }

    /**
     * Does not call notifyDataSetChanged. The caller must do that before the list is drawn again,
     * or the list view can ask for positions that no longer exist.
     */
    public void clearItems() {
        if (items.size() > 0) items.clear();
    }

    public void setEditMode(int editMode) {
        this.mode = editMode;
        this.notifyDataSetChanged();
    }

    class CallHistoryViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public TextView countView;
        public TextView timeView;
        public TextView typeView;
        public ImageView directionIcon;
        public ImageView callIcon;
        public TextView messageView;
        public TextView deleteButton;
        public RelativeLayout iconLayout;
        public RelativeLayout line2Layout;
        public ImageView dividerView;
        public RelativeLayout rootLayout;
    }

    public final void bindViews(View view, CallHistoryViewHolder viewHolder) {
        viewHolder.deleteButton = (TextView) view.findViewById(R.id.call_history_manager_item_delete);
        viewHolder.iconView = (ImageView) view
                .findViewById(R.id.call_history_manager_item_icon_imageView);
        viewHolder.countView = (TextView) view
                .findViewById(R.id.call_history_manager_item_count_textView);
        viewHolder.timeView = (TextView) view
                .findViewById(R.id.call_history_manager_item_time_textView);
        viewHolder.typeView = (TextView) view
                .findViewById(R.id.call_history_manager_item_type_textView);
        viewHolder.nameView = (TextView) view
                .findViewById(R.id.call_history_manager_item_name_textView);
        viewHolder.directionIcon = (ImageView) view
                .findViewById(R.id.call_history_manager_item_sendorreceive);
        viewHolder.callIcon = (ImageView) view
                .findViewById(R.id.call_history_manager_item_call_icon_imageView);
        viewHolder.messageView = (TextView) view
                .findViewById(R.id.call_history_manager_item_message_textView);
        viewHolder.iconLayout = (RelativeLayout) view
                .findViewById(R.id.call_history_manager_item_icon_relativelayout);
        viewHolder.line2Layout = (RelativeLayout) view
                .findViewById(R.id.call_history_manager_item_line2_relativelayout);
        viewHolder.dividerView = (ImageView) view
                .findViewById(R.id.diver_imageView);
        viewHolder.rootLayout = (RelativeLayout) view.findViewById(R.id.call_history_manager_item_layout);
    }

    /**
     * Entries with an index other than 1 or 2 bind no content, so a recycled view keeps the
     * previous row's text and image. The same holds for visibility when mode is neither 0 nor 1.
     */
    public final void bindItem(SortableEntry entry, CallHistoryViewHolder viewHolder,
            View.OnClickListener listener, int mode, int selectedPosition, int position) {
        if (entry.index == 1) {
            CallRecord callRecord = (CallRecord) entry.payload;
            bindCallRecord(callRecord, viewHolder, listener, mode, selectedPosition, position);
        } else if (entry.index == 2) {
            Friend friend = (Friend) entry.payload;
            bindFriend(friend, viewHolder, listener, mode, selectedPosition, position);
        }

        if (mode == 0) {
            viewHolder.deleteButton.setVisibility(View.GONE);
            viewHolder.timeView.setVisibility(View.VISIBLE);
            viewHolder.callIcon.setVisibility(View.VISIBLE);
            viewHolder.rootLayout.setBackgroundResource(R.drawable.chat_listitem_background);
        } else if (mode == 1) {
            viewHolder.deleteButton.setVisibility(View.VISIBLE);
            viewHolder.timeView.setVisibility(View.GONE);
            viewHolder.callIcon.setVisibility(View.GONE);
            viewHolder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.chat_item_listview_pressed_no));
        }

        // The last row hides its divider; every other row shows it.
        if (position == items.size() - 1) {
            viewHolder.dividerView.setVisibility(View.GONE);
        } else {
            viewHolder.dividerView.setVisibility(View.VISIBLE);
        }

        // Click wiring reads the field this.mode, not the mode parameter. getView passes the same
        // value, so the two agree there.
        if (this.mode == 1) {
            if (listener != null) {
                // The row position is written into the entry itself, so the click listener can
                // read it back from the view tag.
                entry.flags = position;
                viewHolder.callIcon.setTag(entry);
                // In edit mode only the delete button reacts. Clearing the other listeners stops
                // taps left over from a recycled normal-mode row.
                viewHolder.callIcon.setOnClickListener(null);
                viewHolder.deleteButton.setTag(entry);
                viewHolder.deleteButton.setOnClickListener(listener);
                viewHolder.iconLayout.setTag(entry);
                viewHolder.iconLayout.setOnClickListener(null);
                viewHolder.nameView.setTag(entry);
                viewHolder.nameView.setOnClickListener(null);
            }
        } else {
            // With a null listener, tags and listeners are left as they were on the recycled view.
            if (listener != null) {
                entry.flags = position;
                viewHolder.callIcon.setTag(entry);
                viewHolder.callIcon.setOnClickListener(listener);
                viewHolder.iconLayout.setTag(entry);
                viewHolder.iconLayout.setOnClickListener(listener);
                viewHolder.nameView.setTag(entry);
                viewHolder.nameView.setOnClickListener(listener);
            }
        }
    }

    /**
     * Binds a call row. typeView is always hidden here, and the name gets the wide maximum width.
     */
    public final void bindCallRecord(CallRecord callRecord, CallHistoryViewHolder viewHolder,
            View.OnClickListener listener, int mode, int selectedPosition, int position) {
        viewHolder.typeView.setVisibility(View.GONE);
        // Set max name width to normal
        viewHolder.nameView.setMaxWidth((int) context.getResources().getDimension(R.dimen.space_153));
        Friend friend = null;
        if (friendManager != null) {
            friend = friendManager.getFriend(callRecord.friendId);
        }

        int unreadCount = 0;
        if (friend != null) {
            unreadCount = friend.unConCall;
        }
        // A negative unread count matches neither branch, so the count view and name colour keep
        // their recycled state.
        if (unreadCount == 0) {
            viewHolder.countView.setVisibility(View.GONE);
            viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.color_333333));
        } else if (unreadCount > 0) {
            viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.red));
            viewHolder.countView.setText(String.valueOf(unreadCount));
            viewHolder.countView.setVisibility(View.VISIBLE);
        }

        // Call types 1 and 4 show no direction icon; every other type shows the outgoing icon.
        if ((callRecord.callType == 1)
                || (callRecord.callType == 4)) {
            viewHolder.directionIcon.setVisibility(View.GONE);
        } else {
            viewHolder.directionIcon.setVisibility(View.VISIBLE);
            viewHolder.directionIcon.setBackgroundResource(R.drawable.icon_call_out);
        }

        if (callRecord.state == 1) {
            viewHolder.messageView.setText(R.string.Key_6097_cysano_call);
            viewHolder.nameView.setText(callRecord.displayName);
        } else if (callRecord.state == 0) {
            viewHolder.nameView.setText(callRecord.displayName);
            viewHolder.messageView.setText(callRecord.phoneNumber);
        }
        // If formatting fails, the time view keeps whatever text the recycled row had.
        try {
            String timeDiff = DateUtils2.formatChatTime(callRecord.timestamp, context);
            viewHolder.timeView.setText(timeDiff);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (callRecord.state == 1) {
            if (friend != null) {
                phoPhotoLoader.load(viewHolder.iconView, friend.phoId);
            } else {
                viewHolder.iconView.setImageDrawable(context.getResources().getDrawable(
                        R.drawable.contact_friend_bg));
            }
        } else if (callRecord.state == 0) {
            if (friend != null) {
                if (!friend.isHidden) {
                    long contactId = friend.contactsId;
                    long photoId = SystemContactsAccess.getPhotoIdByContactId(context, contactId);
                    // With no contact photo (id 0 or less) nothing is loaded, and the icon keeps
                    // the recycled row's image.
                    if (photoId > 0) {
                        contactPhotoLoader.load(viewHolder.iconView, photoId);
                    }
                } else if (friend.isHidden) {
                    long rawcontactId = friend.contactsId;
                    if (rawcontactId > 0) {
                        hiddenPhotoLoader.loadImageById(viewHolder.iconView, rawcontactId);
                    }
                }
            }
        }

    }

    /**
     * Binds a friend row built from historyBean, which must be non-null. Binding also writes
     * isHidden and contactsId back onto the Friend, so a matched contact changes the shared model
     * object.
     */
    public final void bindFriend(Friend friend, CallHistoryViewHolder viewHolder,
            View.OnClickListener listener, int mode, int selectedPosition, int position) {
        int unreadCount = friend.historyBean.callCount;
        if (unreadCount > 0) {
            viewHolder.countView.setText(String.valueOf(unreadCount));
            viewHolder.countView.setVisibility(View.VISIBLE);
            viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.red));
        } else if (unreadCount == 0) {
            viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.color_333333));
            viewHolder.countView.setVisibility(View.GONE);
        }
        imageLoader.showResource(viewHolder.iconView, friend.historyBean.lastUsedTime,
                friend.historyBean.starred, R.drawable.contact_friend_bg, position);
        String name = friend.historyBean.alias;
        String showName = friend.historyBean.getDisplayLabel();
        String type = "";
        try {
            // endTime is first turned into a "yyyy-MM-dd HH:mm:ss" string, which is what
            // formatChatTime receives here.
            String timeDiff = DateUtils2.formatChatTime(formatTime(friend.historyBean.endTime),
                    context);
            viewHolder.timeView.setText(timeDiff);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Contact con = ContactStore.findContactByNumber(name, context);
        long contactId = 0;

        if (con != null) {
            contactId = con.contactId;
        } else {
            contactId = 0;
        }

        if (contactId > 0) {
            friend.isHidden = true;
            friend.contactsId = contactId;
            String number = name;
            String phonetype = contactNameResolver.findMatchingLabel(
                    contactId, number, context);

            if (!DateTextUtil.isEmpty(phonetype)) {
                viewHolder.typeView.setVisibility(View.VISIBLE);
                // A label such as "Mobile" is shown as "(Mobile)".
                type = "(" + phonetype + ")";
            } else {
                viewHolder.typeView.setVisibility(View.GONE);
                type = "";
            }
        } else {
            friend.contactsId = contactId;
            friend.isHidden = false;
            viewHolder.typeView.setVisibility(View.GONE);
        }
        // Change max name width if has type
        if (!DateTextUtil.isEmpty(type)) {
            viewHolder.nameView.setMaxWidth((int) context.getResources().getDimension(R.dimen.space_116));
        } else {
            viewHolder.nameView.setMaxWidth((int) context.getResources().getDimension(R.dimen.space_153));
        }

        viewHolder.typeView.setText(type);
        viewHolder.nameView.setText(showName);

        String displayName = "";
        String number = friend.historyBean.number;
        // containsKey rather than a null check means an empty or null name is cached too, so a
        // number without a name is not queried again.
        if (labelCache.containsKey(number) == false) {
            displayName = TelviVexTableOperation.getDisplayName(number);
            labelCache.put(number, displayName);
        }
        displayName = labelCache.get(number);

        if (DateTextUtil.isEmpty(displayName)) {
            viewHolder.messageView.setText(friend.historyBean.getFormattedAreaNumber());
        } else {
            // With a name, the line reads "name: formatted number"; without one, only the number
            // is shown.
            viewHolder.messageView.setText(displayName + ": "
                    + friend.historyBean.getFormattedAreaNumber());
        }
        int status = friend.historyBean.sortOrder;
        // Only sortOrder 2 shows the outgoing icon. Values outside -2..4 leave the icon as the
        // recycled row had it.
        switch (status) {
            case -2:
                viewHolder.directionIcon.setVisibility(View.GONE);
                break;
            case -1:
                viewHolder.directionIcon.setVisibility(View.GONE);
                break;
            case 0:
                viewHolder.directionIcon.setVisibility(View.GONE);
                break;
            case 1:
                viewHolder.directionIcon.setVisibility(View.GONE);
                break;
            case 2:
                viewHolder.directionIcon.setVisibility(View.VISIBLE);
                viewHolder.directionIcon.setImageResource(R.drawable.icon_call_out);
                break;
            case 3:
                viewHolder.directionIcon.setVisibility(View.GONE);
                break;
            case 4:
                viewHolder.directionIcon.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Uses the default locale and time zone. For example, endTime 0 in a UTC zone gives
     * "1970-01-01 00:00:00". A new formatter is made on each call because SimpleDateFormat is not
     * thread-safe.
     */
    public final String formatTime(long endTime) {
        Date date = new Date(endTime);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }
}
