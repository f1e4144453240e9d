/*
 * Shows PhoneBean rows with a name, formatted number, expiry line and status icon, where sortOrder
 * decides which texts and icons apply. setPhones adopts the caller's list and notifies the view,
 * and getItem serves entries to the inner ViewHolder. bind first sets defaults for background,
 * name, number and expiry, then lets a switch on sortOrder override them.
 */
package app.telvivex.select;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.ui.dialog2.InflatingAdapter;
import app.util.DateFormats;
import app.util.StringUtil;

import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.sentry.R;

public class PhoneNumberAdapter2 extends InflatingAdapter {
  private List<PhoneBean> phones = new ArrayList<PhoneBean>();
  private Context context;

  public PhoneNumberAdapter2(Context context) {
    super(context, R.layout.view_private_phone_number_manager_item);
    this.context = context;
  }

  @Override
  public int getCount() {
    return phones.size();
  }

  /**
   * Keeps the passed list by reference. When it differs from the current one, the current one is
   * emptied first, which a caller still holding the earlier list will see. Passing the same list
   * again just refreshes the view after in-place edits.
   */
  public void setPhones(List<PhoneBean> phones) {
    if (this.phones != phones) {
      this.phones.clear();
    }
    this.phones = phones;
    notifyDataSetChanged();
  }

  @Override
  public PhoneBean getItem(int i) {
    return phones.get(i);
  }

  @Override
  public InflatingAdapter.ViewHolder createHolder(View view) {
    return new ViewHolder(view);
  }

  private class ViewHolder extends InflatingAdapter.ViewHolder {
    private TextView nameText;
    private TextView phoneText;
    private TextView dateText;
    private ImageView typeIcon;
    private ImageView deleteIcon;
    private LinearLayout background;

    public ViewHolder(View view) {
      super(view);
      nameText = (TextView) view.findViewById(R.id.tv_name);
      phoneText = (TextView) view.findViewById(R.id.tv_phone);
      dateText = (TextView) view.findViewById(R.id.tv_date);
      typeIcon = (ImageView) view.findViewById(R.id.iv_type);
      deleteIcon = (ImageView) view.findViewById(R.id.iv_delete);
      background = (LinearLayout) view.findViewById(R.id.ll_bg);
    }

