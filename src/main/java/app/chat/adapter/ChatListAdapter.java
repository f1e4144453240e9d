package app.chat.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import app.chat.ChatGroupMessageEntry;
import app.chat.ChatGroupMessageList;
import app.chat.crypto.ChatFilePaths;
import app.chat.emoticon.DateUtils2;
import app.chat.emoticon.NameFormatter;
import app.chat.emoticon.VcardCodec;
import app.contact.data.Contact;
import app.core.AppState;
import app.group.session.ChatGroup2;
import app.syvevia.ui.SyveViaUtils;
import app.telvivex.db.GroupManager;
import app.util.FriendPhotoLoader;
import app.util.TelviVexUtils;
import chat.gift.GiftMessageSender;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.model.private_doc.SyveViaData;
import ws.cysano.sentry.R;

/**
 * The conversations (or, on the search screens, the messages found): each row shows the
 * conversation's picture, name, last message, time and unread count (by group id), and a check
 * mark while it is selected. The row (message_item_layout) carries tags for the click listeners:
 * under the count view 0 (an entry), or the group id of a Chats-tab search result, under the message
 * view the message's id (0 outside search),
 * under the icon view the entry and under the name view the name; the check box carries the
 * entry. Selected entries are kept by group id.
 */
public class ChatListAdapter extends BaseAdapter {
	public final Context context;
	public HashMap<Integer, Integer> groupCounts;
	public ChatGroupMessageList messageList;
	public final long ownerId;
	public final Handler handler;
	public List<ChatGroupMessageEntry> allItems = new ArrayList<ChatGroupMessageEntry>();
	public List<ChatGroupMessageEntry> items = new ArrayList<ChatGroupMessageEntry>();
	public ConcurrentHashMap<Integer, ChatGroupMessageEntry> selectedItems = new ConcurrentHashMap<Integer, ChatGroupMessageEntry>();
	public boolean searchMode;
	public boolean searching;
	public String searchKey = "";
	public final FriendPhotoLoader photoLoader;
	public final HashMap<String, String> contactNames = new HashMap<String, String>();

	public ChatListAdapter(Context context, HashMap<Integer, Integer> groupCounts, ChatGroupMessageList messageList,
			long ownerId, Handler handler, List<? extends ChatGroupMessageEntry> entries) {
		this.context = context;
		this.groupCounts = groupCounts == null ? new HashMap<Integer, Integer>() : groupCounts;
		this.messageList = messageList;
		this.ownerId = ownerId;
		this.handler = handler;
		photoLoader = new FriendPhotoLoader(context, R.drawable.friend);
		setEntries(entries);
	}

	private void setEntries(List<? extends ChatGroupMessageEntry> entries) {
		allItems = new ArrayList<ChatGroupMessageEntry>();
		if (entries != null) {
			allItems.addAll(entries);
		}
		items = allItems;
		if (searching && searchKey.length() > 0) {
			filterResults(searchKey);
		}
	}

	// ---- data

	public void setData(List<? extends ChatGroupMessageEntry> entries) {
		setEntries(entries);
		notifyDataSetChanged();
	}

	public void setData(HashMap<Integer, Integer> counts) {
		setGroupCounts(counts);
	}

	public void setData(HashMap<Integer, Integer> counts, ChatGroupMessageList messages,
			List<? extends ChatGroupMessageEntry> entries) {
		updateAll(counts, messages, entries);
	}

	public void updateAll(HashMap<Integer, Integer> counts, ChatGroupMessageList messages,
			List<? extends ChatGroupMessageEntry> entries) {
		groupCounts = counts == null ? new HashMap<Integer, Integer>() : counts;
		messageList = messages;
		setData(entries);
	}

	public void setGroups(List<? extends ChatGroupMessageEntry> entries) {
		setData(entries);
	}

	public void setMessages(List<? extends ChatGroupMessageEntry> entries) {
		setData(entries);
	}

	public void setMessageList(List<? extends ChatGroupMessageEntry> entries) {
		setData(entries);
	}

	public void setMessageList(ChatGroupMessageList messages) {
		messageList = messages;
		notifyDataSetChanged();
	}

