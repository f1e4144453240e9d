/*
 * Lists friends from a FriendManager as rows that can be ticked for an SMS invite, with a category
 * header on the first row and no divider under the last. checkedStates maps each friend's userId
 * to a checked flag; the constructor sets every flag for the friends present then to false.
 * SmsInviteCheckListener, shared by all rows, flips entries through the static accessors and tells
 * the SelectionListener whether anything is still checked. When highlighting is on and filterText
 * is non-empty, the first case-insensitive match of the filter inside each name is coloured.
 */
package app.contacts.picker;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import app.group.session.FriendManager;
import app.util.DateTextUtil;
import app.util.FriendPhotoLoader;

import ws.cysano.im.model.friends.Friend;
import ws.cysano.sentry.R;

/**
 * 短信邀请好友
 */

public class SmsInviteAdapter extends BaseAdapter {

	public FriendManager friends;
	public FriendPhotoLoader avatarLoader;
	public LayoutInflater inflater;
	public SmsInviteHolder holder;
	/**
	 * Keyed by Friend.userId; a userId missing from the map reads as unchecked.
	 */
	public HashMap<Long, Boolean> checkedStates;
	public SelectionListener selectionListener;
	public Context context;
	public String filterText = "";
	public boolean highlighting = false;
	public View.OnClickListener checkClickListener;

	/**
	 * checkedStates is seeded from the friends present at this point; friends supplied later
	 * through setFriends get no entry but read as unchecked.
	 */
	public SmsInviteAdapter(Context context, FriendManager friends, SelectionListener listener) {
		this.context = context;
		this.friends = friends;
		avatarLoader = new FriendPhotoLoader(context, R.drawable.contact_friend_bg);
		selectionListener = listener;
		checkClickListener = new SmsInviteCheckListener(this);
		inflater = LayoutInflater.from(context);
		initCheckedStates();
	}

	// Accessors used by SmsInviteCheckListener
	public static boolean isChecked(SmsInviteAdapter adapter, long userId) {
		return adapter.isItemChecked(userId);
	}

	/** Whether each friend (by userId) is checked. */
	public HashMap<Long, Boolean> getSelectionMap() {
		return checkedStates;
	}

	public static HashMap checkedStatesOf(SmsInviteAdapter adapter) {
		return adapter.checkedStates;
	}

	public static void updateCheckView(SmsInviteAdapter adapter, ImageView imageView, boolean isChecked) {
		adapter.setCheckImage(imageView, isChecked);
	}

	public static boolean hasCheckedItemsOf(SmsInviteAdapter adapter) {
		return adapter.hasCheckedItems();
	}

	public static SelectionListener selectionListenerOf(SmsInviteAdapter adapter) {
		return adapter.selectionListener;
	}
	 
	@Override
	public long getItemId(int position) {
		return position;
	}
	 
	@Override
	public Object getItem(int position) {
		return friends.get(position);
	}
	
	@Override
	public int getCount() {
	    if (friends == null) {
	        return 0;
	    }
	    return friends.size();
	}
	
   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
	   if (convertView == null) {
		   holder = new SmsInviteHolder();
		   convertView = inflater.inflate(R.layout.smsinvitefriend_item, null);
		   holder.nameView = (TextView) convertView.findViewById(R.id.contacts_item_name_textView);
		   holder.avatarView = (ImageView) convertView.findViewById(R.id.group_add_member_item_imageView);
		   holder.checkView = (ImageView) convertView.findViewById(R.id.group_add_member_item_iv);
		   holder.categoryView = (TextView) convertView.findViewById(R.id.item_category_textView);
		   holder.dividerView = (ImageView) convertView.findViewById(R.id.null_imageView);
		   holder.alphaBar = (RelativeLayout) convertView.findViewById(R.id.item_alpha_bar);
		   holder.categoryBar = (RelativeLayout) convertView.findViewById(R.id.item_category_bar);
		   convertView.setTag(holder);
	     } else {
	    	 holder = (SmsInviteHolder) convertView.getTag();
		 }
		 Friend friend = (Friend) getItem(position);
		 avatarLoader.load(holder.avatarView,friend.phoId);
		 bindName(holder.nameView,friend.getName());
	     // userId is stored as the tag that SmsInviteCheckListener reads back as a Long; the image
	     // is not clickable, so taps reach the row listener.
	     holder.checkView.setTag(friend.userId);
	     holder.checkView.setClickable(false);
	     boolean isChecked = isItemChecked(friend.userId);
	     setCheckImage(holder.checkView, isChecked);
	     
