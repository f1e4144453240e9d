/*
 * Fills a list of phone number rows, each showing a name, the number, remaining minutes and texts,
 * days to expiry and status badges. updateData copies the given beans into the adapter's own list
 * and stores the query type that picks badge images. createHolder supplies the row holder whose
 * bind fills one row and attaches the shared click listener. The show*Status helpers look up the
 * same row's views again to switch between the default, problem and active layouts.
 */
package app.telvivex.select;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import app.util.StringUtil;

import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.sentry.R;

public class PhoneNumberAdapter3 extends InflatingAdapter {
	public Context context;
	/**
	 * Owned by the adapter: updateData copies into it, so later changes to the caller's list do
	 * not show until the next update.
	 */
	public List<PhoneBean> phoneBeans = new ArrayList<PhoneBean>();
	public View.OnClickListener clickListener;
	/**
	 * Starts empty; the values "query_text" and "query_min" choose badge images in bind.
	 */
	public String queryType;

	public PhoneNumberAdapter3(Context context) {
		super(context, R.layout.view_select_phone_number_to_use_manager_item);
		this.context = context;
		queryType = "";
	}

	@Override
	public InflatingAdapter.ViewHolder createHolder(View view) {
		return new ViewHolder(view);
	}

	@Override
	public int getCount() {
		return phoneBeans.size();
	}

	@Override
	public PhoneBean getItem(int position) {
		return phoneBeans.get(position);
	}

	public void updateData(List<PhoneBean> infos, String queryType) {
		phoneBeans.clear();
		phoneBeans.addAll(infos);
		this.queryType = queryType;
		notifyDataSetChanged();
	}

	/** The listener of each row; the tag under the row's id is its PhoneBean. */
	public void setItemClickListener(View.OnClickListener listener) {
		clickListener = listener;
		notifyDataSetChanged();
	}

	private class ViewHolder extends InflatingAdapter.ViewHolder {

		public RelativeLayout bgLayout;
		public RelativeLayout defaultStatusLayout;
		public TextView defaultStatusText;
		public RelativeLayout problemStatusLayout;
		public TextView problemStatusText;
		public TextView phoneNumberView;
		public ImageView typeIcon;
		public TextView phoneNameView;
		public TextView expirationView;
		public TextView textMinView;
		public TextView refillView;
		public ImageView bottomLine;

		public ViewHolder(View view) {
			super(view);
			// create views
			phoneNameView = (TextView) view.findViewById(R.id.tv_phone_name);
			phoneNumberView = (TextView) view
					.findViewById(R.id.tv_phone_number);
			expirationView = (TextView) view
					.findViewById(R.id.tv_phone_expiration);
			textMinView = (TextView) view.findViewById(R.id.tv_phone_text_min);
			refillView = (TextView) view.findViewById(R.id.tv_refill);
			typeIcon = (ImageView) view.findViewById(R.id.iv_phone_type);
			bgLayout = (RelativeLayout) view.findViewById(R.id.ll_bg);
			defaultStatusLayout = (RelativeLayout) view
					.findViewById(R.id.rl_status_default);
			defaultStatusText = (TextView) view
					.findViewById(R.id.tv_default_status);
			problemStatusLayout = (RelativeLayout) view
					.findViewById(R.id.rl_status_problem);
			problemStatusText = (TextView) view
					.findViewById(R.id.tv_status_problem_status);
			bottomLine = (ImageView) view.findViewById(R.id.bottom_line);
		}

