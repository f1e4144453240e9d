/*
 * Toggles selection of a contact row in SelectPhoneActivity. The row's check state is a Boolean in
 * the checkbox ImageView tag, and each tap flips it, swaps the drawable, and adds or removes the
 * row's number and name. In visible mode these go to the names and alt-names lists and to the
 * cursor adapter's selectedNumbers, keyed by the database id held in the name view tag. Otherwise
 * they go to the phones and alt-phones lists and to the contact adapter's checkedPositions, keyed
 * by list position.
 */
package app.contacts.handler;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import ws.cysano.im.ui.contacts.SelectPhoneActivity;
import ws.cysano.sentry.R;

public class PhoneItemClickListener2 implements AdapterView.OnItemClickListener {
	public final SelectPhoneActivity activity;

	public PhoneItemClickListener2(SelectPhoneActivity _act) {
		this.activity=_act;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int headCount = SelectPhoneActivity.getContactsListView(activity).getHeaderViewsCount();
		// Header rows shift positions, so checkedPositions is keyed by data index; for example,
		// with one header a tap at position 5 is stored under 4.
		position -= headCount;

		int parent_id = parent.getId();
		switch (parent_id) {
		case R.id.contcats_listview:
			ImageView checkbox = (ImageView) view
					.findViewById(R.id.select_contacts_item_select_checkbox);
			TextView email_csv = (TextView) view
					.findViewById(R.id.select_contacts_item_email_textView);
			TextView nickname_csv = (TextView) view
					.findViewById(R.id.select_contacts_item_name_textView);
			String csvNumber = email_csv.getText().toString().trim();
			String displayName = nickname_csv.getText().toString().trim();
			Long id_db = (Long) nickname_csv.getTag();
			// The checkbox tag must already hold a Boolean; a row whose tag was never set throws
			// on unboxing.
			boolean checked = (Boolean) checkbox.getTag();
			if (checked) {
				checkbox.setTag(false);
				checkbox.setBackgroundResource(R.drawable.circle_check);
				if (SelectPhoneActivity.isVisibleMode(activity)) {
					SelectPhoneActivity.getNames(activity).remove(csvNumber);
					SelectPhoneActivity.getAltNames(activity).remove(displayName);
					SelectPhoneActivity.getCursorAdapter(activity).selectedNumbers.remove(id_db);
				} else {
					SelectPhoneActivity.getPhones(activity).remove(csvNumber);
					SelectPhoneActivity.getAltPhones(activity).remove(displayName);
					SelectPhoneActivity.getContactAdapter(activity).checkedPositions.remove(Integer
							.valueOf(position));
				}
			} else {
				checkbox.setTag(true);
				checkbox.setBackgroundResource(R.drawable.circle_check_on);
				if (SelectPhoneActivity.isVisibleMode(activity)) {
					SelectPhoneActivity.getNames(activity).add(csvNumber);
					SelectPhoneActivity.getAltNames(activity).add(displayName);
					SelectPhoneActivity.getCursorAdapter(activity).selectedNumbers.put(id_db, csvNumber);
				} else {
					SelectPhoneActivity.getPhones(activity).add(csvNumber);
					SelectPhoneActivity.getAltPhones(activity).add(displayName);
					SelectPhoneActivity.getContactAdapter(activity).checkedPositions.put(
							position, csvNumber);
				}
			}
			break;

		default:
			break;
		}
	}

}
