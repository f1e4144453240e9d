/*
 * Backs a contact-picker list that mixes friend rows (type 1), group chat rows (type 4), hidden
 * contacts (type 2) and visible contacts (type 3), plus a type 5 row that offers the typed search
 * text as a phone number. getView reuses or inflates a row through getOrCreateItemView, then
 * bindView fills it by type and shows a section header only where the position equals that
 * section's start, computed from headerCount, circleCount, hiddenCount and startIndex. Scroll
 * state pauses and resumes two photo loaders. The adapter passes itself to its click and dialog
 * listeners, and static accessors expose its fields and actions to them. Picking a phone number
 * either opens a choice dialog or starts a number-selection activity for result code 2.
 */
package app.choose.list;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.telvivex.db.TelviVexTableOperation;
import app.util.AvatarLoader;
import app.util.BitmapUtils;
import app.util.DateTextUtil;
import app.util.FriendPhotoLoader2;
import app.util.ImageLoader;
import app.group.session.ChatGroup2;
import app.contact.data.Contact;
import app.contact.data.ContactPhone;
import app.guide.ConsentText;
import app.ui.dialog2.CustomDialog;
import app.ui.country.PhoneNumbers;
import app.contacts.search.ContactSearchUtils;

import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.contacts.QuickAlphabeticBar;
import ws.cysano.im.ui.friends.MsgChooseFriendActivity;
import ws.cysano.im.ui.telvivex.PrivatePhoneNumberSelectToUseForRestActivity;
import ws.cysano.im.ui.telvivex.PrivateSelectPhoneNumberActivity;
import ws.cysano.sentry.R;

/**
 * Scroll callbacks reach this adapter only if it is also registered as the list's scroll listener,
 * not just as its adapter.
 */
public class ChooseFriendAdapter2 extends BaseAdapter implements AbsListView.OnScrollListener {
    /**
     * Rows in display order; the section start offsets below index into this list.
     */
    public ArrayList<ChooseItem.ContactItem> items;
    public FriendPhotoLoader2 cysaNoHeadLoader;
    public AvatarLoader circleLoader;
    public ImageLoader contactLoader;
    public int headerCount;
    /**
     * First position buildAlphaIndex scans, and one of the terms that place the visible-contacts
     * header.
     */
    public int startIndex;
    /**
     * Maps each index key to the first row position carrying it; filled only from the constructor,
     * so later updateData calls leave it as built from the first items.
     */
    public HashMap<String, Integer> alphaIndexMap = new HashMap<String, Integer>();
    public MsgChooseFriendActivity activity;
    public int hiddenCount;
    /**
     * Reset to 0 when only one number leads straight to the selection activity; listeners set it
     * through setPhonePosition.
     */
    public int phonePosition;
    /**
     * Stays 0 until updateData passes a value; used as the friends header position and added into
     * every other section's start.
     */
    public int circleCount = 0;
    public int groupId;
    public Contact contactList;
    /**
     * Used for name highlighting, the type 5 row label, and as the number source in
     * selectPhoneNumber.
     */
    public String searchText = "";
    public boolean highlightSearch = false;
    /**
     * 0 makes selectPhoneNumber show the buy dialog; any other value opens the number-selection
     * activity.
     */
    public int mode;
    /**
     * 0 sends a single-number contact to PrivateSelectPhoneNumberActivity; any other value opens
     * the selection activity for result.
     */
    public int simType;

    /**
     * Holds a row's child views so recycled rows skip findViewById; the holder is stored as the
     * row view's tag.
     */
    public static class ViewHolder {
        public TextView enterText;

        public TextView nameText;
        public ImageView emptyIcon;
        public ImageView avatar;
        public TextView categoryText;
        public RelativeLayout categoryBar;
        public RelativeLayout headLayout;
        public RelativeLayout itemLayout;
        public ImageView rightArrow;
    }

    /**
     * One listener for every row; bindView stores the row's ContactItem as the item layout's tag
     * so the listener can tell rows apart.
     */
    public View.OnClickListener itemClickListener = new ShareItemClickListener(this);