		@Override
		public void bind(final int position, View view, ViewGroup parent) {
			PhoneBean bean = getItem(position);
			view.setVisibility(View.VISIBLE);
			// The same listener serves this row and the refill button, and each carries its
			// PhoneBean as a tag keyed by its own view id, so the listener can read it with
			// v.getTag(v.getId()).
			bgLayout.setTag(bgLayout.getId(), bean);
			bgLayout.setOnClickListener(clickListener);
			if (StringUtil.isEmpty(bean.displayName)) {
				phoneNameView.setVisibility(View.GONE);
			} else {
				phoneNameView.setVisibility(View.VISIBLE);
				phoneNameView.setText(bean.displayName);
			}
			if (!StringUtil.isEmpty(bean.phoneNumber)) {
				// Foreign-country numbers show in international form and others in the bean's
				// formatted form; an empty number clears the text.
				String phoneNumber = bean.isForeignCountry() ? bean
						.getInternationalNumber() : bean.getFormattedNumber();
				phoneNumberView.setText(phoneNumber);
			} else {
				phoneNumberView.setText("");
			}
			boolean isMin = false;
			// Rows with "is_show_sim" show the active status without minutes text and without a
			// refill button or its click; the number is hidden when there is no display name.
			if (!StringUtil.isEmpty(bean.filterString)
					&& bean.filterString.equals("is_show_sim")) {// show active status private package
				showActiveStatus(view);
				refillView.setOnClickListener(null);
				typeIcon.setImageResource(R.drawable.icon_my_phone);
				if (StringUtil.isEmpty(bean.displayName)) {
					phoneNumberView.setVisibility(View.GONE);
				} else {
					phoneNumberView.setVisibility(View.VISIBLE);
				}
				if (queryType.equals("query_text")) {
					defaultStatusText
							.setBackgroundResource(R.drawable.icon_package_text);
				}
				refillView.setVisibility(View.GONE);
			} else {// phone status
				refillView.setVisibility(View.VISIBLE);
				phoneNumberView.setVisibility(View.VISIBLE);
				long expireTime = (long) bean.expireTime;
				// A non-positive expiry time hides the whole row and skips the counts and expiry
				// text.
				if (expireTime <= 0) {
					view.setVisibility(View.GONE);
				} else {
					int leavingMins = bean.level;
					int leavingMessages = bean.count;

					try {
						// For these two plan codes only minutes are shown. At 10 or fewer, the
						// first occurrence of the number turns red, covering two characters for 10
						// and one otherwise; for example, 7 colors the single "7".
						if (bean.planCode
								.equals("ST_AND_IAP_CALLINGPLAN_11")
								|| bean.planCode
										.equals("ST_AND_NEWCALLINGPLAN_01")) {
							String message = context.getString(
									R.string.private_best_notice_desc_package,
									leavingMins);
							SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
									message);
							if (leavingMins <= 10) {
								int index = message.indexOf(leavingMins + "");
								int length = leavingMins == 10 ? 2 : 1;
								spannableStringBuilder.setSpan(
										new ForegroundColorSpan(Color.RED), index,
										index + length,
										Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
								isMin = true;
							}
							textMinView.setText(spannableStringBuilder);
						} else {
							String message = context
									.getString(R.string.Key_5089_number_call_plan,
											leavingMessages, leavingMins);
							SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
									message);
							if (leavingMins <= 10) {
								// The number is taken to end one character before the suffix. With
								// the suffix at position 12, index is 11 and a count of 10 colors
								// positions 9 and 10. A missing suffix gives index -2, so the
								// guard skips the span, though isMin is still set.
								int index = message.indexOf(context
										.getString(R.string.number_call_voices_suffix)) - 1;
								int length = leavingMins == 10 ? 2 : 1;
								if (index - length >= 0) {
									spannableStringBuilder.setSpan(
											new ForegroundColorSpan(Color.RED),
											index - length, index,
											Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
								}
								isMin = true;
							}
							if (leavingMessages <= 10) {
								int index = message.indexOf(context
										.getString(R.string.number_call_text_suffix)) - 1;
								int length = leavingMessages == 10 ? 2 : 1;
								if (index - length >= 0) {
									spannableStringBuilder.setSpan(
											new ForegroundColorSpan(Color.RED),
											index - length, index,
											Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
								}
								isMin = true;
							}

							textMinView.setText(spannableStringBuilder);
						}
					} catch (Exception e) {
						e.printStackTrace();
						textMinView.setText("");
					}

					int day = DateFormats.millisToDays(expireTime);
					String message = context.getString(
							R.string.private_text_expireTime, day);
					// Three days or fewer colors one character at the first occurrence of the day
					// number and marks the row for refill.
					if (day <= 3) {
						int index = message.indexOf(day + "");
						SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
								message);
						spannableStringBuilder.setSpan(new ForegroundColorSpan(
								Color.RED), index, index + 1,
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						expirationView.setText(spannableStringBuilder);
						isMin = true;
					} else {
						expirationView.setText(message);
					}
					// Only rows with sortOrder 0 get the primary icon, the refill tag and
					// listener, gray expiry text and a status layout, with suspendFlag picking the
					// problem layout over the default one.
					if (bean.sortOrder == 0) {
						if (bean.primaryFlag) {
							typeIcon.setVisibility(View.VISIBLE);
							typeIcon.setImageResource(R.drawable.icon_main);
						} else {
							typeIcon.setVisibility(View.GONE);
						}
						
						refillView.setVisibility(View.VISIBLE);
						refillView.setTag(refillView.getId(), bean);
						refillView.setOnClickListener(clickListener);
						expirationView.setTextColor(context.getResources().getColor(R.color.color_aaaaaa));
						if (bean.suspendFlag) {// problem status
							showProblemStatus(view);
						} else {// default status
							showDefaultStatus(view);
							if (queryType.equals("query_text")) {
								defaultStatusText
										.setBackgroundResource(R.drawable.icon_package_text);
							} else if (queryType.equals("query_min")) {
								defaultStatusText
										.setBackgroundResource(R.drawable.icon_package_minute);
							}
						}
					}
				}
			}
			// This sets the final state: refill shows only when a count or the expiry is low,
			// overriding the earlier visibility, and the default status text ends hidden on every
			// row.
			refillView.setVisibility(isMin ? View.VISIBLE : View.GONE);
			defaultStatusText.setVisibility(View.GONE);
			// Only the last row hides its divider.
			if (position == getCount() - 1) {
				bottomLine.setVisibility(View.GONE);
			} else {
				bottomLine.setVisibility(View.VISIBLE);
			}
			
		}
	}

	/**
	 * Unlike setItemClickListener, this does not refresh the list, so rows already bound keep the
	 * old listener until they rebind.
	 */
	public void setClickListener(View.OnClickListener l) {
		this.clickListener = l;
	}

	/**
	 * Each helper builds a new holder over the row view to find its views again. Default shows the
	 * default layout and counts text, problem swaps in the problem layout, and active shows the
	 * default layout without counts.
	 */
	public final void showDefaultStatus(View view) {
		ViewHolder viewHolder = new ViewHolder(view);
		viewHolder.defaultStatusLayout.setVisibility(View.VISIBLE);
		viewHolder.problemStatusLayout.setVisibility(View.GONE);
		viewHolder.textMinView.setVisibility(View.VISIBLE);
	}

	public final void showProblemStatus(View view) {
		ViewHolder viewHolder = new ViewHolder(view);
		viewHolder.defaultStatusLayout.setVisibility(View.GONE);
		viewHolder.problemStatusLayout.setVisibility(View.VISIBLE);
		viewHolder.textMinView.setVisibility(View.VISIBLE);
	}

	public final void showActiveStatus(View view) {
		ViewHolder viewHolder = new ViewHolder(view);
		viewHolder.defaultStatusLayout.setVisibility(View.VISIBLE);
		viewHolder.problemStatusLayout.setVisibility(View.GONE);
		viewHolder.textMinView.setVisibility(View.GONE);
	}

}
