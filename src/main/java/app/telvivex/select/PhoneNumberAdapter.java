/*
 * Lists a user's phone numbers with their plan balances and remaining validity, one row per
 * PhoneBean in phoneBeans. setPhoneBeans swaps in the data and refreshes the list, the list view
 * asks getCount and getItem, and each row's holder fills its views in bind. Taps on a row's
 * background and on its refill button both go to the single itemClickListener, which gets the bean
 * from a view tag keyed by that view's id. The three status helpers show the default status block,
 * the problem block or neither inside a row view.
 */
package app.telvivex.select;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.ui.dialog2.InflatingAdapter;
import app.util.DateFormats;
import app.util.DateTextUtil;

import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.sentry.R;

/**
 * Renders each PhoneBean as one row. bind fills the name, number, text and minute counts and
 * expiry, then adjusts the row's views by phone.sortOrder.
 */
public class PhoneNumberAdapter extends InflatingAdapter {

    public Context context;
    public List<PhoneBean> phoneBeans = new ArrayList<>();
    public Paint paint;
    /**
     * Shared by every row's background and refill view. Set it before rows are bound, because bind
     * attaches whatever value is current at that moment.
     */
    public View.OnClickListener itemClickListener;

    public PhoneNumberAdapter(Context context) {
        super(context, R.layout.view_phone_number_manager_item);
        this.context = context;
        paint = new Paint();
    }

    @Override
    public int getCount() {
        return phoneBeans.size();
    }

    @Override
    public PhoneBean getItem(int position) {
        return phoneBeans.get(position);
    }

    @Override
    public ViewHolder createHolder(View view) {
        return new PhoneNumberViewHolder(view);
    }

    public void setPhoneBeans(List<PhoneBean> phoneBeans) {
        // When a different list is passed, the old list object is emptied before the reference is
        // replaced, so any other holder of that old list sees it empty. Passing the same list only
        // refreshes.
        if (this.phoneBeans != phoneBeans) {
            this.phoneBeans.clear();
        }
        this.phoneBeans = phoneBeans;
        notifyDataSetChanged();
    }

