/*
 * Shows the call history for one number, taken from the launching "history" extra. The screen has
 * a header with name and photo, a swipeable list of history rows, and actions to dial, message,
 * add to contacts, block or delete. Each resume reloads the rows, checks whether the number is a
 * device contact, clears the unread call count, and normally rebuilds the header and block helper.
 * Dial, row tap and message follow one flow: take a local number ("place"), check that it offers
 * the service, then open either the number picker or the call or chat screen directly. The static
 * accessors at the end let helper listener classes reach this screen's fields and methods.
 */
package ws.cysano.im.ui.telvivex;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.broadcast.BroadcastActions;
import app.core.AppState;
import app.core.AlertHelper;
import app.contact.data.Contact;
import app.contact.data.ContactDetails;
import app.contact.data.ContactPhone;
import app.countrycode.Country;
import app.countrycode.BiMap;
import app.telvivex.db.ContactStore;
import app.telvivex.db.HistoryDao;
import app.telvivex.db.TelviVexTableOperation;
import app.chat.blocknumber.BlockNumberMenu;
import app.chat.emoticon.NetworkErrorHelper;
import app.ui.country.PhoneNumbers;
import app.chat.listview.status.BriveToDialogs;
import app.ui.dialog2.CustomDialog;
import app.lock.listeners.MessageDialog;
import app.premium.analytics.PremiumFeatureTypes;
import app.telvivex.ui.CountryNameHandler;
import app.telvivex.ui.CountryNameLoader;
import app.telvivex.ui.DeleteHistoryClickListener;
import app.telvivex.ui.DeleteMenuCreator;
import app.telvivex.ui.HistoryActionCallback;
import app.telvivex.ui.HistoryCallbackListener;
import app.telvivex.ui.HistoryConfirmCallback;
import app.telvivex.ui.HistoryItemClickListener;
import app.telvivex.ui.HistoryManageClickListener;
import app.telvivex.ui.HistoryNumberClickListener;
import app.telvivex.ui.PhoneListClickListener;
import app.telvivex.select.CallHistoryAdapter;
import app.util.ContactLabelMaps;
import app.util.DateTextUtil;
import app.util.ImageLoader;
import app.util.PhoneBeanChecker;
import app.util.PhoneCallUtil;
import app.util.TelviVexUtils;
import app.util.ToastUtil;

import ws.cysano.im.telvivex.bean.HistoryBean;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.contacts.AddContactsActivity;
import ws.cysano.im.ui.contacts.PrivateContactDetailActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.swipeListView.SwipeMenu;
import ws.cysano.im.ui.view.swipeListView.SwipeMenuListView;
import ws.cysano.sentry.R;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberSelectToUseActivity;

/**
 * The activity is its own click, row-click and swipe-menu listener, and onClick dispatches on the
 * id of the tapped view.
 */
