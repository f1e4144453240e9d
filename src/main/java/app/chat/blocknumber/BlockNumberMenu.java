package app.chat.blocknumber;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import app.telvivex.DefaultPhoneDataProvider;
import app.telvivex.lookup.PhoneRecordLookup;
import app.telvivex.record.PhoneRecord;
import app.telvivex.db.PhoneRecordDao;
import app.telvivex.db.TelviVexTableOperation;
import app.core.AppState;

import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.sentry.R;

/**
 * Handles the block/unblock functionality in the chat list view slide menu.
 * Manages the UI state and batch operations for blocking phone numbers.
 */
public class BlockNumberMenu {

    public ChatListViewActivity activity;

    // Phone number context
    public String phoneNumber;
    public String countryCode;

    // UI elements for the block menu item
    public RelativeLayout blockLayout;
    public TextView blockText;
    public ImageView blockIcon;

    public BlockNumberMenu() {
    }

    public BlockNumberMenu(ChatListViewActivity activity) {
        this.activity = activity;
    }

    /**
     * Initializes the block menu UI elements.
     */
    public void initViews() {
        // These views must exist in the activity's layout. If one is missing, findViewById returns
        // null and the next lines throw.
        blockLayout = (RelativeLayout) activity.findViewById(R.id.chat_slide_menu_block_phone_number_relativelayout);
        blockText = (TextView) activity.findViewById(R.id.chat_slide_menu_block_phone_number_textview);
        blockIcon = (ImageView) activity.findViewById(R.id.chat_slide_menu_block_phone_number_imageview);
        blockLayout.setVisibility(View.VISIBLE);
        // Clicks go to the activity, so it has to implement View.OnClickListener.
        blockLayout.setOnClickListener(activity);
    }

    /**
     * Sets the current contact's phone number and country code.
     */
    public void setPhoneNumber(String number) {
        this.phoneNumber = number;
    }

    public void setCountryCode(String code) {
        this.countryCode = code;
    }

    /**
     * Detaches the activity reference.
     */
    public void detach() {
        // After this, initViews and the toast in blockByCountryCode have no activity to use until
        // a new one is set.
        activity = null;
    }

    /**
     * Refreshes the block menu UI state based on current blocklist status.
     */
    public void refreshBlockState() {
        // A missing record means the number is not on the list, so the menu offers blocking. A
        // found record means it offers unblocking.
        PhoneRecord record = PhoneRecordDao.getRecord(2, phoneNumber, countryCode);
        updateBlockMenu(record == null);
    }

    /**
     * Updates the block menu UI: offers blocking when canBlock is true, unblocking otherwise.
     */
    public final void updateBlockMenu(boolean canBlock) {
        if (canBlock) {
            blockText.setText(R.string.pn_chat_slide_menu_block_this_number);
            blockIcon.setBackgroundResource(R.drawable.chat_slide_menu_block);
        } else {
            blockText.setText(R.string.pn_chat_slide_menu_unblock_this_number);
            blockIcon.setBackgroundResource(R.drawable.chat_slide_menu_block);
        }
    }