    /**
     * Builds a throwaway holder over the row view only to look up its status views, then shows the
     * problem block and the minutes line.
     */
    public final void showProblemStatus(View view) {
        PhoneNumberViewHolder holder = new PhoneNumberViewHolder(view);
        holder.statusDefault.setVisibility(View.GONE);
        holder.statusProblem.setVisibility(View.VISIBLE);
        holder.textMin.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the default block and its label. Cases that want the block without the label hide
     * defaultStatus afterwards, as sortOrder 2 does.
     */
    public final void showDefaultStatus(View view) {
        PhoneNumberViewHolder holder = new PhoneNumberViewHolder(view);
        holder.statusDefault.setVisibility(View.VISIBLE);
        holder.defaultStatus.setVisibility(View.VISIBLE);
        holder.statusProblem.setVisibility(View.GONE);
        holder.textMin.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both status blocks and the minutes line; used for sortOrder 4.
     */
    public final void hideStatusViews(View view) {
        PhoneNumberViewHolder holder = new PhoneNumberViewHolder(view);
        holder.statusDefault.setVisibility(View.GONE);
        holder.statusProblem.setVisibility(View.GONE);
        holder.textMin.setVisibility(View.GONE);
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private class PhoneNumberViewHolder extends ViewHolder {

        public RelativeLayout title;
        public TextView getNumber;
        public TextView phoneName;
        public TextView phoneNumber;
        public TextView expiration;
        public TextView refill;
        public TextView textMin;
        public ImageView typeIcon;
        public ImageView bottomLine;
        public RelativeLayout background;
        public ImageView giftIcon;
        public RelativeLayout statusDefault, statusProblem;
        public TextView defaultStatus, problemStatus;
        /**
         * Captured from the layout once, so bind can undo the red name color that sortOrder 3 sets
         * on a reused row.
         */
        private ColorStateList defaultNameColors;

        public PhoneNumberViewHolder(View view) {
            super(view);
            phoneName = (TextView) view.findViewById(R.id.tv_phone_name);
            defaultNameColors = phoneName.getTextColors();
            phoneNumber = (TextView) view.findViewById(R.id.tv_phone_number);
            expiration = (TextView) view.findViewById(R.id.tv_phone_expiration);
            textMin = (TextView) view.findViewById(R.id.tv_phone_text_min);
            refill = (TextView) view.findViewById(R.id.tv_refill);
            typeIcon = (ImageView) view.findViewById(R.id.iv_phone_type);
            background = (RelativeLayout) view.findViewById(R.id.ll_bg);
            statusDefault = (RelativeLayout) view.findViewById(R.id.rl_status_default);
            defaultStatus = (TextView) view.findViewById(R.id.tv_default_status);
            statusProblem = (RelativeLayout) view.findViewById(R.id.rl_status_problem);
            problemStatus = (TextView) view.findViewById(R.id.tv_status_problem_status);
            title = (RelativeLayout) view.findViewById(R.id.rl_title);
            getNumber = (TextView) view.findViewById(R.id.tv_get_a_number);
            giftIcon = (ImageView) view.findViewById(R.id.gift_icon);
            bottomLine = (ImageView) view.findViewById(R.id.bottom_line);
        }

        @Override
        public void bind(int position, View contentView, ViewGroup parent) {
            PhoneBean phone = getItem(position);

            // Reset to white first so a reused row does not keep the highlight; only sortOrder 0
            // with readFlag 0 gets the new-item background.
            background.setBackgroundResource(R.color.white);
            if (phone.sortOrder == 0 && phone.readFlag == 0) {
                background.setBackgroundResource(R.drawable.chat_listitem_new_background);
            }
            // The bean is stored under the view's own id, so itemClickListener can read it back
            // with getTag of that same id; the refill view uses the same scheme.
            background.setTag(background.getId(), phone);
            background.setOnClickListener(itemClickListener);
            // The divider is dropped under the last row only.
            if (position == getCount() - 1) {
                bottomLine.setVisibility(View.GONE);
            } else {
                bottomLine.setVisibility(View.VISIBLE);
            }
            // sortOrder 8 rows show the nickname in the number slot and a fixed prompt as the
            // name, next to the gift icon.
            if (phone.sortOrder == 8) {
                giftIcon.setVisibility(View.VISIBLE);
                phoneNumber.setText(phone.nickname);
                phoneName.setText(R.string.receive_gift_choose_number);
                phoneName.setVisibility(View.VISIBLE);
                refill.setVisibility(View.GONE);
                phoneNumber.setVisibility(View.VISIBLE);
            } else {
                giftIcon.setVisibility(View.GONE);
                // An empty displayName hides the name and blanks the type icon's space. For
                // primary numbers, case 0 below can show the icon again.
                if (DateTextUtil.isEmpty(phone.displayName)) {
                    phoneName.setVisibility(View.GONE);
                    typeIcon.setVisibility(View.INVISIBLE);
                } else {
                    phoneName.setVisibility(View.VISIBLE);
                    phoneName.setText(phone.displayName);
                }
                if (!DateTextUtil.isEmpty(phone.phoneNumber)) {
                    phoneNumber.setText(phone.useShortFormat() ? phone.getShortNumber() : phone.getFullNumber());
                } else {
                    phoneNumber.setText("");
                }
            }

            // A non-positive expiry hides the whole row and returns before the minutes, expiry or
            // status views are touched.
            long mExpireTime = (long) phone.expireTime;
            if (mExpireTime <= 0) {
                contentView.setVisibility(View.GONE);
                return;
            }
            contentView.setVisibility(View.VISIBLE);

            // level supplies the voice minutes and count supplies the text minutes.
            int mVoiceMin = phone.level;
            int mTextMin = phone.count;
            try {
                // These two products show only voice minutes. A null productId throws here, and
                // the catch below empties textMin.
                if (phone.planCode.equals("ST_AND_IAP_CALLINGPLAN_11")
                        || phone.planCode.equals("ST_AND_NEWCALLINGPLAN_01")) {
                    String voiceMinutesText = context.getString(R.string.private_best_notice_desc_package, mVoiceMin);
                    SpannableStringBuilder style = new SpannableStringBuilder(
                            voiceMinutesText);
                    // At 10 or fewer minutes, the first occurrence of the number in the text turns
                    // red: two characters wide for 10 and one otherwise. Example: 7 colors one
                    // character at indexOf("7"). If the number is not found, indexOf gives -1 and
                    // setSpan throws.
                    if (mVoiceMin <= 10) {
                        int index = voiceMinutesText.indexOf(mVoiceMin + "");
                        style.setSpan(new ForegroundColorSpan(Color.RED), index,
                                index + (mVoiceMin == 10 ? 2 : 1),
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    this.textMin.setText(style);
                } else {

                    String planText = context.getString(R.string.Key_5089_number_call_plan, mTextMin, mVoiceMin);
                    SpannableStringBuilder builder = new SpannableStringBuilder(planText);
                    // Low remaining counts are highlighted in red
                    if (mVoiceMin <= 10) {
                        {
                            // The count is taken to end one character before the suffix, so
                            // indexMin marks the end of the red span. Example: a suffix found at
                            // 20 gives indexMin 19; a count of 5 colors index 18, and a count of
                            // 10 colors 17 and 18.
                            int indexMin = planText.indexOf(context.getString(R.string.number_call_voices_suffix)) - 1;
                            // A missing suffix makes indexMin -2 and fails this check, so no span
                            // is added and nothing throws.
                            if (indexMin - (mVoiceMin == 10 ? 2 : 1) >= 0)
                                builder.setSpan(new ForegroundColorSpan(Color.RED),
                                        indexMin - (mVoiceMin == 10 ? 2 : 1), indexMin,
                                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }

                    // Same rule for the text count, located from the text suffix.
                    if (mTextMin <= 10) {
                        int indexMsg = planText.indexOf(context
                                .getString(R.string.number_call_text_suffix)) - 1;
                        if (indexMsg - (mTextMin == 10 ? 2 : 1) >= 0)
                            builder.setSpan(new ForegroundColorSpan(Color.RED),
                                    indexMsg - (mTextMin == 10 ? 2 : 1), indexMsg,
                                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    this.textMin.setText(builder);
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.textMin.setText("");
            }

            // The day count comes from DateFormats.millisToDays applied to expireTime.
            int leftDays = DateFormats.millisToDays(mExpireTime);
            String private_text_expireTime = context.getString(R.string.private_text_expireTime, leftDays);

            // At 3 days or fewer, one character at the first occurrence of the day count turns
            // red, so 2 colors the "2". Longer counts get the grey color instead.
            if (leftDays <= 3) {
                SpannableStringBuilder builder = new SpannableStringBuilder(private_text_expireTime);
                int index = private_text_expireTime.indexOf(leftDays + "");
                builder.setSpan(new ForegroundColorSpan(Color.RED), index, index + 1,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                expiration.setText(builder);
            } else {
                expiration.setText(private_text_expireTime);
                expiration.setTextColor(context.getResources().getColor(R.color.color_aaaaaa));
            }

            expiration.setVisibility(View.VISIBLE);
            // Restores the layout's name colors before the switch, because case 3 turns the name
            // red and rows are reused.
            phoneName.setTextColor(defaultNameColors);
            // Each sortOrder sets the status block, refill button, type icon, name and get-number
            // link. Values outside 0 to 8 change none of these.
            switch (phone.sortOrder) {
                case 0:
                    // Only primary numbers show the main icon.
                    if (phone.primaryFlag) {
                        typeIcon.setVisibility(View.VISIBLE);
                        typeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_main));
                    } else {
                        typeIcon.setVisibility(View.INVISIBLE);
                    }

                    // Active numbers get a clickable refill button that carries the bean under the
                    // button's own id.
                    if (phone.sortOrder == 0) {
                        refill.setVisibility(View.VISIBLE);
                        refill.setTag(refill.getId(), phone);
                        refill.setOnClickListener(itemClickListener);
                    }

                    // Suspended numbers show the problem block instead of the default one.
                    if (phone.suspendFlag) {
                        showProblemStatus(contentView);
                    } else {
                        showDefaultStatus(contentView);
                    }
                    refill.setVisibility(View.VISIBLE);
                    expiration.setTextColor(context.getResources().getColor(R.color.color_aaaaaa));
                    getNumber.setVisibility(View.GONE);
                    break;

                case 1:
                case 5:
                    // Pending applications (sortOrder 1 or 5) show a fixed applying label and no
                    // refill button. Removing the listener keeps a reused row from reacting to
                    // taps.
                    showDefaultStatus(contentView);
                    refill.setOnClickListener(null);
                    refill.setVisibility(View.GONE);
                    typeIcon.setVisibility(View.INVISIBLE);
                    phoneName.setText(R.string.private_applying);
                    getNumber.setVisibility(View.GONE);
                    break;

                case 2:
                    showDefaultStatus(contentView);
                    refill.setOnClickListener(null);
                    refill.setVisibility(View.INVISIBLE);
                    // sortOrder 2 keeps the default block but hides its label and the expiry, and
                    // shows the get-number link in place of a number.
                    defaultStatus.setVisibility(View.GONE);
                    getNumber.setVisibility(View.VISIBLE);
                    typeIcon.setVisibility(View.INVISIBLE);

                    phoneName.setText(phone.nickname);
                    phoneName.setVisibility(View.VISIBLE);
                    expiration.setVisibility(View.GONE);
                    phoneNumber.setText(context.getResources().getString(R.string.number_not_exist));
                    break;

                case 3:
                    showDefaultStatus(contentView);
                    refill.setOnClickListener(null);
                    refill.setVisibility(View.GONE);
                    typeIcon.setVisibility(View.INVISIBLE);
                    // Failed orders show a red failure label and put the order number in the
                    // expiry slot.
                    phoneName.setTextColor(Color.RED);
                    phoneName.setText(R.string.private_phone_failure);
                    expiration.setVisibility(View.VISIBLE);
                    expiration.setText(context.getString(R.string.private_order_no,
                            phone.orderId));
                    getNumber.setVisibility(View.GONE);
                    break;

                case 4:
                    // sortOrder 4 hides all status views and clears the expiry text, but leaves
                    // the name, number and type icon as set earlier in bind.
                    hideStatusViews(contentView);
                    refill.setVisibility(View.GONE);
                    expiration.setText("");
                    getNumber.setVisibility(View.GONE);
                    break;

                case 6:
                    showDefaultStatus(contentView);
                    refill.setOnClickListener(null);
                    refill.setVisibility(View.GONE);
                    typeIcon.setVisibility(View.INVISIBLE);
                    // sortOrder 6 and 7 follow the same steps as 1 and 5 and differ only in their
                    // label.
                    phoneName.setText(R.string.private_reapplying);
                    getNumber.setVisibility(View.GONE);
                    break;

                case 7:
                    showDefaultStatus(contentView);
                    refill.setOnClickListener(null);
                    refill.setVisibility(View.GONE);
                    typeIcon.setVisibility(View.INVISIBLE);
                    phoneName.setText(R.string.private_callplan_valid_number_invalid);
                    getNumber.setVisibility(View.GONE);
                    break;

                case 8:
                    showDefaultStatus(contentView);
                    refill.setOnClickListener(null);
                    refill.setVisibility(View.GONE);
                    typeIcon.setVisibility(View.INVISIBLE);
                    expiration.setVisibility(View.VISIBLE);
                    expiration.setTextColor(context.getResources().getColor(R.color.color_aaaaaa));
                    // The gift row hides the status block that showDefaultStatus just showed,
                    // leaving the minutes line visible. It then falls through into default, which
                    // only breaks.
                    statusDefault.setVisibility(View.GONE);
                    getNumber.setVisibility(View.GONE);
                default:
                    break;
            }
        }
    }
}
