/*
 * Feeds a contact-picking list. Items flagged isLocal get a category bar at position 0 and no
 * letter header. The other items get a category bar at dividerPosition and letter headers worked
 * out from the neighbouring rows. Ticks are kept in checkedStates, keyed by item id rather than
 * position; isChecked reads them when a row is drawn, and getSelectedContacts collects them.
 * buildAlphaIndexer records the first position of each index key from the divider on, hands the
 * map to the QuickAlphabeticBar, and runs again in updateData. As a scroll listener, the adapter
 * pauses avatar loading while the list flings and resumes it when the list settles.
 */
package app.telvivex.select;

import android.content.Context;
import android.provider.ContactsContract;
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
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.contact.data.Contact;
import app.contact.data.ContactPhone;
import app.choose.list.ChooseItem;
import app.contacts.search.ContactSearchUtils;
import app.util.AvatarLoader;
import app.util.ImageLoader;
import app.util.StringUtil;

import ws.cysano.im.ui.contacts.QuickAlphabeticBar;
import ws.cysano.sentry.R;

/**
 * Adapter for selecting contacts, with alphabet sections.
 */
public class ContactSelectAdapter extends BaseAdapter implements
    AbsListView.OnScrollListener {
  /**
   * Rows in display order, kept by reference as passed in; only positions from dividerPosition on
   * are indexed by buildAlphaIndexer.
   */
  private ArrayList<ChooseItem.ContactItem> items;
  /**
   * Maps each index key to the first position holding it, counting only positions at or after
   * dividerPosition; updateData clears and rebuilds it.
   */
  private HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
  /**
   * Tick state per ChooseItem id, not per position, so it survives updateData; ids absent from the
   * map count as unchecked.
   */
  private HashMap<Integer, Boolean> checkedStates;
  private AvatarLoader photoLoader;
  private ImageLoader thumbLoader;
  private Context context;
  int dividerPosition;
  /**
   * One shared listener instance, attached to every bound row.
   */
  View.OnClickListener itemClickListener = new SelectContactsClickListener(this);

  public ContactSelectAdapter(Context context,
      ArrayList<ChooseItem.ContactItem> items, int dividerPosition,
      QuickAlphabeticBar alphabeticBar) {
    this.items = items;
    photoLoader = new AvatarLoader(context, R.drawable.friend);
    thumbLoader = new ImageLoader(context, R.drawable.friend);
    this.context = context;
    this.dividerPosition = dividerPosition; // first position of the visible contacts section
    // Every current id starts unchecked; items that share an id share one entry.
    initCheckedStates();

    // to calculate alpha index should exclude pc contacts
    if (this.dividerPosition < items.size()) {
      // Runs only when at least one row lies at or after the divider; for example, 3 items with
      // dividerPosition 3 leave the index empty.
      buildAlphaIndexer(alphabeticBar);
    }
  }

  /**
   * Returns the live map, not a copy, so the caller's changes alter what rows show and what
   * getSelectedContacts returns.
   */
  public static HashMap<Integer, Boolean> getCheckedStates(ContactSelectAdapter adapter) {
    return adapter.checkedStates;
  }

  private void initCheckedStates() {
    checkedStates = new HashMap<Integer, Boolean>();
    for (int i = 0; i < items.size(); i++) {
      checkedStates.put(items.get(i).id, false);
    }
  }

  /**
   * Only the avatar loader is paused on a fling and resumed when idle; SCROLL_STATE_TOUCH_SCROLL
   * changes nothing, and the thumbnail loader is never paused.
   */
  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
      resumeLoading();
    } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
      pauseLoading();
    }
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem,
      int visibleItemCount, int totalItemCount) {
  }

  public void pauseLoading() {
    photoLoader.pause();
  }

  // resume image loading
  public void resumeLoading() {
    photoLoader.resume();
  }

  @Override
  public int getCount() {
    return items == null ? 0 : items.size();
  }

  @Override
  public Object getItem(int position) {
    if (items == null) {
      return null;
    }

    if (position > -1 && position < items.size()) {
      return items.get(position);
    }
    return null;
  }

  /**
   * The id is the position itself, not the contact id; an out-of-range position or a null list
   * gives -1.
   */
  @Override
  public long getItemId(int position) {
    if (items == null) {
      return -1;
    }

    if (position > -1 && position < items.size()) {
      return position;
    }
    return -1;
  }

  /**
   * Reuses convertView when one is given, otherwise inflates a new row, then takes the holder
   * stored in its tag.
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = null;
    ViewHolder holder;

    view = obtainItemView(convertView);
    holder = (ViewHolder) view.getTag();
    bindView(position, view, holder);

    return view;
  }

  // return contacts selected by user
  public ArrayList<Contact> getSelectedContacts() {
    ArrayList<Contact> selectedContacts = new ArrayList<Contact>();

    // For each ticked id, every row with that id is added, so duplicate ids yield duplicate
    // contacts. The order follows HashMap iteration rather than list order, and the cost grows as
    // ticked ids times rows.
    Set<Map.Entry<Integer, Boolean>> entrys = checkedStates.entrySet();
    for (Map.Entry<Integer, Boolean> entry : entrys) {
      if (entry.getValue()) {
        long id = entry.getKey();
        for (int i = 0; i < items.size(); i++) {
          if (items.get(i).id == id) {
            selectedContacts.add(items.get(i).contact);
          }
        }
      }
    }

    return selectedContacts;
  }

  /**
   * Builds the row and its holder only when there is no view to reuse; the holder stays attached
   * through setTag for later calls.
   */
  private View obtainItemView(View convertView) {
    if (convertView == null) {
      ViewHolder holder = new ViewHolder();
      convertView = LayoutInflater.from(context).inflate(
          R.layout.select_contacts_item, null);
      holder.topLayout = (RelativeLayout) convertView
          .findViewById(R.id.select_contacts_item_top_relative);
      holder.topText = (TextView) convertView
          .findViewById(R.id.select_contacts_item_top_textView);
      holder.checkBox = (ImageView) convertView
          .findViewById(R.id.select_contacts_item_select_checkbox);
      // Keeps the check box from taking focus from the row.
      holder.checkBox.setFocusable(false);
      holder.nameText = (TextView) convertView
          .findViewById(R.id.select_contacts_item_name_textView);
      holder.emailText = (TextView) convertView
          .findViewById(R.id.select_contacts_item_email_textView);
      holder.headImage = (ImageView) convertView
          .findViewById(R.id.select_contacts_item_head_imageView);
      holder.lineImage = (ImageView) convertView
          .findViewById(R.id.select_contacts_item_line_imageView);
      holder.categoryLayout = (RelativeLayout) convertView
          .findViewById(R.id.item_category_bar);
      holder.categoryText = (TextView) convertView
          .findViewById(R.id.item_category_textView);
      holder.badgeImage = (ImageView) convertView
          .findViewById(R.id.small_badge_imageView);

      convertView.setTag(holder);
    }
    return convertView;
  }

  /**
   * Walks the rows from dividerPosition to the end and keeps the first position for each key from
   * ContactSearchUtils.getIndexKey. For example, keys K1, K1, K2 at positions 5, 6, 7 map K1 to 5
   * and K2 to 7. A null bar leaves the map unfilled, and null rows are skipped.
   */
  private void buildAlphaIndexer(QuickAlphabeticBar alphabeticBar) {
    if (alphabeticBar == null) {
      return;
    }
    int count = this.items.size();
    for (int i = this.dividerPosition; i < count; i++) {
      if (this.items == null || this.items.get(i) == null) {
        continue;
      }
      String index = ContactSearchUtils
          .getIndexKey(this.items.get(i).contact.sortKey);
      if (!alphaIndexer.containsKey(index)) {
        alphaIndexer.put(index, i);
      }
    }
    alphabeticBar.setAlphaIndexer(alphaIndexer);
  }

  // called when contact data changed
  public void updateData(ArrayList<ChooseItem.ContactItem> contacts,
      int dividerPosition, QuickAlphabeticBar alphabeticBar) {
    // Ticks are not reset, so ids present before stay ticked and new ids read as unchecked. The
    // index map must be cleared before the rebuild, because the first position stored for a key
    // wins and old positions would otherwise remain.
    items = contacts;
    this.dividerPosition = dividerPosition;
    notifyDataSetChanged();
    alphaIndexer.clear();
    buildAlphaIndexer(alphabeticBar);
  }

  // update main layout and section
  private void bindView(int position, View view, ViewHolder holder) {
    String title;
    // Null only for an out-of-range position, in which case the row is left as it was.
    ChooseItem.ContactItem contactItem = (ChooseItem.ContactItem) getItem(position);
    if (contactItem != null) {
      // Tags the check box with the row's item so the item can be recovered from that view.
      holder.checkBox.setTag(contactItem);
      view.setOnClickListener(itemClickListener);

      // Local contacts load through the thumbnail loader by id, show their bar only at position 0
      // and never get a letter header. The other contacts use the avatar loader, the bar at
      // dividerPosition and neighbour-based headers.
      if (contactItem.contact.isLocal) {
        thumbLoader.loadImageById(holder.headImage, contactItem.id);
        setCategoryVisibility(position, 0,
            R.string.contacts_hidden_contacts, holder);
        holder.topLayout.setVisibility(View.GONE); // hidden contacts section
                                                   // has no alphabet header
      } else {
        photoLoader.loadImage(holder.headImage, contactItem.id);
        setCategoryVisibility(position, dividerPosition,
            R.string.pull_in_contacts_visible, holder);
        bindSectionHeader(contactItem, position, holder);
      }

      // Only the first number is shown, so each contact needs at least one; an empty list fails
      // here.
      ContactPhone phone = contactItem.contact.numbers.get(0);
      title = getPhoneTypeLabel(phone.type, context);
      // Shown as the type label, a colon, then the number.
      holder.emailText.setText(title + ":" + phone.number);

      holder.nameText.setText(contactItem.contact.displayName);
      boolean checked = isChecked(contactItem);
      updateCheckIcon(holder.checkBox, checked);
    }
  }

  /**
   * Maps a ContactsContract phone type to its caption; any type without a case, custom types
   * included, falls back to the mobile caption.
   */
  private String getPhoneTypeLabel(int type, Context context) {
    String title = "";
    switch (type) {
    case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE: {
      title = context.getResources().getString(R.string.number_tip_mobile);
      break;
    }
    case ContactsContract.CommonDataKinds.Phone.TYPE_HOME: {
      title = context.getResources().getString(
          R.string.number_tip_familyphone);
      break;
    }
    case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER: {
      title = context.getResources()
          .getString(R.string.number_tip_otherphone);
      break;
    }

    case ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN: {
      title = context.getResources().getString(
          R.string.number_tip_companymain);
      break;
    }
    case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME: {
      title = context.getResources().getString(R.string.number_tip_familyfax);
      break;
    }
    case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER: {
      title = context.getResources().getString(R.string.number_tip_pager);
      break;
    }
    case ContactsContract.CommonDataKinds.Phone.TYPE_RADIO: {
      title = context.getResources().getString(R.string.number_tip_radio);
      break;
    }
    case ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK: {
      title = context.getResources().getString(R.string.number_tip_callback);
      break;
    }
    case ContactsContract.CommonDataKinds.Phone.TYPE_CAR: {
      title = context.getResources().getString(R.string.number_tip_carphone);
      break;
    }
    case ContactsContract.CommonDataKinds.Phone.TYPE_WORK: {
      title = context.getResources().getString(R.string.number_tip_workphone);
      break;
    }
    case ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT: {
      title = context.getResources().getString(R.string.number_tip_assistant);
      break;
    }
    case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK: {
      title = context.getResources().getString(R.string.number_tip_workfax);
      break;
    }
    default: {
      title = context.getResources().getString(R.string.number_tip_mobile);
      break;
    }
    }
    return title;
  }

  // is contact checked
  public boolean isChecked(ChooseItem.ContactItem contactItem) {
    // A missing entry, such as an id added through updateData, reads as false.
    Boolean checked = checkedStates.get(contactItem.id);
    if (checked == null) {
      return false;
    } else {
      return checked;
    }
  }

  // update check icon
  public void updateCheckIcon(ImageView img, boolean checked) {
    if (checked) {
      img.setBackgroundResource(R.drawable.circle_check_on);
    } else {
      img.setBackgroundResource(R.drawable.circle_check);
    }
  }

  // get key to check whether showing section
  public String getIndexLetter(String sortKey) {
    if (sortKey == null) {
      return "#";
    }

    if (sortKey.trim().length() == 0) {
      return "#";
    }

    // Only the first character of the trimmed key counts, and it must be an ASCII letter. For
    // example, "  zoe" gives "Z", while "3com" or a key starting with "é" gives "#".
    String head = sortKey.trim().substring(0, 1);

    char[] chars = head.toCharArray();
    char headChar = chars[0];
    String regExp = "^[A-Za-z]+$";
    Pattern pattern = Pattern.compile(regExp);
    Matcher matcher = pattern.matcher("" + headChar);
    if (!matcher.matches()) {
      return "#";
    } else {
      return ("" + headChar).toUpperCase();
    }
  }

  // show the category bar only on the item at the divide position
  private void setCategoryVisibility(int position, int dividePosition,
      int resId, ViewHolder holder) {
    // Other rows hide the bar explicitly, because a reused view may still have it shown.
    if (position == dividePosition) {
      holder.categoryLayout.setVisibility(View.VISIBLE);
      holder.categoryText.setText(resId);
      return;
    }
    holder.categoryLayout.setVisibility(View.GONE);
  }

  // show the letter header and the divider line depending on the neighbours
  private void bindSectionHeader(ChooseItem.ContactItem contactItem,
      int position, ViewHolder holder) {
    // The previous row is compared only when it belongs to the visible section.
    String cur_sortKey = getIndexLetter(contactItem.contact.sortKey);
    // A single space never equals a value returned by getIndexLetter, so the first visible row
    // always gets a header.
    String preSortKey = " ";
    String nextSortKey = null;
    int previousIndex = position - 1;
    if (previousIndex >= 0 && previousIndex >= dividerPosition) {
      int preSectionNum = previousIndex;
      preSortKey = getIndexLetter(items.get(preSectionNum).contact.sortKey);
    }

    int nextSectionNum = position + 1;
    if (nextSectionNum < getCount()) {
      nextSortKey = getIndexLetter(items.get(nextSectionNum).contact.sortKey);
    }

    // A header appears when the letter changes from the previous row; letters A, A, B at positions
    // 4, 5, 6, all past the divider, give headers on rows 4 and 6 only.
    if (!preSortKey.equals(cur_sortKey)) {
      holder.topLayout.setVisibility(View.VISIBLE);
      holder.topText.setText(cur_sortKey);
    } else {
      holder.topLayout.setVisibility(View.GONE);
    }

    // The divider line shows when the next row keeps the same letter; with A, A, B, row 4 gets the
    // line and row 5 does not.
    if (StringUtil.isEmpty(nextSortKey) || cur_sortKey.equals(nextSortKey)) {
      holder.lineImage.setVisibility(View.VISIBLE);
    } else {
      holder.lineImage.setVisibility(View.GONE);
    }
  }

  /**
   * Child views of one row, looked up once in obtainItemView and reused on each bind.
   */
  public static class ViewHolder {
    public RelativeLayout topLayout;
    public TextView topText;
    public RelativeLayout categoryLayout;
    public TextView categoryText;
    public ImageView checkBox;
    public ImageView headImage;
    public ImageView badgeImage;
    public TextView nameText;
    public TextView emailText;
    public ImageView lineImage;
  }
}