public class PrivateHistoryActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		SwipeMenuListView.OnMenuItemClickListener
{
	public RelativeLayout dialLayout; // dial
	public RelativeLayout smsLayout; // message
	public RelativeLayout addContactLayout; // add to contact
	public RelativeLayout blacklistLayout; // blacklist
	public ImageView photoImage; // photo
	public TextView nameText; // name
	public TextView idText; // kexin id
	public ArrayList<HistoryBean> historyBeans;
	public CallHistoryAdapter historyAdapter;
	public SwipeMenuListView historyListView;
	public Intent pendingIntent;
	/**
	 * Set by loadContactHistory to the matched device contact id, or 0 when the number is not in
	 * the contacts. Only a positive value opens contact details or loads the contact photo.
	 */
	public long contactId; // > 0
	/**
	 * Set by loadContactHistory to the lastUsedTime of the first stored row when the number is not
	 * a contact, and to 0 otherwise. A positive value lets loadHistory try loadFromDatabase
	 * instead of the default header.
	 */
	public long localId; // > 0
	public HistoryBean history; // view parameter for private friends
	/**
	 * These codes are final and initialised with literals, so they are compile-time constants;
	 * that is what lets requestCodeCall serve as a case label in onActivityResult.
	 */
	public final int requestCodeSelect = 101;
	public final int requestCodeAddContact = 202;
	public final int requestCodeContactDetail = 203;
	public final int requestCodeCall = 201;
	public final int requestCodeMenu = 204;
	/**
	 * Built only in createBlacklistHelper, which loadHistory can skip by returning early, so it
	 * may still be null when the block row is tapped.
	 */
	public BlockNumberMenu blacklistHelper;
	public TextView blacklistText;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_private_history);
		// The order matters: initData binds the adapter to the list view found here, and
		// bindListeners needs every view already assigned.
		initViews();
		initData();
		bindListeners();
	}

	public final void initViews()
	{
		historyListView = (SwipeMenuListView) findViewById(R.id.lv_history);

		View view = getLayoutInflater().inflate(
				R.layout.view_private_history_footer, null);
		blacklistLayout = (RelativeLayout) view.findViewById(R.id.rl_blacklist);
		blacklistText = (TextView) view
				.findViewById(R.id.rl_blacklist_textview);

		// The footer is added before initData calls setAdapter, which older Android list views
		// require.
		historyListView.addFooterView(view);

		dialLayout = (RelativeLayout) findViewById(R.id.friends_child_dial_rl);
		smsLayout = (RelativeLayout) findViewById(R.id.friends_child_sms_rl);
		addContactLayout = (RelativeLayout) findViewById(R.id.rl_add_contact_rl);
		photoImage = (ImageView) findViewById(R.id.friend_info_add_photo_img);
		nameText = (TextView) findViewById(R.id.friend_info_fullname_textview);
		idText = (TextView) findViewById(R.id.friend_info_kexin_id_text); // special
																			// show
																			// for
																			// normal
																			// number
	}

	public final void initData()
	{
		historyBeans = new ArrayList<HistoryBean>();
		// loadHistory and most actions read history.alias without a null check, so the launching
		// intent must carry this extra.
		history = getIntent().getParcelableExtra("history");

		historyAdapter = new CallHistoryAdapter(this);
		historyListView.setAdapter(historyAdapter);
		historyListView.setDivider(null);
		setupMenu();
	}

	public final void bindListeners()
	{
		dialLayout.setOnClickListener(this);
		smsLayout.setOnClickListener(this);
		photoImage.setOnClickListener(this);
		addContactLayout.setOnClickListener(this);
		blacklistLayout.setOnClickListener(this);
		historyListView.setOnItemClickListener(this);
		historyListView.setOnMenuItemClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_clear: // click the right text, delete all history
			confirmDelete();
			break;
		case R.id.friends_child_dial_rl: // click to dial
		case R.id.iv_call_image:
			dial();
			break;
		case R.id.friends_child_sms_rl: // click to brief message
		case R.id.iv_sms_image:
			startSmsAction();
			break;
		case R.id.rl_add_contact_rl: 
			addContact();
			break;
		case R.id.friend_info_add_photo_img:
		case R.id.friend_info_id_layout:
			openContactDetail(history);
			break;
		case R.id.rl_blacklist:
			// Blocking is gated first by the premium feature flag, then by network availability;
			// either failure ends the click.
			if (!PremiumFeatureTypes.isEnabled()) {
				AlertHelper.showAlert("B4", this);
				return;
			}
			if (!NetworkErrorHelper.checkNetwork(this))
				return;

			startBlacklistAction();
			break;
		case R.id.add_to_contacts:
			addContact();
			break;
		default:
			break;
		}
	}

	public final void startBlacklistAction()
	{
		// history is null only when the launch extra was missing; a null blacklistHelper is
		// skipped as well.
		if (history == null)
			return;

		if (blacklistHelper != null)
			blacklistHelper.applyBlockAction(blacklistText, this);
	}

	public final void openContactDetail(HistoryBean history)
	{
		// Without a matched device contact there is no detail screen to open, so the tap is
		// ignored.
		if (contactId <= 0)
			return;

		Intent intent = new Intent(this, PrivateContactDetailActivity.class);
		intent.putExtra("from_friend_activity", false);
		intent.putExtra("contacts_id", contactId);
		intent.putExtra("contacts_from", true);
		// CLEAR_TOP reuses an existing detail screen in the task, clearing what sits above it,
		// instead of stacking another.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, requestCodeContactDetail);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		if (position < 0 || position > historyAdapter.getCount())
			return;

		if (TelviVexUtils.checkNetworkError(this)) {
			return;
		}

		// Here the local number comes from the tapped row. The destination and the picker extras
		// still come from the screen's history field.
		HistoryBean bean = historyAdapter.getItem(position);
		if (bean == null)
			return;

		String place = bean.number;

		// check place valid
		if (TelviVexTableOperation
				.hasAvailableService(
						String.valueOf(AppState.getInstance().getUserId()),
						place, "query_min") == false) {

			// not usable
			showUnusableDialog(place, true, history.alias);
			return;
		}

		// checkNumberValid returns true when the number must not be used, after it has already
		// shown a toast.
		if (checkNumberValid())
			return;

		String currentUserId = String
				.valueOf(AppState.getInstance().getUserId());

		// get first phone bean from place
		PhoneBean firstBean = TelviVexTableOperation.getFirstPhoneBean(
				currentUserId, place);

		// get usable phone beans
		ArrayList<PhoneBean> listPhoneBeanInVoice = TelviVexTableOperation
				.queryPhoneBeans(currentUserId, "query_min", true);

		// When canUsePhoneNumber agrees, the user picks one of the voice-capable own numbers on
		// the selector screen; otherwise the call starts directly from place.
		if (PhoneBeanChecker.canUsePhoneNumber(listPhoneBeanInVoice.size(),
				firstBean, "use_to_call")) {
			pendingIntent = new Intent();
			pendingIntent.setClass(this,
					PrivatePhoneNumberSelectToUseActivity.class);
			pendingIntent.putExtra("title", "query_min");
			pendingIntent.putParcelableArrayListExtra("phone_list",
					listPhoneBeanInVoice);
			pendingIntent.putExtra("historyBean", history);
			// Destination type 2 marks a call here; startSmsAction sends 3 for a message.
			pendingIntent.putExtra("extra_dest_type", 2);
			pendingIntent.putExtra("extra_dest_phone_number", history.alias);
			startActivity(pendingIntent);
		} else {
			// directly call
			startCall(place, bean);
		}
	}

	public final void startSmsAction()
	{
		if (history == null)
			return;

		if (TelviVexUtils.checkNetworkError(this)) {
			return;
		}

		// make the correct place, use the default
		List<HistoryBean> list = HistoryDao.queryHistoryByNumber(
				String.valueOf(AppState.getInstance().getUserId()),
				history.alias);
		// With no stored rows for this alias there is no local number to send from, so nothing
		// happens.
		if (list == null || list.size() == 0)
			return;

		// The first row returned by queryHistoryByNumber supplies the local number used as place.
		HistoryBean bean = list.get(0);
		String place = bean.number;

		// query text
		if (TelviVexTableOperation
				.hasAvailableService(
						String.valueOf(AppState.getInstance().getUserId()),
						place, "query_text") == false) {

			// not usable
			showUnusableDialog(place, false, history.alias);
			return;
		}
		if (checkNumberValid())
			return;

		String currentUserId = String
				.valueOf(AppState.getInstance().getUserId());

		// get first phone bean from place
		PhoneBean firstBean = TelviVexTableOperation.getFirstPhoneBean(
				currentUserId, place);

		// get usable phone beans
		ArrayList<PhoneBean> listPhoneBeanInText = TelviVexTableOperation
				.queryPhoneBeans(currentUserId, "query_text", true);

		// If the picker is not needed, the chat opens directly with the destination alias, the
		// first row's local number and history.displayName.
		if (PhoneBeanChecker.canUsePhoneNumber(listPhoneBeanInText.size(),
				firstBean, "use_to_sms")) {
			pendingIntent = new Intent();
			pendingIntent.setClass(this,
					PrivatePhoneNumberSelectToUseActivity.class);
			pendingIntent.putExtra("title", "query_text");
			pendingIntent.putParcelableArrayListExtra("phone_list",
					listPhoneBeanInText);
			pendingIntent.putExtra("historyBean", history);
			pendingIntent.putExtra("extra_dest_type", 3);
			pendingIntent.putExtra("extra_dest_phone_number", history.alias);
			startActivity(pendingIntent);
		} else {
			// directly send message
			PhoneCallUtil.openVirtualChatWithName(this, history.alias,
					bean.number, history.displayName);
		}
	}

	public final void addContact()
	{
		Intent intent = new Intent(this, AddContactsActivity.class);
		intent.putExtra("Contacts", false);
		intent.putExtra("number", history.alias);
		startActivityForResult(intent, requestCodeAddContact);
	}

	public final void deleteAllHistory()
	{
		// The screen closes with RESULT_OK only when the delete reports success; on failure it
		// stays open unchanged.
		if (HistoryDao.deleteHistoryByNumber(
				String.valueOf(AppState.getInstance().getUserId()),
				history.alias)) {
			setResult(RESULT_OK);
			finish();
		}
	}

	public final String tag = "PrivateHistoryActivity";

	/**
	 * Created together with the activity and handed to helper classes through getHandler.
	 */
	public Handler handler = new CountryNameHandler(this);

	@Override
	public void onResume()
	{
		super.onResume();

		// Reloading on every resume picks up changes made on screens opened from here, such as
		// adding the number as a contact.
		loadHistory();
	}

	public final void startLoader()
	{
		new CountryNameLoader(this).start();
	}

	public final void loadHistory()
	{
		// Order: refreshAdapter fills the list, loadContactHistory sets contactId and localId, and
		// notifyHistoryChanged clears the unread count. Only then can the localId check choose how
		// the header is filled.
		refreshAdapter();
		loadContactHistory(history.alias);
		notifyHistoryChanged();

		// When localId is positive and loadFromDatabase finds a record, the header is already
		// filled. The method then returns, so showHeader is skipped and no new blacklistHelper is
		// built on this pass.
		if ((localId > 0) && (loadFromDatabase()))
			return;

		showHeader();
		createBlacklistHelper();
	}

	public final void createBlacklistHelper()
	{
		if (history == null)
			return;

		// A fresh helper is built on each pass from history.alias and history.number, and
		// updateBlockText refreshes the footer label.
		blacklistHelper = new BlockNumberMenu();
		blacklistHelper.setCountryCode(history.alias);
		blacklistHelper.setPhoneNumber(history.number);
		blacklistHelper.updateBlockText(blacklistText);
	}

	public final boolean loadFromDatabase()
	{
		HistoryBean item = TelviVexUtils.loadContactWithPhoto(this,
				localId);
		// With no record, loadHistory falls back to showHeader.
		if (item == null)
			return false;
		// update header fields
		if (item.avatar != null)
			photoImage.setBackgroundDrawable(new BitmapDrawable(getResources(),
					item.avatar));

		// The name comes from the screen's history, not from the loaded record; the record
		// supplies only the photo.
		String text = history.getDisplayNumber();
		nameText.setText(text);
		return true;
	}

	public final void showHeader()
	{
		// Both branches set the same name. Only a known contact also gets its photo loaded by id,
		// with contact_friend_bg as the placeholder.
		if (contactId > 0L) {
			ImageLoader loader = new ImageLoader(this,
					R.drawable.contact_friend_bg);
			loader.loadImageById(photoImage, contactId);
			String text = history.getDisplayNumber();
			nameText.setText(text);
		} else {
			String text = history.getDisplayNumber();
			nameText.setText(text);
		}

	}

	public final void loadContactHistory(String phoneNumber)
	{
		// historyBeans is rebuilt from scratch on each call.
		historyBeans.clear();

		Contact c = ContactStore.findContactByNumber(phoneNumber, this);
		if (c != null)
			contactId = c.contactId;
		else
			contactId = 0L;

		String displayText = "";

		// located in contacts?
		if (contactId > 0L) { // yes
			// A number already in contacts hides the add-contact action and zeroes localId, so
			// loadHistory will not try loadFromDatabase.
			addContactLayout.setVisibility(View.GONE);
			localId = 0L;

			ContactDetails cd = new ContactDetails(contactId, true, this); // normal
																			// number
			List<ContactPhone> phones;
			// put the checked number to the first, and other numbers put after,
			// may be repeated, to be filter
			Set<HistoryBean> frontSet = new HashSet<HistoryBean>();

			// history.displayName now holds the contact's name, and startSmsAction later passes it
			// on.
			history.displayName = cd.displayName; // update display name
			phones = cd.numbers;
			if (phones != null && !phones.isEmpty()) {
				// Maps a phone type to its label set; the phone's subType then selects one label
				// within that set.
				Map<Integer, BiMap> tipTextMaps = ContactLabelMaps
						.buildTipTexts(this);

				// loop phone numbers
				for (ContactPhone phone : cd.numbers) {
					String numberAlias = phone.number;
					// Null or blank numbers are skipped and add no row.
					if (numberAlias == null
							|| DateTextUtil.isEmpty(numberAlias.trim()))
						continue;

					HistoryBean item = new HistoryBean();

					// set display name
					item.displayName = tipTextMaps.get(phone.type).getName(
							Integer.valueOf(phone.subType));

					item.alias = phone.number;
					item.number = "ME";

					// The number this screen was opened for goes to frontSet. Every other number
					// is appended only if contains finds no equal HistoryBean already in the list.
					if (item.alias.equals(history.alias)) {
						frontSet.add(item);
					} else {
						if (!historyBeans.contains(item)) {
							historyBeans.add(item);
						}
					}
					// After the loop displayText holds the label of the last non-blank phone.
					displayText = item.displayName;
				}

				// The opened number moves to the front. Example: contact numbers B, A, C with
				// history.alias A give historyBeans A, B, C.
				historyBeans.addAll(0, frontSet);
				frontSet.clear();
			}
		} else { // not local, query database
			List<HistoryBean> localHistoryBeans = TelviVexTableOperation
					.queryContactHistory(phoneNumber);
			// Not a contact: the rows come from the stored history for this number.
			historyBeans.addAll(localHistoryBeans);

			// localId becomes the first row's lastUsedTime, or 0 when there are no rows.
			if (historyBeans.isEmpty())
				localId = 0L;
			else
				localId = historyBeans.get(0).lastUsedTime;

			addContactLayout.setVisibility(View.VISIBLE);

			// Only the non-contact branch starts CountryNameLoader.
			startLoader();
		}

		// Only the contact branch can set a label, so for a non-contact number idText is left in
		// its previous state.
		if (!DateTextUtil.isEmpty(displayText)) {
			idText.setVisibility(View.VISIBLE);
			idText.setText(displayText);
		}
	}

	public final void refreshAdapter()
	{
		// Rows are scoped to the signed-in user id and the history alias.
		List<HistoryBean> list = HistoryDao.queryHistoryByNumber(
				String.valueOf(AppState.getInstance().getUserId()),
				history.alias);

		historyAdapter.setHistories(list);
	}

	public final Country findPhoneByName(List<Country> countries, String phoneNumber)
	{
		// Returns the first country whose phoneCode equals phoneNumber exactly, or null when none
		// matches.
		for (Country f : countries) {
			if (phoneNumber.equals(f.phoneCode))
				return f;
		}
		return null;
	}

	public Country findPhoneByUpperKey(List<Country> countries, String upperKey)
	{
		// The key is upper-cased before being compared with domainName, so the key "de" finds a
		// country stored as "DE".
		upperKey = upperKey.toUpperCase();
		for (Country f : countries) {
			if (upperKey.equals(f.domainName))
				return f;
		}
		return null;
	}

	public final void setupMenu()
	{
		DeleteMenuCreator creator = new DeleteMenuCreator(this);
		historyListView.setMenuCreator(creator);
	}

	@Override
	public void onMenuItemClick(int position, SwipeMenu menu, int index)
	{
		// Only menu index 0, the delete item, has an action; any other index does nothing.
		switch (index) {
		case 0: // delete
			removeHistoryItem(position);
			break;
		}
	}

	public final void removeHistoryItem(int position)
	{
		if (historyAdapter.isEmpty())
			return;

		// This local history shadows the field of the same name; it is the swiped row, not the
		// screen's number.
		HistoryBean history = historyAdapter.getItem(position);
		if (history == null)
			return;

		// Nothing changes when the database delete fails.
		if (HistoryDao.deleteHistoryById(history.id)) {
			// If the deleted row was the only one, the screen closes with RESULT_OK and the
			// adapter is left alone. Otherwise the row is dropped from the adapter, and the screen
			// closes if that left it empty.
			if (historyAdapter.getCount() == 1) { // the last one
				setResult(RESULT_OK);
				finish();
				return;
			}

			historyAdapter.removeHistory(position);
			if (historyAdapter.isEmpty()) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	public final void confirmDelete()
	{
		CustomDialog popdlg = new CustomDialog(this);
		popdlg.setTitle(R.string.info);

		String text = getString(
				R.string.private_dialog_message_sure_delete_history,
				history.getDisplayNumber());

		popdlg.showMessage(text);
		// Yes hands off to DeleteHistoryClickListener; No is given a null listener.
		popdlg.setPositiveButton(R.string.yes, new DeleteHistoryClickListener(
				this));
		popdlg.setNegativeButton(R.string.no, null);
		popdlg.show();
	}

	/**
	 * Returns true when the number must be blocked. For a special country the areaCode has to
	 * equal countryCode, or a toast is shown. Every caller stops when this returns true.
	 */
	public final boolean checkNumberValid()
	{

		// in case of error data
		if (PhoneNumbers.isSpecialCountry(history.areaCode)) {
			if (history.areaCode != history.countryCode) {
				ToastUtil.showToast(PrivateHistoryActivity.this, getResources()
						.getString(R.string.contact_phone_number_error));
				return true;
			}
		}
		return false;
	}

	public final void dial()
	{
		// A false result from requestPermission stops the dial here; HistoryCallbackListener is
		// passed along to handle the permission result.
		if (requestPermission("PrivateHistoryActivityDial",
				"microphone", true,
				new String[] { "android.permission.RECORD_AUDIO",
						"android.permission.READ_EXTERNAL_STORAGE" },
				new HistoryCallbackListener(this)) == false) {
			return;
		}
		if (TelviVexUtils.checkNetworkError(this)) {
			return;
		}

		List<HistoryBean> list = HistoryDao.queryHistoryByNumber(
				String.valueOf(AppState.getInstance().getUserId()),
				history.alias);
		if (list == null || list.size() == 0)
			return;

		// The same flow as onItemClick, except that the local number is the first stored row for
		// this alias.
		HistoryBean bean = list.get(0);
		String place = bean.number;

		// check place valid
		if (TelviVexTableOperation
				.hasAvailableService(
						String.valueOf(AppState.getInstance().getUserId()),
						place, "query_min") == false) {

			// not usable
			showUnusableDialog(place, true, history.alias);
			return;
		}

		if (checkNumberValid())
			return;

		String currentUserId = String
				.valueOf(AppState.getInstance().getUserId());

		// get first phone bean from place
		PhoneBean firstBean = TelviVexTableOperation.getFirstPhoneBean(
				currentUserId, place);

		// get usable phone beans
		ArrayList<PhoneBean> listPhoneBeanInVoice = TelviVexTableOperation
				.queryPhoneBeans(currentUserId, "query_min", true);

		if (PhoneBeanChecker.canUsePhoneNumber(listPhoneBeanInVoice.size(),
				firstBean, "use_to_call")) {

			pendingIntent = new Intent();
			pendingIntent.setClass(this,
					PrivatePhoneNumberSelectToUseActivity.class);
			pendingIntent.putExtra("title", "query_min");
			pendingIntent.putParcelableArrayListExtra("phone_list",
					listPhoneBeanInVoice);
			pendingIntent.putExtra("historyBean", history);
			pendingIntent.putExtra("extra_dest_type", 2);
			pendingIntent.putExtra("extra_dest_phone_number", history.alias);
			startActivity(pendingIntent);

		} else {
			// directly call
			pendingIntent = new Intent(this, PrivateCallActivity.class);
			// For a direct call the destination alias and countryCode come from history, while the
			// local number and its areaCode come from the first row.
			pendingIntent.putExtra("phoneNumber", history.alias);
			pendingIntent.putExtra("targetCountryCode",
					String.valueOf(history.countryCode));

			pendingIntent.putExtra("localNumber", bean.number);
			pendingIntent.putExtra("localCountryCode",
					String.valueOf(bean.areaCode));
			startActivity(pendingIntent);
		}

	}

	/**
	 * Explains that the local number at place cannot serve this action. An unknown place goes to
	 * BriveToDialogs. Otherwise the user is offered the user's own numbers in the same
	 * country, or the manage screen when there are none.
	 */
	public final void showUnusableDialog(String place, boolean isDially,
			String alias)
	{
		// The same permission gate as dial; HistoryActionCallback keeps place, isDially and alias
		// for when the permission result arrives.
		if (requestPermission("PrivateHistoryActivityPrivateUnuseableDlg",
				"microphone", true,
				new String[] { "android.permission.RECORD_AUDIO",
						"android.permission.READ_EXTERNAL_STORAGE" },
				new HistoryActionCallback(this, place, isDially, alias)) == false) {
			return;
		}

		String formattedText = null;

		PhoneBean firstBean = TelviVexTableOperation.getFirstPhoneBean(
				String.valueOf(AppState.getInstance().getUserId()), place);
		// A known local number gets a message naming it. An unknown one is handed to
		// BriveToDialogs and the method returns.
		if (firstBean != null) {
			formattedText = firstBean.displayName
					+ firstBean.getFormattedNumber();

			formattedText = getString(R.string.private_number_unuse,
					formattedText);
		} else {
			formattedText = getString(R.string.private_number_unuse, place);

			BriveToDialogs.showUnusableDialog(AppState.getInstance()
					.getUserId(), place, "", this, alias);
			return;
		}

		// Both lists are narrowed to numbers in the same country as firstBean before they are
		// counted.
		ArrayList<PhoneBean> voiceList = TelviVexTableOperation
				.getPhoneBeans(String.valueOf(AppState.getInstance()
						.getUserId()), "query_min");
		voiceList = PhoneNumbers.filterByCountryCode(firstBean.countryCode,
				voiceList);
		ArrayList<PhoneBean> textList = TelviVexTableOperation.getPhoneBeans(
				String.valueOf(AppState.getInstance().getUserId()),
				"query_text");
		textList = PhoneNumbers.filterByCountryCode(firstBean.countryCode,
				textList);

		// isDially picks the list that decides the dialog: voice numbers for a call, text numbers
		// for a message.
		int tips = isDially ? voiceList.size() : textList.size();

		// With no alternative number, a two-button dialog offers number management through
		// HistoryManageClickListener, or cancel.
		if (tips == 0) {
			CustomDialog popdlg = new CustomDialog(this);
			popdlg.setTitle(R.string.info);
			popdlg.showMessage(formattedText);
			popdlg.setPositiveButton(R.string.private_number_check,
					new HistoryManageClickListener(this));
			popdlg.setNegativeButton(R.string.activation_dialog_cancel, null);
			popdlg.show();
		} else {
			// With alternatives, a three-button dialog offers checking the number, using another
			// number from the matching list, or cancel.
			MessageDialog popdlg = new MessageDialog(this);
			popdlg.setTitle(R.string.info);
			popdlg.showMessage(formattedText);
			popdlg.setOneButton(R.string.private_number_check,
					new HistoryNumberClickListener(this));

			if (isDially) {
				popdlg.setTwoButton(R.string.private_number_other_dial,
						new HistoryItemClickListener(this, voiceList));
			} else {
				popdlg.setTwoButton(R.string.private_number_other_send,
						new PhoneListClickListener(this, textList));
			}

			popdlg.setThreeButton(R.string.cancel, null);
			popdlg.show();
		}
	}

	public final void startCall(String place, HistoryBean history)
	{
		if (requestPermission("PrivateHistoryActivityClickCall",
				"microphone", true,
				new String[] { "android.permission.RECORD_AUDIO",
						"android.permission.READ_EXTERNAL_STORAGE" },
				new HistoryConfirmCallback(this, place, history)) == false) {
			return;
		}

		Intent call;
		call = new Intent(PrivateHistoryActivity.this, PrivateCallActivity.class);
		// The destination comes from the screen's history field. The local country code comes from
		// the history argument, which is the tapped row.
		call.putExtra("phoneNumber", this.history.alias);
		call.putExtra("targetCountryCode",
				String.valueOf(this.history.countryCode));

		call.putExtra("localNumber", place);
		call.putExtra("localCountryCode",
				String.valueOf(history.areaCode));

		startActivity(call);

	}

	public final int dpToPx(int dp)
	{
		// Example: at density 2.0, 16 dp gives 32.0, and the cast makes 32; any fraction is
		// dropped.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}

	public final void notifyHistoryChanged()
	{
		// Runs only while the row has unread calls. It resets the stored count, tells the app to
		// refresh the bottom badge, and sets RESULT_OK so the calling screen refreshes.
		if (history.callCount > 0) {
			HistoryDao
					.resetCallCount(
							String.valueOf(AppState.getInstance().getUserId()),
							history.alias);

			// broadcast call history updated
			Intent intent = new Intent(BroadcastActions.actionUpdateBottomCount);
			// setPackage limits delivery of the broadcast to this app.
			intent.setPackage(getPackageName());
			sendBroadcast(intent);

			setResult(RESULT_OK); // for updating main ui
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// real dialing activity
		case requestCodeCall:
			// Only a successful requestCodeCall result starts a call; the chosen local number is
			// read from the "phone_item" extra.
			if (RESULT_OK == resultCode) {
				if (checkNumberValid())
					return;

				PhoneBean bean = data.getParcelableExtra("phone_item");
				pendingIntent = new Intent(this, PrivateCallActivity.class);
				pendingIntent.putExtra("phoneNumber", history.alias);
				pendingIntent.putExtra("targetCountryCode",
						String.valueOf(history.countryCode));

				pendingIntent.putExtra("localNumber", bean.phoneNumber);
				pendingIntent.putExtra("localCountryCode",
						String.valueOf(bean.countryCode));
				startActivity(pendingIntent);
			}
			break;
		default:
			break;
		}
	}

	// accessors used by the helper classes of this screen

	public static TextView getIdText(PrivateHistoryActivity activity)
	{
		return activity.idText;
	}

	public static HistoryBean getHistory(PrivateHistoryActivity activity)
	{
		return activity.history;
	}

	public static Handler getHandler(PrivateHistoryActivity activity)
	{
		return activity.handler;
	}

	public static void performDial(PrivateHistoryActivity activity)
	{
		activity.dial();
	}

	public static Intent getPendingIntent(PrivateHistoryActivity activity)
	{
		return activity.pendingIntent;
	}

	public static boolean isNumberInvalid(PrivateHistoryActivity activity)
	{
		return activity.checkNumberValid();
	}

	public static void performDeleteAll(PrivateHistoryActivity activity)
	{
		activity.deleteAllHistory();
	}

	public static int convertDpToPx(PrivateHistoryActivity activity, int dp)
	{
		return activity.dpToPx(dp);
	}

	public static void performCall(PrivateHistoryActivity activity,
			String place, HistoryBean bean)
	{
		activity.startCall(place, bean);
	}

	/**
	 * Takes a raw List and passes it unchecked to findPhoneByName.
	 */
	public static Country lookupPhoneByName(PrivateHistoryActivity activity,
			List countries, String phoneNumber)
	{
		return activity.findPhoneByName(countries, phoneNumber);
	}

	public static void performShowUnusableDialog(
			PrivateHistoryActivity activity, String place, boolean isDially,
			String alias)
	{
		activity.showUnusableDialog(place, isDially, alias);
	}

	/**
	 * Stores the intent and returns it, so a caller can assign and use it in one expression.
	 */
	public static Intent setPendingIntent(PrivateHistoryActivity activity,
			Intent intent)
	{
		activity.pendingIntent = intent;
		return intent;
	}
}
