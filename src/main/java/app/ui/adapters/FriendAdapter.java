package app.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.contact.data.Contact;
import app.core.AppState;
import app.group.session.FriendList;
import app.group.session.FriendManager;
import app.group.session.TaggedValue;
import app.util.AvatarLoader;
import app.util.FriendPhotoLoader;

import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.sentry.R;

/**
 * The friends list. Outside a search its rows come in this order (the callers' onItemClick counts
 * on it): my circles, invite friends, friends, add friend, private numbers, add private number,
 * contacts, create contact. In a search it lists the given results: kind 1 a Friend, kind 6 a
 * Contact. Buttons carry the friend's kID (or the contact's id) as tag and the row kind under
 * R.id.tag_friend_adapter_type, as the screens' click listeners read them.
 */
public class FriendAdapter extends BaseAdapter {
	public static final int ROW_CIRCLE = 0;
	public static final int ROW_FRIEND = 1;
	public static final int ROW_INVITE = 2;
	public static final int ROW_ADD_FRIEND = 3;
	public static final int ROW_PHONE = 4;
	public static final int ROW_ADD_PHONE = 5;
	public static final int ROW_CONTACT = 6;
	public static final int ROW_ADD_CONTACT = 7;

	public final Context context;
	public final View.OnClickListener clickListener;
	public FriendManager friendList;
	public FriendList inviteList;
	public List<Contact> contacts;
	public List<PhoneBean> phoneBeans = new ArrayList<PhoneBean>();
	public List<TaggedValue> rows = new ArrayList<TaggedValue>();
	public boolean searching;
	public boolean showPrivate = true;
	public String keyword = "";
	public FriendPhotoLoader friendPhotoLoader;
	public AvatarLoader contactPhotoLoader;

	public FriendAdapter(Context context, FriendManager friendList, FriendList inviteList,
			List<Contact> contacts, View.OnClickListener clickListener, List<PhoneBean> phoneBeans) {
		this.context = context;
		this.clickListener = clickListener;
		friendPhotoLoader = new FriendPhotoLoader(context, R.drawable.contact_friend_bg);
		contactPhotoLoader = new AvatarLoader(context, R.drawable.contact_friend_bg);
		setData(friendList, inviteList, false, contacts, phoneBeans);
	}

	public FriendAdapter(Context context, FriendManager friendList, FriendList inviteList,
			List<Contact> contacts, View.OnClickListener clickListener) {
		this(context, friendList, inviteList, contacts, clickListener, null);
	}

	public static class ViewHolder {
		/** The friend's user id (friend and invite rows). */
		public long userId;
		/** The friend's kID, the key the recent-call list finds it by. */
		public long position;
		/** Tagged with the row's PhoneBean on private number rows. */
		public View renewButton;
		/** Tagged with the row's PhoneBean on private number rows. */
		public View phoneView;
		public TextView sectionText;
		public ImageView headImage;
		public TextView nameText;
		public TextView detailText;
		public View acceptLayout;
		public View acceptButton;
		public View callLayout;
		public View callImage;
		public View messageLayout;
		public View messageImage;
	}

	public void setData(FriendManager friendList, FriendList inviteList, boolean search,
			List<Contact> contacts, List<PhoneBean> phoneBeans) {
		this.phoneBeans = phoneBeans != null ? phoneBeans : new ArrayList<PhoneBean>();
		setData(friendList, inviteList, search, contacts);
	}

	public void setData(FriendManager friendList, FriendList inviteList, boolean search,
			List<Contact> contacts) {
		this.friendList = friendList;
		this.inviteList = inviteList;
		this.contacts = contacts;
		searching = search;
		buildRows();
	}

	public void refreshData(FriendManager friendList, FriendList inviteList, boolean search,
			List<Contact> contacts, List<PhoneBean> phoneBeans) {
		setData(friendList, inviteList, search, contacts, phoneBeans);
	}

	/** Shows search results (none for null) instead of the sections. */
	public void setData(List<TaggedValue> results, boolean search) {
		searching = search;
		rows = new ArrayList<TaggedValue>();
		if (results != null) {
			rows.addAll(results);
		}
	}

	/** The part of the names that matches this is highlighted in search results. */
	public void setKeyword(String keyword) {
		this.keyword = keyword == null ? "" : keyword;
	}