	/** Adds messages to those the adapter holds (the unread or loaded messages of the list). */
	public void addMessages(ChatGroupMessageList messages) {
		if (messageList == null) {
			messageList = new ChatGroupMessageList();
		}
		if (messages != null) {
			messageList.addAll(messages);
		}
		notifyDataSetChanged();
	}

	public void setGroupCounts(HashMap<Integer, Integer> counts) {
		groupCounts = counts == null ? new HashMap<Integer, Integer>() : counts;
		notifyDataSetChanged();
	}

	// ---- search

	/** On a search screen the rows show the message found and carry its id. */
	public void setSearchMode(boolean searchMode) {
		this.searchMode = searchMode;
	}

	public void setSearchKey(String key) {
		searchKey = key == null ? "" : key;
	}

	/** While searching, the rows are those matching the search key (filterResults). */
	public void setSearching(boolean searching) {
		this.searching = searching;
		if (!searching) {
			items = allItems;
			notifyDataSetChanged();
		}
	}

	/** Shows only the entries whose message or name matches the text. */
	public void filterResults(String text) {
		searchKey = text == null ? "" : text;
		if (searchKey.length() == 0) {
			items = allItems;
		} else {
			List<ChatGroupMessageEntry> found = new ArrayList<ChatGroupMessageEntry>();
			String lower = searchKey.toLowerCase();
			for (ChatGroupMessageEntry entry : allItems) {
				String name = nameOf(entry.group);
				if ((entry.message != null && entry.matchesSearch(searchKey))
						|| (name != null && name.toLowerCase().contains(lower))) {
					found.add(entry);
				}
			}
			items = found;
		}
		notifyDataSetChanged();
	}

	// ---- names

	/** The name of a private-number conversation's number (a hidden contact's, else the phone book's), else the number. */
	public String getContactName(String number) {
		if (number == null) {
			return "";
		}
		String name = contactNames.get(number);
		if (name == null) {
			name = TelviVexUtils.getContactNameByNumber(context, number);
			if (name == null || name.length() == 0) {
				name = number;
			}
			contactNames.put(number, name);
		}
		return name;
	}

	public String getContactBriveToName(String number) {
		return getContactName(number);
	}

	public String getBriveToName(String number) {
		return getContactName(number);
	}

