/*
 * Handles taps on ChooseFriendAdapter rows, reading the tapped item from the check image tag that
 * bindItemView set. A friend row (type 1) flips that friend's entry in the adapter's checkedMap
 * and redraws the check image in place, without notifying the adapter. For contact rows (types 3
 * and 2), the contact is stored as the adapter's selectedGroup. The adapter's selectedPosition
 * then decides between a dialog and opening the phone-number picker for a result with request code
 * 2.
 */
package app.choose.list;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import app.contact.data.Contact;
import app.telvivex.db.TelviVexTableOperation;
import app.util.AccountDialogs;

import ws.cysano.im.ui.telvivex.PrivatePhoneNumberSelectToUseForRestActivity;
import ws.cysano.sentry.R;

public class ChooseItemClickListener implements View.OnClickListener {
    public final ChooseFriendAdapter adapter;

    public ChooseItemClickListener(ChooseFriendAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // v is the row layout the listener was set on; the check image inside it carries the item.
        ImageView imageView = (ImageView)v.findViewById(R.id.group_add_member_item_iv);
        ChooseItem.ContactItem item = (ChooseItem.ContactItem) imageView.getTag();
        // A row gets this listener only after bindItemView has tagged its check image with a
        // non-null item.
        switch (item.type) {
            case 1:
                long userId = item.friend.userId;
                // isChecked treats a friend missing from the map as unchecked, so the first tap on
                // such a friend checks it.
                boolean selected = !ChooseFriendAdapter.isFriendChecked(adapter, userId);
                ChooseFriendAdapter.getCheckedMapOf(adapter).put(userId, selected);
                ChooseFriendAdapter.applyCheckImage(adapter, imageView, selected);
                break;
            case 3: {
                Contact contact = item.contact;
                ChooseFriendAdapter.setSelectedGroup(adapter, contact);
                // A selectedPosition of 0 shows the activity's tip dialog instead of the picker.
                if (ChooseFriendAdapter.getSelectedPosition(adapter) == 0) {
                    ChooseFriendAdapter.getActivity(adapter).showBuyTipDialog();
                } else {
                    Intent pickerIntent= new Intent(ChooseFriendAdapter.getActivity(adapter), PrivatePhoneNumberSelectToUseForRestActivity.class);
                    pickerIntent.putExtra("from", "ChooseFriendActivity");
                    // Type-3 contacts open the picker with is_show_sim set to false and type-2
                    // contacts with true; the other extras are the same.
                    pickerIntent.putExtra("is_show_sim", false);
                    pickerIntent.putExtra("title", "query_text");
                    // The activity's authority is turned into a string to serve as the key for
                    // getPhoneBeans.
                    pickerIntent.putParcelableArrayListExtra("phone_list", TelviVexTableOperation.getPhoneBeans((ChooseFriendAdapter.getActivity(adapter)).authority +"", "query_text"));
                    ChooseFriendAdapter.getActivity(adapter).startActivityForResult(pickerIntent, 2);
                }
                break;
            }
            case 2: {
                Contact contact = item.contact;
                ChooseFriendAdapter.setSelectedGroup(adapter, contact);
                if (ChooseFriendAdapter.getSelectedPosition(adapter) == 0) {
                    Contact selectedGroup = adapter.getSelectedGroup();
                    // The dialog gets the contact's first number. It is skipped when the contact
                    // or its number list is null, and a non-empty list is expected otherwise.
                    if (selectedGroup != null && selectedGroup.numbers != null) {
                        AccountDialogs.showChooseFriendDialog(ChooseFriendAdapter.getActivity(adapter), selectedGroup.numbers.get(0).number);
                    }
                } else {
                    Intent pickerIntent = new Intent(ChooseFriendAdapter.getActivity(adapter),
                            PrivatePhoneNumberSelectToUseForRestActivity.class);
                    pickerIntent.putExtra("from", "ChooseFriendActivity");
                    pickerIntent.putExtra("is_show_sim", true);
                    pickerIntent.putExtra("title", "query_text");
                    pickerIntent.putParcelableArrayListExtra("phone_list", TelviVexTableOperation
                            .getPhoneBeans((ChooseFriendAdapter.getActivity(adapter)).authority + "", "query_text"));
                    ChooseFriendAdapter.getActivity(adapter).startActivityForResult(pickerIntent, 2);
                }
                break;
            }
            default:
                break;
        }
    }


}