	/** Whether the private number rows (and the add-number row) are listed. */
	public void setShowPrivate(boolean showPrivate) {
		this.showPrivate = showPrivate;
		if (!searching) {
			buildRows();
		}
	}

	public boolean hasTelviVex() {
		return phoneBeans != null && !phoneBeans.isEmpty();
	}

	public boolean hasFriends() {
		return friendList != null && !friendList.isEmpty();
	}

	/** The recent-call friend with this kID. */
	public Friend getItem(long id) {
		return AppState.getInstance().getRecentCalls(false).getFriendById(id);
	}

	public void pause() {
		friendPhotoLoader.pause();
		contactPhotoLoader.pause();
	}

	public void resume() {
		friendPhotoLoader.resume();
		contactPhotoLoader.resume();
	}

	public void release() {
		friendPhotoLoader.release();
		contactPhotoLoader.release();
	}

	/** Drops the lists the adapter holds. */
	public void destroy() {
		rows = new ArrayList<TaggedValue>();
		friendList = null;
		inviteList = null;
		contacts = null;
		phoneBeans = new ArrayList<PhoneBean>();
	}

	public void recycle() {
		destroy();
	}

	public final void buildRows() {
		List<TaggedValue> list = new ArrayList<TaggedValue>();
		addRow(list, ROW_CIRCLE, null);
		if (inviteList != null) {
			for (Friend friend : inviteList) {
				addRow(list, ROW_INVITE, friend);
			}
		}
		if (friendList != null) {
			for (Friend friend : friendList) {
				addRow(list, ROW_FRIEND, friend);
			}
		}
		addRow(list, ROW_ADD_FRIEND, null);
		if (showPrivate) {
			for (PhoneBean bean : phoneBeans) {
				addRow(list, ROW_PHONE, bean);
			}
			addRow(list, ROW_ADD_PHONE, null);
		}
		if (contacts != null) {
			for (Contact contact : contacts) {
				addRow(list, ROW_CONTACT, contact);
			}
		}
		addRow(list, ROW_ADD_CONTACT, null);
		rows = list;
	}

	public static void addRow(List<TaggedValue> list, int kind, Object payload) {
		TaggedValue value = new TaggedValue();
		value.kind = kind;
		value.payload = payload;
		list.add(value);
	}