	     convertView.setOnClickListener(checkClickListener);
	     // Both bars are hidden first because a recycled row may have shown them; only row 0 then
	     // shows its category bar.
	     holder.categoryBar.setVisibility(View.GONE);
		 holder.alphaBar.setVisibility(View.GONE);
		 if (position == 0) {
				holder.categoryBar.setVisibility(View.VISIBLE);
				holder.categoryView.setText(context.getString(R.string.cysano_friend));
		 }
		 // Only the last row hides its divider; every other row sets it visible again in case the
		 // view was recycled from a last row.
		 if(position == getCount()-1){
					   holder.dividerView.setVisibility(View.GONE);
		 }else{
			            holder.dividerView.setVisibility(View.VISIBLE);
		 }
	    return convertView;
	}
	
	/**
	 * Creates a new map, discarding all earlier check states; friends sharing a userId collapse
	 * into one entry.
	 */
	public final void initCheckedStates() {
		checkedStates = new HashMap<Long, Boolean>();
		for (int i = 0; i < friends.size(); i++) {
			Friend friend = friends.get(i);
			checkedStates.put(friend.userId, false);
		}
	}
	
	/**
	 * Returns true at the first true entry; an empty map gives false.
	 */
	public final boolean hasCheckedItems() {
		for (Map.Entry<Long, Boolean> entry : checkedStates.entrySet()) {
			if (entry.getValue()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Swaps the data only: it neither notifies the list nor reseeds checkedStates.
	 */
	public void setFriends(FriendManager friends) {
		this.friends = friends;
	}
	
	public HashMap<Long, Boolean> getCheckedStates() {
		return checkedStates;
	}

	public final boolean isItemChecked(long userId) {
		Boolean isChecked = checkedStates.get(userId);
		return isChecked == null ? false : isChecked.booleanValue();
	}
	
	/**
	 * Unchecked rows make the image INVISIBLE rather than GONE, so the image still takes its space
	 * and the row layout does not shift.
	 */
	public final void setCheckImage(ImageView imageView, boolean isChecked) {
		if (isChecked) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(R.drawable.sms_invite_friend_select);
		} else {
			imageView.setVisibility(View.INVISIBLE);
		}
	}

	public void setHighlighting(boolean highlighting) {
		this.highlighting = highlighting;
	}

	/**
	 * Lower-cases both strings so the match ignores case, then colours filterText.length()
	 * characters from the match start. Filter "an" in "Joanna" matches at index 2 and colours
	 * characters 2 and 3. With no match, the name is still set, as an uncoloured SpannableString.
	 */
	public final void bindName(TextView nameView, String text) {
		if (highlighting && !DateTextUtil.isEmpty(filterText)) {
			String filterTextUpdated = filterText.toLowerCase();
			String textUpdated = text.toLowerCase();
			int highlightStart = textUpdated.indexOf(filterTextUpdated);
			SpannableString spanString = new SpannableString(text);
			if (-1 != highlightStart) {
				spanString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_3095fc)), highlightStart, highlightStart + filterText.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			nameView.setText(spanString);
		} else {
			nameView.setText(text);
		}
	}
	
	public void setFilterText(String filterText) {
		this.filterText = filterText;
	}
	
    public interface SelectionListener {
		public void onSelectionChanged(boolean hasSelection);
	}
    
  class SmsInviteHolder {
		public RelativeLayout alphaBar;
		public RelativeLayout categoryBar;
		public TextView categoryView;
		public ImageView avatarView;
		public TextView nameView;
		public ImageView checkView;
		public ImageView dividerView;
	}

}