	private Friend friendOf(ChatGroup group) {
		try {
			// a friend's session is named by the friend's user id
			return AppState.getInstance().getFriends().getFriendByUserId(Long.parseLong(group.groupId));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private String nameOf(ChatGroup group) {
		if (group == null) {
			return "";
		}
		if (group.groupType == 10) {
			return getContactName(group.groupId);
		}
		if (group.title != null && group.title.length() > 0) {
			return group.title;
		}
		if (group.groupName != null && group.groupName.length() > 0) {
			return group.groupName;
		}
		// a circle's session is named by the circle's id: the circle's own title, as its chat shows it
		ChatGroup2 circle = group.groupType == 3 && group.groupId != null && group.groupId.matches("\\d+")
				? GroupManager.getGroup(Long.parseLong(group.groupId), context) : null;
		if (circle != null && circle.title != null && circle.title.length() > 0) {
			return circle.title;
		}
		Friend friend = friendOf(group);
		return friend != null ? friend.getName() : group.groupId;
	}

	/**
	 * The last message in words, as the chat's own message lists show it: a document or voice
	 * record by its name (read from its manifest), a note by its title, a contact card by its
	 * name, a gift by its plan's title; a picture, video or voice shows no words (its row holds only its file). Text and the
	 * rest as written. A message deleted once read (10) or recalled (11) shows the chat's notice instead.
	 */
	private String shownText(ChatGroupMessage message) {
		if (11 == message.isDeleteFromRemote) {
			return context.getString(R.string.Key_6316_message_recalled);
		} else if (10 == message.isDeleteFromRemote) {
			return context.getString(R.string.Key_6111_message_deleted);
		}
		switch (message.messageType) {
		case 61:
			SyveViaData document = SyveViaUtils.readDocument(new File(message.message));
			return document == null ? "" : ChatFilePaths.stripFileExtension(document.name);
		case 60:
			return message.subPath;
		case 6:
			return GiftMessageSender.getPlanTitle(message.giftType, context);
		case 4:
			try {
				Contact card = new VcardCodec().importVcard(message.message, context);
				return card == null ? "" : NameFormatter.format(card.nickname, 12);
			} catch (IOException e) {
				return "";
			}
		case 2: case 3: case 5: case 18: case 102: case 103:
			return "";
		default:
			return message.message;
		}
	}

	// ---- selection

	@SuppressWarnings("unchecked")
	public <T extends ChatGroupMessageEntry> ConcurrentHashMap<Integer, T> getSelectedItems() {
		return (ConcurrentHashMap<Integer, T>) (ConcurrentHashMap<Integer, ?>) selectedItems;
	}

	public <T extends ChatGroupMessageEntry> ConcurrentHashMap<Integer, T> getSelectedMessages() {
		return getSelectedItems();
	}

	public <T extends ChatGroupMessageEntry> ConcurrentHashMap<Integer, T> getCheckedItems() {
		return getSelectedItems();
	}

	@SuppressWarnings("unchecked")
	public void setSelectedItems(ConcurrentHashMap<Integer, ? extends ChatGroupMessageEntry> selected) {
		selectedItems = selected == null ? new ConcurrentHashMap<Integer, ChatGroupMessageEntry>()
				: (ConcurrentHashMap<Integer, ChatGroupMessageEntry>) (ConcurrentHashMap<Integer, ?>) selected;
		notifyDataSetChanged();
	}

	public void setSelectedMessages(ConcurrentHashMap<Integer, ? extends ChatGroupMessageEntry> selected) {
		setSelectedItems(selected);
	}

	// ---- the pictures' loading follows the screen

	public void pause() {
		photoLoader.pause();
	}

	public void resume() {
		photoLoader.resume();
	}

	public void release() {
		photoLoader.release();
	}

	public void destroy() {
		photoLoader.release();
		allItems.clear();
		items = allItems;
	}

	// ---- rows

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public ChatGroupMessageEntry getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.messages_item, parent, false);
		}
		ChatGroupMessageEntry entry = getItem(position);
		ChatGroup group = entry.group;
		ChatGroupMessage message = entry.message;
		String name = nameOf(group);
		((TextView) convertView.findViewById(R.id.messages_item_name_textView)).setText(name);
		TextView messageView = (TextView) convertView.findViewById(R.id.messages_item_message_textView);
		TextView timeView = (TextView) convertView.findViewById(R.id.messages_item_time_textView);
		if (message != null) {
			messageView.setText(shownText(message));
			try {
				timeView.setText(DateUtils2.formatChatTime(message.time, context));
			} catch (Exception e) {
				timeView.setText(message.time);
			}
		} else {
			messageView.setText("");
			timeView.setText("");
		}
		TextView countView = (TextView) convertView.findViewById(R.id.messages_item_count_textView);
		Integer unread = group == null ? null : groupCounts.get(group.id);
		if (!searchMode && unread != null && unread > 0) {
			countView.setText(String.valueOf(unread));
			countView.setVisibility(View.VISIBLE);
		} else {
			countView.setVisibility(View.GONE);
		}
		ImageView iconView = (ImageView) convertView.findViewById(R.id.messages_item_icon_imageView);
		Friend friend = group == null || group.groupType == 3 ? null : friendOf(group);
		if (friend != null) {
			photoLoader.load(iconView, friend.phoId);
		} else {
			iconView.setImageResource(group != null && group.groupType == 3 ? R.drawable.circle : R.drawable.friend);
		}
		boolean selected = group != null && selectedItems.containsKey(group.id);
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.messages_item_checkbox);
		checkBox.setTag(entry);
		checkBox.setChecked(selected);
		checkBox.setVisibility(selected ? View.VISIBLE : View.GONE);
		// The secretary's entry (group id -1) is told apart from the chats by the click listeners;
		// the Chats tab's search results (searching) carry their chat's group id and message row id.
		convertView.setTag(R.id.messages_item_count_textView, Integer.valueOf(group == null ? 0
				: searching ? group.id : group.id == -1 ? -1 : 0));
		convertView.setTag(R.id.messages_item_message_textView, Long.valueOf(message == null ? 0L
				: searching ? message.id : searchMode ? message.jucoreMsgId : 0L));
		convertView.setTag(R.id.messages_item_icon_imageView, entry);
		convertView.setTag(R.id.messages_item_name_textView, name);
		return convertView;
	}
}