	/** Outside a search the rows follow the lists again, as the taps count the lists themselves. */
	@Override
	public void notifyDataSetChanged() {
		if (!searching) {
			buildRows();
		}
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return position >= 0 && position < rows.size() ? rows.get(position).payload : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.friend_adapter_item, parent, false);
			holder = new ViewHolder();
			holder.sectionText = (TextView) view.findViewById(R.id.friend_adapter_item_section);
			holder.headImage = (ImageView) view.findViewById(R.id.friends_child_item_imageView);
			holder.nameText = (TextView) view.findViewById(R.id.friends_child_item_name_textview);
			holder.detailText = (TextView) view.findViewById(R.id.friend_adapter_item_detail);
			holder.renewButton = view.findViewById(R.id.friend_adapter_item_renew);
			holder.phoneView = holder.detailText;
			holder.acceptLayout = view.findViewById(R.id.friends_child_item_framelayout);
			holder.acceptButton = view.findViewById(R.id.friends_child_item_check_info);
			holder.callLayout = view.findViewById(R.id.friends_child_item_call_framelayout);
			holder.callImage = view.findViewById(R.id.friends_child_item_call_imageView);
			holder.messageLayout = view.findViewById(R.id.friends_child_item_message_framelayout);
			holder.messageImage = view.findViewById(R.id.friends_child_item_message_imageView);
			holder.acceptLayout.setOnClickListener(clickListener);
			holder.acceptButton.setOnClickListener(clickListener);
			holder.callLayout.setOnClickListener(clickListener);
			holder.callImage.setOnClickListener(clickListener);
			holder.messageLayout.setOnClickListener(clickListener);
			holder.messageImage.setOnClickListener(clickListener);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		bindRow(rows.get(position), position, holder);
		return view;
	}

	public final void bindRow(TaggedValue row, int position, ViewHolder holder) {
		holder.userId = 0;
		holder.position = 0;
		holder.renewButton.setTag(null);
		holder.phoneView.setTag(null);
		holder.sectionText.setVisibility(View.GONE);
		holder.detailText.setText("");
		holder.renewButton.setVisibility(View.GONE);
		holder.acceptLayout.setVisibility(View.GONE);
		holder.callLayout.setVisibility(View.GONE);
		holder.messageLayout.setVisibility(View.GONE);
		holder.headImage.setImageResource(R.drawable.contact_friend_bg);
		switch (row.kind) {
		case ROW_CIRCLE:
			holder.nameText.setText(R.string.my_circles);
			break;
		case ROW_INVITE: {
			Friend friend = (Friend) row.payload;
			showSection(holder, position, row.kind, R.string.friends_invite_tip);
			bindFriend(holder, friend);
			holder.detailText.setText(friend.additionalMsg == null ? "" : friend.additionalMsg);
			holder.acceptLayout.setVisibility(View.VISIBLE);
			holder.acceptLayout.setTag(friend.kID);
			holder.acceptButton.setTag(friend.kID);
			break;
		}
		case ROW_FRIEND: {
			Friend friend = (Friend) row.payload;
			// The list's entry as it is now (a rename changes it; a reread of the list replaces it).
			Friend current = friendList != null ? friendList.getFriendById(friend.kID) : null;
			if (current != null) {
				friend = current;
			}
			if (!searching) {
				showSection(holder, position, row.kind, R.string.cysano_friend);
			}
			bindFriend(holder, friend);
			showButtons(holder, friend.kID, ROW_FRIEND);
			break;
		}
		case ROW_ADD_FRIEND:
			holder.nameText.setText(R.string.add_friend_to_circle_btn);
			break;
		case ROW_PHONE: {
			PhoneBean bean = (PhoneBean) row.payload;
			holder.headImage.setImageResource(R.drawable.icon_private);
			holder.nameText.setText(bean.hasCustomName() ? bean.getCustomName() : bean.getFormattedNumber());
			holder.detailText.setText(bean.getFormattedNumber());
			holder.renewButton.setTag(bean);
			holder.phoneView.setTag(bean);
			holder.renewButton.setVisibility(bean.isExpired() ? View.VISIBLE : View.GONE);
			break;
		}
		case ROW_ADD_PHONE:
			holder.headImage.setImageResource(R.drawable.icon_private);
			holder.nameText.setText(R.string.private_item_get_number);
			break;
		case ROW_CONTACT: {
			Contact contact = (Contact) row.payload;
			contactPhotoLoader.load(holder.headImage, contact.photoId);
			holder.nameText.setText(highlight(contact.getDisplayName(context)));
			if (searching) {
				showButtons(holder, contact.contactId, ROW_CONTACT);
			}
			break;
		}
		case ROW_ADD_CONTACT:
			holder.nameText.setText(R.string.pull_in_add_new_hidden);
			break;
		default:
			holder.nameText.setText("");
			break;
		}
	}

	public final void bindFriend(ViewHolder holder, Friend friend) {
		holder.userId = friend.userId;
		holder.position = friend.kID;
		holder.nameText.setText(highlight(friend.getName()));
		if (friend.phoId != 0) {
			friendPhotoLoader.load(holder.headImage, friend.phoId);
		}
	}

	public final void showButtons(ViewHolder holder, long id, int type) {
		View[] views = {holder.callLayout, holder.callImage, holder.messageLayout, holder.messageImage};
		for (View v : views) {
			v.setTag(id);
			v.setTag(R.id.tag_friend_adapter_type, type);
		}
		holder.callLayout.setVisibility(View.VISIBLE);
		holder.messageLayout.setVisibility(View.VISIBLE);
	}

	/** The section title shows on the first row of its kind. */
	public final void showSection(ViewHolder holder, int position, int kind, int title) {
		if (position == 0 || rows.get(position - 1).kind != kind) {
			holder.sectionText.setText(title);
			holder.sectionText.setVisibility(View.VISIBLE);
		}
	}

	public final CharSequence highlight(String name) {
		if (name == null) {
			return "";
		}
		String key = keyword.trim();
		int start = searching && key.length() > 0 ? name.toLowerCase().indexOf(key.toLowerCase()) : -1;
		if (start < 0) {
			return name;
		}
		SpannableString text = new SpannableString(name);
		text.setSpan(new ForegroundColorSpan(Color.BLUE), start, start + key.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return text;
	}
}