    /**
     * Handles batch blocking/unblocking for all phone numbers
     * in the list loaded for the given value.
     */
    public void blockByCountryCode(int countryCode) {
        // Determine if the current number is already blocked
        PhoneRecord currentRecord = PhoneRecordDao.getRecord(
                2, phoneNumber, this.countryCode);
        // Only the current number decides the direction. Every listed number is then moved to the
        // opposite state, whatever its own state was.
        boolean isCurrentlyBlocked = (currentRecord != null);

        // The int parameter shadows the field and is only used as the list key. The record lookups
        // below use the field through this.countryCode.
        List<PhoneBean> phoneBeans = TelviVexTableOperation.getInactivePhoneList("" + countryCode);

        if (isCurrentlyBlocked) {
            // Currently blocked: remove the records of all listed numbers
            for (PhoneBean bean : phoneBeans) {
                String number = bean.phoneNumber;
                // The current number reuses the record fetched above instead of looking it up
                // again. Other numbers are changed only if they have a record.
                if (number.equals(phoneNumber)) {
                    // The delete must come before blockNumber, because blockNumber reads the
                    // record lists as they are after the change.
                    PhoneRecordDao.deleteRecord(currentRecord.getId());
                    blockNumber(number, bean);
                } else {
                    PhoneRecord record = PhoneRecordDao.getRecord(2, number, this.countryCode);
                    if (record != null) {
                        PhoneRecordDao.deleteRecord(record.getId());
                        blockNumber(number, bean);
                    }
                }
            }
            updateBlockMenu(true);
        } else {
            // Currently unblocked: add records for all listed numbers
            for (PhoneBean bean : phoneBeans) {
                String number = bean.phoneNumber;
                // No lookup is needed here, because the current number was just found to have no
                // record.
                if (number.equals(phoneNumber)) {
                    if (blockSingleNumber(number)) {
                        blockNumber(number, bean);
                    }
                } else {
                    PhoneRecord record = PhoneRecordDao.getRecord(2, number, this.countryCode);
                    // Numbers that already have a record are skipped, so the same number is never
                    // inserted twice.
                    if (record == null) {
                        if (blockSingleNumber(number)) {
                            blockNumber(number, bean);
                        }
                    }
                }
            }
            updateBlockMenu(false);
            // Only adding shows a toast. Removing changes the menu silently.
            Toast.makeText(activity, R.string.pn_add_blacklist_success, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passes the number's record lists to the phone data provider.
     */
    public final void blockNumber(String number, PhoneBean bean) {
        // The type-1 list is passed before the type-2 list. The provider is given both on the
        // block and the unblock path.
        ArrayList<PhoneRecord> blocked = PhoneRecordDao.getRecords(2, number);
        ArrayList<PhoneRecord> allowed = PhoneRecordDao.getRecords(1, number);
        new DefaultPhoneDataProvider().apply(bean, allowed, blocked, 2, false);
    }

    /**
     * Looks up a single phone number's record and inserts it.
     *
     * @return true if the record was found and inserted, false otherwise
     */
    public final boolean blockSingleNumber(String number) {
        PhoneRecordLookup lookup = new PhoneRecordLookup();
        // This uses the countryCode field. If nothing is found, nothing is inserted and the caller
        // skips blockNumber.
        PhoneRecord record = lookup.findRecord(countryCode, number);
        if (record != null) {
            PhoneRecordDao.insertRecord(record);
            return true;
        }
        return false;
    }

    /**
     * Applies block action for the current number and its batch.
     * Updates the provided TextView based on the state after the operation.
     *
     * @param blockTextView The TextView in the slide menu to update
     */
    public void applyBlockAction(TextView blockTextView, Context context) {
        AppState appState = AppState.getInstance();
        // Without an AppState the method does nothing, and the TextView is left unchanged.
        if (appState == null) {
            return;
        }
        int userId = appState.getUserId();
        PhoneRecord currentRecord = PhoneRecordDao.getRecord(
                2, phoneNumber, countryCode);
        boolean isCurrentlyBlocked = (currentRecord != null);

        // The logic is the same as blockByCountryCode, but the list is keyed by the user id, and
        // the given TextView is updated instead of blockText.
        List<PhoneBean> phoneBeans = TelviVexTableOperation.getInactivePhoneList("" + userId);

        if (isCurrentlyBlocked) {
            // Currently blocked: remove the records of all listed numbers
            for (PhoneBean bean : phoneBeans) {
                String number = bean.phoneNumber;
                if (number.equals(phoneNumber)) {
                    PhoneRecordDao.deleteRecord(currentRecord.getId());
                    blockNumber(number, bean);
                } else {
                    PhoneRecord record = PhoneRecordDao.getRecord(2, number, this.countryCode);
                    if (record != null) {
                        PhoneRecordDao.deleteRecord(record.getId());
                        blockNumber(number, bean);
                    }
                }
            }
            blockTextView.setText(R.string.pn_chat_slide_menu_block_this_number);
        } else {
            // Currently unblocked: add records for all listed numbers
            for (PhoneBean bean : phoneBeans) {
                String number = bean.phoneNumber;
                if (number.equals(phoneNumber)) {
                    if (blockSingleNumber(number)) {
                        blockNumber(number, bean);
                    }
                } else {
                    PhoneRecord record = PhoneRecordDao.getRecord(2, number, this.countryCode);
                    if (record == null) {
                        if (blockSingleNumber(number)) {
                            blockNumber(number, bean);
                        }
                    }
                }
            }
            blockTextView.setText(R.string.pn_chat_slide_menu_unblock_this_number);
            Toast.makeText(context, R.string.pn_add_blacklist_success, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Updates the block menu text without performing the block action.
     */
    public void updateBlockText(TextView blockTextView) {
        // This only reads the state and changes no records.
        PhoneRecord currentRecord = PhoneRecordDao.getRecord(
                2, phoneNumber, countryCode);
        if (currentRecord == null) {
            blockTextView.setText(R.string.pn_chat_slide_menu_block_this_number);
        } else {
            blockTextView.setText(R.string.pn_chat_slide_menu_unblock_this_number);
        }
    }
}
