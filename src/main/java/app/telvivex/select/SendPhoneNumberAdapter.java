/*
 * Lists PhoneBean entries with a name, a formatted number and a balance caption whose content
 * depends on planType. setPhones stores the entries and notifies the view, and setPlanType only
 * records the mode. The inner ViewHolder's bind reads both for each row.
 */
package app.telvivex.select;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.ui.dialog2.InflatingAdapter;
import app.util.StringUtil;

import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.sentry.R;

public class SendPhoneNumberAdapter extends InflatingAdapter {
  private List<PhoneBean> phones = new ArrayList<PhoneBean>();
  private int planType = 0; // 0 hides the balance, 1 shows remaining minutes, 2 remaining texts

  public SendPhoneNumberAdapter(Context context) {
    super(context, R.layout.view_private_send_phone_number_item);
  }

  @Override
  public int getCount() {
    return phones.size();
  }

  /**
   * Passing null throws NullPointerException from the ArrayList copy constructor, after the old
   * rows have already been cleared.
   */
  public void setPhones(List<PhoneBean> phones) {
    this.phones.clear();
    // The given list is copied, not kept by reference.
    this.phones = new ArrayList<PhoneBean>(phones);
    notifyDataSetChanged();
  }

  @Override
  public PhoneBean getItem(int i) {
    return phones.get(i);
  }

  /**
   * Does not notify, so rows already shown change only when they are next bound; call it before
   * setPhones or refresh afterwards.
   */
  public void setPlanType(int planType) {
    this.planType = planType;
  }

  @Override
  public InflatingAdapter.ViewHolder createHolder(View contentView) {
    return new ViewHolder(contentView);
  }

  private class ViewHolder extends InflatingAdapter.ViewHolder {
    private TextView nameText;
    private TextView phoneText;
    private TextView validText;

    public ViewHolder(View contentView) {
      super(contentView);
      nameText = (TextView) contentView.findViewById(R.id.tv_name);
      phoneText = (TextView) contentView.findViewById(R.id.tv_phone);
      validText = (TextView) contentView.findViewById(R.id.tv_valid);
    }

    @Override
    public void bind(int position, View convertView, ViewGroup container) {
      PhoneBean phoneBean = getItem(position);

      nameText.setText(phoneBean.displayName);
      phoneText.setText(phoneBean.getFormattedNumber());

      // The caption shows only for entries that have a number, and planType 0 hides it again
      // below.
      if (StringUtil.isEmpty(phoneBean.phoneNumber)) {
        validText.setVisibility(View.GONE);
      } else {
        validText.setVisibility(View.VISIBLE);
      }

      // Mode 1 fills the remaining-minutes string from level. Mode 2 fills the remaining-texts
      // string from count, except that the two listed plan codes read as unlimited. For example,
      // mode 2 with another code and count 40 shows the string filled with 40.
      switch (planType) {
      case 1:
        validText
            .setText(context.getString(
                R.string.private_text_remain_mins, phoneBean.level));
        break;
      case 2:
        if (!StringUtil.isEmpty(phoneBean.planCode)
            && (phoneBean.planCode.equals("ST_AND_IAP_CALLINGPLAN_11") || phoneBean.planCode
                .equals("ST_AND_NEWCALLINGPLAN_01"))) {
          validText.setText(R.string.private_text_unlimited);
        } else {
          validText
              .setText(context.getString(
                  R.string.private_text_remain_texts, phoneBean.count));
        }
        break;
      case 0:
        validText.setVisibility(View.GONE);
        break;
      }
    }
  }
}