    @Override
    public void bind(int position, View view, ViewGroup viewGroup) {
      PhoneBean phoneBean = getItem(position);

      // Sets the default background first, so a reused row loses the highlight that only sortOrder
      // 0 with type 0 gets.
      background.setBackgroundResource(R.drawable.chat_listitem_background);
      if (phoneBean.sortOrder == 0 && phoneBean.type == 0) {
        background.setBackgroundResource(R.drawable.chat_listitem_new_background);
      }
      // sortOrder 8 shows the remark as its name and a fixed caption instead of the number; the
      // switch below only adds its icon.
      if (phoneBean.sortOrder == 8) {
        nameText.setVisibility(View.VISIBLE);
        nameText.setText(phoneBean.remark);
        phoneText.setText(context.getString(
            R.string.receive_gift_choose_number));
      } else {
        // For sortOrder 0 or 4, an empty name hides the name line; other orders keep it visible,
        // and several switch cases overwrite its text.
        if (StringUtil.isEmpty(phoneBean.displayName)
            && (phoneBean.sortOrder == 0 || phoneBean.sortOrder == 4)) {
          nameText.setVisibility(View.GONE);
        } else {
          nameText.setVisibility(View.VISIBLE);
          nameText.setText(phoneBean.displayName);
        }

        if (!StringUtil.isEmpty(phoneBean.phoneNumber)) {
          phoneText.setText(phoneBean.getFormattedNumber());
        } else {
          phoneText.setText("");
        }

      }

      // The expiry line starts hidden and is shown only by cases 0, 4, 2 and 3. The cast truncates
      // toward zero, so any expireTime below 1 counts as expired; for example, 0.4 becomes 0 and
      // takes the red branch. Larger values go through DateFormats.millisToDays.
      dateText.setVisibility(View.GONE);
      if ((long) phoneBean.expireTime <= 0) {
        dateText.setTextColor(context.getResources().getColor(R.color.red));
        dateText.setText(R.string.private_text_expired);
      } else {
        dateText.setTextColor(context.getResources().getColor(
            R.color.color_59));
        dateText.setText(context.getString(
            R.string.private_text_expireTime,
            DateFormats.millisToDays((long) phoneBean.expireTime)));
      }

      // Colour and drawable are reset before the switch, so only case 3 turns the name red and
      // only cases 0 and 4 can add the low-plan icon.
      nameText.setTextColor(Color.BLACK);
      phoneText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
      switch (phoneBean.sortOrder) {
      case 0:
      case 4:
        // An expireTime of exactly -0.5 keeps the expiry line hidden, yet it still truncates to 0
        // and so picks the expired icons below.
        if (phoneBean.expireTime != -0.5) {
          dateText.setVisibility(View.VISIBLE);
        }

        // Suspension outranks expiry, and primaryFlag then picks the main or ordinary variant of
        // each icon.
        if (phoneBean.suspendFlag) {
          if (phoneBean.primaryFlag) {
            typeIcon.setImageResource(R.drawable.icon_main_suspend);
          } else {
            typeIcon.setImageResource(R.drawable.icon_pause_small);
          }
        } else if ((phoneBean.sortOrder == 4 || (long) phoneBean.expireTime <= 0)) {
          if (!phoneBean.primaryFlag) {
            typeIcon.setImageResource(R.drawable.icon_not_valid);
          } else {
            typeIcon.setImageResource(R.drawable.icon_main_expired);
          }
        } else {
          typeIcon
              .setImageResource(phoneBean.primaryFlag ? R.drawable.icon_main
                  : R.drawable.icon_list_num);
        }

        // For the two listed plan codes only level decides the low-plan icon, so level 12 with
        // count 3 shows none. For any other or empty code, level 12 with count 3 shows it, because
        // either value below 10 is enough.
        if (!StringUtil.isEmpty(phoneBean.planCode)
            && (phoneBean.planCode.equals("ST_AND_IAP_CALLINGPLAN_11") || phoneBean.planCode
                .equals("ST_AND_NEWCALLINGPLAN_01"))) {
          if (phoneBean.level < 10) {
            phoneText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                R.drawable.icon_low_plan, 0);
          } else {
            phoneText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
          }
        } else {
          if (phoneBean.level < 10 || phoneBean.count < 10) {
            phoneText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                R.drawable.icon_low_plan, 0);
          }
        }
        break;
      case 1:
      case 5:
        nameText.setText(R.string.private_applying);
        typeIcon.setImageResource(R.drawable.icon_not_valid);
        break;
      // The order line reuses dateText and fills its string with lastSyncTime.
      case 3:
        nameText.setTextColor(Color.RED);
        nameText.setText(R.string.private_phone_failure);
        typeIcon.setImageResource(R.drawable.icon_not_valid);
        dateText.setVisibility(View.VISIBLE);
        dateText
            .setText(context.getString(R.string.private_order_no,
                phoneBean.lastSyncTime));
        break;
      case 2:
        nameText.setText(R.string.private_callplan_valid_number_invalid);
        dateText.setVisibility(View.VISIBLE);
        dateText.setText(context.getString(R.string.private_reselect));
        typeIcon.setImageResource(R.drawable.icon_not_valid);
        dateText.setTextColor(context.getResources().getColor(R.color.red));
        break;
      // As in cases 0 and 4, the icon follows suspendFlag and then primaryFlag, but the expiry
      // line stays hidden.
      case 7:
        nameText.setText(R.string.private_callplan_valid_number_invalid);
        if (phoneBean.suspendFlag) {
          typeIcon.setImageResource(R.drawable.icon_pause_small);
        } else {
          typeIcon
              .setImageResource(!phoneBean.primaryFlag ? R.drawable.icon_not_valid
                  : R.drawable.icon_main_expired);
        }
        break;
      case 6:
        nameText.setText(R.string.private_reapplying);
        typeIcon.setImageResource(R.drawable.icon_not_valid);
        break;
      case 8:
        typeIcon.setImageResource(R.drawable.sms_icon_gift);
        break;
      // Unlisted orders keep the defaults set above and leave typeIcon untouched.
      default:
        break;
      }
    }
  }
}