    public ChooseFriendAdapter2(MsgChooseFriendActivity activity, ArrayList<ChooseItem.ContactItem> items,
                                int headerCount, int startIndex, int hiddenCount,
                                QuickAlphabeticBar bar, int groupId, int simType) {
        this.activity = activity;
        this.items = items;

        cysaNoHeadLoader = new FriendPhotoLoader2(activity, R.drawable.contact_friend_bg);
        circleLoader = new AvatarLoader(activity, R.drawable.contact_friend_bg);
        contactLoader = new ImageLoader(activity, R.drawable.contact_friend_bg);

        this.headerCount = headerCount;
        this.startIndex = startIndex;
        this.hiddenCount = hiddenCount;
        this.groupId = groupId;
        this.simType = simType;

        // The index is built only when rows exist from startIndex on; for example startIndex 5
        // with 5 items builds none.
        if (this.startIndex < items.size()) {
            buildAlphaIndex(bar);
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        if (null == items) {
            return null;
        }
        // Out-of-range positions such as -1 or items.size() give null, which bindView treats as
        // nothing to draw.
        return position > -1 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        if (null == items) {
            return -1;
        }
        return position > -1 && position < items.size() ? position : -1;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Always returns a view whose tag is a ViewHolder, either a recycled row or a freshly
        // inflated one.
        view = getOrCreateItemView(view);
        bindView(position, view, (ViewHolder) view.getTag());
        return view;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Idle resumes loading and fling pauses it; a touch scroll leaves loading as it was.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            resumeLoading();
        } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            pauseLoading();
        }
    }

    /**
     * Only these two loaders are paused; each is null-checked because both are public fields.
     */
    public void pauseLoading() {
        if (circleLoader != null) {
            circleLoader.pause();
        }
        if (cysaNoHeadLoader != null) {
            cysaNoHeadLoader.pause();
        }
    }

    public void resumeLoading() {
        if (circleLoader != null) {
            circleLoader.resume();
        }
        if (cysaNoHeadLoader != null) {
            cysaNoHeadLoader.resume();
        }
    }

    /**
     * Inflates with a null parent and caches child views in a new ViewHolder, or reuses the given
     * row's holder. Either way it resets the parts that only some row types change, so a recycled
     * row starts clean.
     */
    public final View getOrCreateItemView(View itemView) {
        ViewHolder holder;
        if (null == itemView) {
            holder = new ViewHolder();
            itemView = LayoutInflater.from(activity).inflate(R.layout.choose_all_contacts_adapter_item, null);
            holder.nameText = (TextView) itemView.findViewById(R.id.choose_friend_item_friend_name_textview);
            holder.emptyIcon = (ImageView) itemView
                    .findViewById(R.id.iv_null_msg_choose_friend);
            holder.avatar = (ImageView) itemView
                    .findViewById(R.id.choose_friend_item_head_imageView);
            holder.headLayout = (RelativeLayout) itemView.findViewById(R.id.head_image_layout);
            holder.categoryBar = (RelativeLayout) itemView.findViewById(R.id.item_category_bar);
            holder.categoryText = (TextView) itemView.findViewById(R.id.item_category_textView);
            holder.itemLayout = (RelativeLayout) itemView.findViewById(R.id.choose_friend_item_relativelayout);
            holder.rightArrow = (ImageView) itemView.findViewById(R.id.iv_msg_choose_contact_right);
            holder.enterText = (TextView) itemView.findViewById(R.id.iv_msg_choose_contact_enter_textview);
            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
            // A recycled row may have had its header hidden by showCategory; showing it again here
            // lets bindView decide afresh.
            holder.categoryBar.setVisibility(View.VISIBLE);
        }
        // The avatar tag is set again only for friends with a photo id, so clearing it keeps an
        // old id from staying on a row that now shows something else.
        holder.avatar.setTag(null);
        // Only type 5 rows show the arrow and enter text, so they start hidden on every row.
        holder.rightArrow.setVisibility(View.GONE);
        holder.enterText.setVisibility(View.GONE);
        return itemView;
    }

    /**
     * Records, for each index key, the first position from startIndex on whose contact has it,
     * then gives the map to the bar. For example keys A at 5, A at 6 and B at 7 give {A:5, B:7};
     * rows with no item or no contact are skipped.
     */
    public final void buildAlphaIndex(QuickAlphabeticBar bar) {
        if (null == bar) {
            return;
        }
        int sz = items.size();
        for (int i = startIndex; i < sz; ++i) {
            if (null == items || null == items.get(i) || null == items.get(i).contact) {
                continue;
            }
            String currentStr = ContactSearchUtils.getIndexKey(items.get(i).contact.sortKey);
            // The first position wins, so jumping to a key lands on the top row for that key.
            if (!alphaIndexMap.containsKey(currentStr)) {
                alphaIndexMap.put(currentStr, Integer.valueOf(i));
            }
        }
        bar.setAlphaIndexer(alphaIndexMap);
    }

    /**
     * Swaps in a new list and counts and redraws; groupId, simType and the alpha index keep their
     * earlier values.
     */
    public void updateData(ArrayList<ChooseItem.ContactItem> items,
                           int headerCount, int startIndex, int hiddenCount,
                           int circleCount) {
        this.items = items;
        this.headerCount = headerCount;
        this.startIndex = startIndex;
        this.hiddenCount = hiddenCount;
        this.circleCount = circleCount;
        notifyDataSetChanged();
    }

    /**
     * Fills one row by its type. nextContactItem is read first so each section can show emptyIcon
     * only when the following row has the same type, which hides it on the last row of each
     * section and on the last row of the list.
     */
    public final void bindView(int position, View view, ViewHolder holder) {
        ChooseItem.ContactItem contactItem = (ChooseItem.ContactItem) getItem(position);
        ChooseItem.ContactItem nextContactItem = null;
        if (position + 1 < items.size()) {
            nextContactItem = (ChooseItem.ContactItem) getItem(position + 1);
        }
        // Cleared before the null check so a row with no item is not left holding an earlier row's
        // click handler.
        holder.itemLayout.setOnClickListener(null);
        if (null == contactItem) {
            return;
        }

        holder.emptyIcon.setVisibility(View.VISIBLE);
        holder.headLayout.setVisibility(View.VISIBLE);
        // Type 5 turns the name blue, so each bind restores the default color first.
        holder.nameText.setTextColor(activity.getResources().getColor(R.color.contact_text_color_black));

        showFirstLabel(contactItem.type, holder);
        holder.itemLayout.setTag(contactItem);
        holder.itemLayout.setOnClickListener(itemClickListener);

        switch (contactItem.type) {
            case 1:
                Friend friend = contactItem.friend;
                // The friends header appears at position circleCount; for example with circleCount
                // 1 it is on row 1.
                showCategory(position, circleCount, R.string.cysano_friend, holder);

                // A photo id of 0 means no photo, so the default drawable is shown; otherwise the
                // id goes on the tag and the loader fetches the image.
                if (0 == friend.phoId) {
                    holder.avatar.setImageResource(R.drawable.contact_friend_bg);
                } else {
                    holder.avatar.setTag(Long.valueOf(friend.phoId));
                    cysaNoHeadLoader.showPhoto(holder.avatar, friend.phoId);
                }

                // With highlighting on, highlightText sets the text itself, colouring the first
                // case-insensitive match of the search text.
                if (highlightSearch) {
                    highlightText(holder.nameText, friend.getName());
                } else {
                    holder.nameText.setText(friend.getName());
                }
                if (nextContactItem != null && nextContactItem.type == 1) {
                    holder.emptyIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.emptyIcon.setVisibility(View.GONE);
                }
                break;
            case 4:

                ChatGroup2 chatGroup = contactItem.chatGroup;
                Bitmap bitmap = chatGroup.loadAvatar();
                if (highlightSearch) {
                    highlightText(holder.nameText, chatGroup.title);
                } else {
                    holder.nameText.setText(chatGroup.title);
                }
                if (null != bitmap) {
                    // The group's own bitmap is rounded before display; with none, the circle
                    // drawable is used.
                    holder.avatar.setImageBitmap(BitmapUtils.toRoundedCorners(bitmap, 2000));
                } else {
                    holder.avatar.setImageResource(R.drawable.circle);
                }
                // Groups start at headerCount + circleCount; for example headerCount 2 and
                // circleCount 1 put the header on row 3.
                showCategory(position, headerCount + circleCount, R.string.my_circles, holder);

                if (nextContactItem != null && nextContactItem.type == 4) {
                    holder.emptyIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.emptyIcon.setVisibility(View.GONE);
                }
                break;
            case 3:
                final Contact visibleContact = contactItem.contact;
                // Visible contacts start at headerCount + hiddenCount + startIndex + circleCount;
                // for example 2 + 3 + 4 + 1 puts the header on row 10.
                showCategory(position, headerCount + hiddenCount + startIndex + circleCount, R.string.pull_in_contacts_visible, holder);
                circleLoader.loadPhoto(holder.avatar, visibleContact.photoId);
                if (highlightSearch) {
                    highlightText(holder.nameText, visibleContact.displayName);
                } else {
                    holder.nameText.setText(visibleContact.displayName);
                }
                // get(0) throws on an empty number list, so every visible contact row needs at
                // least one number.
                ContactPhone phone = visibleContact.numbers.get(0);
                if (nextContactItem != null && nextContactItem.type == 3) {
                    holder.emptyIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.emptyIcon.setVisibility(View.GONE);
                }
                break;
            case 2:
                final Contact hiddenContact = contactItem.contact;
                // Hidden contacts start at headerCount + circleCount + hiddenCount; for example 2
                // + 1 + 3 puts the header on row 6.
                showCategory(position, headerCount + circleCount + hiddenCount, R.string.contacts_hidden_contacts, holder);
                contactLoader.loadImageById(holder.avatar, hiddenContact.contactId);
                if (highlightSearch) {
                    highlightText(holder.nameText, hiddenContact.displayName);
                } else {
                    holder.nameText.setText(hiddenContact.displayName);
                }
                // As with visible contacts, a hidden contact needs at least one number or get(0)
                // throws.
                ContactPhone phone2 = hiddenContact.numbers.get(0);
                if (nextContactItem != null && nextContactItem.type == 2) {
                    holder.emptyIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.emptyIcon.setVisibility(View.GONE);
                }
                break;
            // The search-as-number row always shows its header bar, hides the avatar area, skips
            // showCategory and labels itself with the quoted search text in blue.
            case 5:
                holder.rightArrow.setVisibility(View.VISIBLE);
                holder.enterText.setVisibility(View.VISIBLE);
                holder.emptyIcon.setVisibility(View.GONE);
                holder.categoryBar.setVisibility(View.VISIBLE);
                holder.categoryText.setText(activity.getString(R.string.Key_6079_phone_number));
                holder.headLayout.setVisibility(View.GONE);
                holder.nameText.setText("To \"" + searchText + "\"");
                holder.nameText.setTextColor(activity.getResources().getColor(R.color.color_3095fc));
                break;
        }

    }

    /**
     * With more than one number it lists each as label:number plus a Cancel entry in a dialog.
     * With one or none it skips the dialog: simType 0 starts PrivateSelectPhoneNumberActivity and
     * finishes the current screen, otherwise it starts the selection activity for result code 2
     * with phone beans for this groupId.
     */
    public final void showPhoneChoices(final Contact contact, final boolean isShowSim) {
        if (contact.numbers.size() > 1) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            final List<String> numberList = new ArrayList<String>();
            for (int i = 0; i < contact.numbers.size(); i++) {
                ContactPhone phone = contact.numbers.get(i);
                numberList.add(getNumberTip(phone.type, activity) + ":" + phone.number);
            }
            // entryCount counts the Cancel entry. For example, 3 numbers give 4 entries with Cancel
            // at index 3, and the dialog listener receives this count.
            final int entryCount = numberList.size() + 1;
            final String[] numbers = new String[entryCount];
            // Cancel is appended after the numbers, so it is always the last entry.
            numberList.add(activity.getString(R.string.cancel));
            // The array is already sized to entryCount, so toArray fills it in place with every
            // number and Cancel.
            final String[] strs = numberList.toArray(numbers);
            builder.setItems(strs, new PhoneSelectDialogListener(this, entryCount, isShowSim));
            builder.create().show();
        } else {
            if (simType == 0) {
                final Intent intent = new Intent(activity, PrivateSelectPhoneNumberActivity.class);
                activity.startActivity(intent);
                activity.finish();
            } else {
                Intent selectIntent = new Intent(activity, PrivatePhoneNumberSelectToUseForRestActivity.class);
                selectIntent.putExtra("from", "ChooseFriendActivity");
                selectIntent.putExtra("is_show_sim", isShowSim);
                // With only one choice the first position is recorded before the result comes
                // back.
                this.phonePosition = 0;
                selectIntent.putExtra("title", "query_text");
                selectIntent.putParcelableArrayListExtra("phone_list", TelviVexTableOperation
                        .getPhoneBeans("" + groupId, "query_text"));
                activity.startActivityForResult(selectIntent, 2);
            }
        }
    }
    /**
     * Turns a phone type code into its label: codes 1 to 10, 14 and 19 have their own strings, and
     * any other code, including 0, falls back to the mobile label.
     */
    public final String getNumberTip(int type, final Context context) {
        String str;
        switch (type) {
            case 1:
                str = context.getResources().getString(R.string.number_tip_familyphone);
                break;
            case 2:
                str = context.getResources().getString(R.string.number_tip_mobile);
                break;
            case 3:
                str = context.getResources().getString(R.string.number_tip_workphone);
                break;
            case 4:
                str = context.getResources().getString(R.string.number_tip_workfax);
                break;
            case 5:
                str = context.getResources().getString(R.string.number_tip_familyfax);
                break;
            case 6:
                str = context.getResources().getString(R.string.number_tip_pager);
                break;
            case 7:
                str = context.getResources().getString(R.string.number_tip_otherphone);
                break;
            case 8:
                str = context.getResources().getString(R.string.number_tip_callback);
                break;
            case 9:
                str = context.getResources().getString(R.string.number_tip_carphone);
                break;
            case 10:
                str = context.getResources().getString(R.string.number_tip_companymain);
                break;
            case 19:
                str = context.getResources().getString(R.string.number_tip_assistant);
                break;
            case 14:
                str = context.getResources().getString(R.string.number_tip_radio);
                break;
            default:
                str = context.getResources().getString(R.string.number_tip_mobile);
                break;
        }
        return str;
    }

    /**
     * Only friend rows are made visible here; no type hides the name.
     */
    public final void showFirstLabel(int type, ViewHolder holder) {
        if (type == 1) {
            holder.nameText.setVisibility(View.VISIBLE);
        }
    }

    // Shows the section header only on the first row of its section.
    public final void showCategory(int position, int title, int res, ViewHolder holder) {
        // title is a row position, the section's first row; res is the string resource shown in
        // the header.
        if (position == title) {
            holder.categoryBar.setVisibility(View.VISIBLE);
            holder.categoryText.setText(res);
        } else {
            holder.categoryBar.setVisibility(View.GONE);
        }
    }

    // Accessors and actions the adapter's click and dialog listeners use.

    public static MsgChooseFriendActivity getActivity(ChooseFriendAdapter2 adapter) {
        return adapter.activity;
    }

    public static int getGroupId(ChooseFriendAdapter2 adapter) {
        return adapter.groupId;
    }

    public static int getSimType(ChooseFriendAdapter2 adapter) {
        return adapter.simType;
    }

    public static String getSearchText(ChooseFriendAdapter2 adapter) {
        return adapter.searchText;
    }

    public static Contact setContactList(ChooseFriendAdapter2 adapter, Contact contact) {
        // Returns the value it assigns, like setPhonePosition below.
        return adapter.contactList = contact;
    }

    public static int setPhonePosition(ChooseFriendAdapter2 adapter, int position) {
        return adapter.phonePosition = position;
    }

    public static void showPhoneChoiceFor(ChooseFriendAdapter2 adapter, Contact contact, boolean isShowSim) {
        adapter.showPhoneChoices(contact, isShowSim);
    }

    public static void callSelectPhone(ChooseFriendAdapter2 adapter) {
        adapter.selectPhoneNumber();
    }

    public int getPhonePosition() {
        return phonePosition;
    }

    public void setHighlightSearch(boolean highlightSearch) {
        this.highlightSearch = highlightSearch;
    }

    public Contact getContactList() {
        return contactList;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
    // highlight
    public final void highlightText(TextView v, String text) {
        if (!highlightSearch || DateTextUtil.isEmpty(searchText)) {
            return;
        }
        String copySearchKey = searchText.toLowerCase();
        String copyName = text.toLowerCase();
        int start = copyName.indexOf(copySearchKey);
        SpannableString spannableString = new SpannableString(text);
        if (-1 != start) {
            spannableString.setSpan(new ForegroundColorSpan(activity.getResources()
                            .getColor(R.color.color_3095fc)), start,
                    start + searchText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The text is set even when there is no match, just without a coloured span.
        v.setText(spannableString);
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    /**
     * Does nothing for empty search text. Otherwise it takes the digits from the search text; mode
     * 0 shows the buy dialog, any other mode stores the digits on the activity and opens the
     * number-selection activity.
     */
    public final void selectPhoneNumber() {
        if (DateTextUtil.isEmpty(searchText)) {
            return;
        }
        String textNumber = PhoneNumbers.extractDigits(searchText);
        PhoneNumbers.isLocalNumber(textNumber);
        if (mode == 0) {
            showBuyDialog();
        } else {
            activity.validPhone = textNumber;
            Intent selectIntent = new Intent(activity, PrivatePhoneNumberSelectToUseForRestActivity.class);
            selectIntent.putExtra("from", "ChooseFriendActivity");
            selectIntent.putExtra("is_show_sim", false);
            selectIntent.putExtra("title", "query_text");
            selectIntent.putExtra("search_input_phone_number", textNumber);
            // This path fetches phone beans with queryPhoneBeans and its true flag, unlike
            // getPhoneBeans in showPhoneChoices.
            selectIntent.putParcelableArrayListExtra("phone_list", TelviVexTableOperation
                    .queryPhoneBeans("" + groupId, "query_text", true));
            // Uses result code 2 like showPhoneChoices, so the activity handles both results under
            // the same code.
            activity.startActivityForResult(selectIntent, 2);
        }
    }

    public void showBuyDialog() {
        // With an active number for this groupId the dialog has one OK button going to
        // OpenPhoneManagerListener; without one it has Cancel plus a learn-more button going to
        // OpenPhoneSelectListener.
        if (TelviVexTableOperation.hasActivePhoneNumber("" + groupId)) {
            CustomDialog commonBuyDialog = new CustomDialog(activity);
            commonBuyDialog.setTitle(R.string.choose_friend_tip_no_buy_dialog_title);
            commonBuyDialog.showMessageResource(R.string.choose_friend_tip_buy_dialog_content);
            commonBuyDialog.showSingleButton(R.string.ok, new OpenPhoneManagerListener(this));
            commonBuyDialog.show();
        } else {
            CustomDialog commonBuyDialog = new CustomDialog(activity);
            commonBuyDialog.setTitle(R.string.choose_friend_tip_no_buy_dialog_title);
            commonBuyDialog.showMessage(ConsentText.friendTipNoBuyDialog(activity));
            commonBuyDialog.setPositiveButton(R.string.cancel, null);
            commonBuyDialog.setNegativeButton(R.string.choose_friend_learn_more,
                    new OpenPhoneSelectListener(this));
            commonBuyDialog.show();
        }
    }

    /**
     * Only circleLoader and cysaNoHeadLoader are shut down here; contactLoader is not.
     */
    public void clearLoaders() {
        if (null != circleLoader) {
            circleLoader.shutdown();
        }
        if (null != cysaNoHeadLoader) {
            cysaNoHeadLoader.shutdown();
        }
    }
}
