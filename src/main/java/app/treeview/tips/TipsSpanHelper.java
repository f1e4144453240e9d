/*
 * Turns a tip's text into a SpannableString in which one phrase, chosen by tip type, becomes
 * clickable, and for type 301 a second phrase turns red. getTipSpan maps the tip type to the
 * resource strings to look for and finds the last literal occurrence of each in the text. It then
 * attaches a TipsClickSpan that passes the same tip type and search key to Navigator on tap. The
 * helper is a lazily created shared instance, and its static context, replaced on every
 * getInstance call, serves every lookup and click.
 */
package app.treeview.tips;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.countrycode.Navigator;
import app.core.session.SessionState;
import app.util.StringUtil;

import ws.cysano.sentry.R;

public class TipsSpanHelper {

	public static TipsSpanHelper instance;
	public boolean fromFirstLogin;
	public String className;
	public static Context appContext;

	public TipsSpanHelper() {

	}

	/**
	 * The context is replaced on every call, even after the instance exists, so the latest
	 * caller's context serves all later lookups and clicks.
	 */
	public static TipsSpanHelper getInstance(Context context) {
		appContext = context;
		if (instance == null) {
			appContext = context;
			instance = new TipsSpanHelper();
		}
		return instance;
	}

	/**
	 * Only tip type 300 reads these values, to choose between two wordings of its link.
	 */
	public void setSourceInfo(String className, boolean fromFirstLogin) {
		this.className = className;
		this.fromFirstLogin = fromFirstLogin;
	}

	public SpannableString getTipSpan(int tipType, String originalContent, String searchKey) {

		String clickString;

		String colorRedString;
		// Some types share a phrase, such as 2 and 29, 17 and 18, 15 and 31, or 25 to 28; unknown
		// types get empty strings and end up with no spans.
		switch (tipType) {
			case 2:
			case 29:
				clickString = appContext.getString(R.string.tips_tricks_goto_setup_personalized_notification);
				colorRedString = "";
				break;
			case 5:
				clickString = appContext.getString(R.string.tips_tricks_goto_hide_login_screen);
				colorRedString = "";
				break;
			case 16:
				clickString = appContext.getString(R.string.tips_tricks_goto_use_decoy_password);
				colorRedString = "";
				break;
			case 8:
				clickString = appContext.getString(R.string.tips_tricks_goto_auto_lock_in_background);
				colorRedString = "";
				break;
			case 6:
				clickString = appContext.getString(R.string.tips_tricks_goto_setup_customized_open_screen);
				colorRedString = "";
				break;
			case 7:
				clickString = appContext.getString(R.string.tips_tricks_goto_use_strong_password);
				colorRedString = "";
				break;
			case 11:
				clickString = appContext.getString(R.string.tips_tricks_goto_dot_lock_for_cysano_vault);
				colorRedString = "";
				break;
			case 13:
				clickString = appContext.getString(R.string.tips_tricks_goto_hide_register_phone_number);
				colorRedString = "";
				break;
			case 17:
			case 18:
				clickString = appContext.getString(R.string.tips_tricks_goto_block_unwanted_call);
				colorRedString = "";
				break;
			case 12:
				clickString = appContext.getString(R.string.tips_tricks_goto_hide_online_status);
				colorRedString = "";
				break;
			case 1:
				clickString = appContext.getString(R.string.tips_tricks_goto_do_not_disturb);
				colorRedString = "";
				break;
			case 24:
				clickString = appContext.getString(R.string.friend_tips_tricks_goto_msg_secure_set);
				colorRedString = "";
				break;
			case 15:
			case 31:
				clickString = appContext.getString(R.string.tips_tricks_goto_remote_erase_message);
				colorRedString = "";
				break;
			case 300:
				clickString = appContext.getString(R.string.Key_6311_login_restore_a_6_click);
				colorRedString = "";
				// The other wording is used when a session is active, or when the source is
				// FirstLoginHelpActivity and fromFirstLogin is false.
				if ((SessionState.isActive() || ("FirstLoginHelpActivity".equals(className) && !fromFirstLogin))) {
					clickString = appContext.getString(R.string.rewrite_Key_6311_login_restore_a_6_click);
				}
				break;
			case 10:
				clickString = appContext.getString(R.string.Key_5075_tips_email_alarm_link);
				colorRedString = "";
				break;
			case 9:
				clickString = appContext.getString(R.string.Key_5079_tips_email_alarm_link_2);
				colorRedString = "";
				break;

			// Type 301 is the only type that also sets a red phrase.
			case 301:
				clickString = appContext.getString(R.string.Key_6568_qa_phone_link_a3);
				colorRedString = appContext.getString(R.string.Key_6567_qa_phone_link_a2);

				break;
			case 25:
			case 26:
			case 27:
			case 28:
				clickString = appContext.getString(R.string.phone_number_tips_tricks_here_click);
				colorRedString = "";
				break;
			default:
				clickString = "";
				colorRedString = "";
				break;

		}

		SpannableString span = new SpannableString(originalContent);
		// Pattern.quote makes the phrase match literally, so dots or brackets in a translation are
		// not read as regex syntax.
		Pattern clickPattern = Pattern.compile(Pattern.quote(clickString));
		Matcher clickMatcher = clickPattern.matcher(originalContent);
		int start = 0;
		int end = 0;
		String temp = "";
		// Each find overwrites the previous one, so only the last occurrence gets the link; if the
		// phrase appears at 4 and 20, only the one at 20 is linked.
		while (clickMatcher.find()) {
			temp = clickMatcher.group();
			start = clickMatcher.start();
			end = clickMatcher.end();
		}

		// An empty phrase matches zero-length text, which leaves start equal to end, so for the
		// default case this check adds no click span.
		if (end > 0 && end > start && !StringUtil.isEmpty(temp)) {
			span.setSpan(new TipsClickSpan(temp, tipType, searchKey), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		if (!StringUtil.isEmpty(colorRedString)) {
			applyRedHighlight(span, colorRedString, originalContent);
		}

		return span;
	}

	/**
	 * Colours only the last literal occurrence of the phrase, using the colour resource from the
	 * shared static context.
	 */
	public final void applyRedHighlight(SpannableString span, String colorRedString, String originalContent) {
		Pattern colorRedPatturn = Pattern.compile(Pattern.quote(colorRedString));
		Matcher colorRdeMatcher = colorRedPatturn.matcher(originalContent);
		int colorStart = 0;
		int colorEnd = 0;
		String colorTemp = "";
		while (colorRdeMatcher.find()) {
			colorTemp = colorRdeMatcher.group();
			colorStart = colorRdeMatcher.start();
			colorEnd = colorRdeMatcher.end();
		}

		if (colorEnd > 0 && colorEnd > colorStart && !StringUtil.isEmpty(colorTemp)) {
			span.setSpan(new ForegroundColorSpan(appContext.getResources().getColor(R.color.text_red)), colorStart, colorEnd,
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
	}

	/**
	 * As an inner class, each span keeps a reference to the helper; it stores the matched text,
	 * but onClick uses only the tip type and search key.
	 */
	@SuppressLint("NewApi")
	class TipsClickSpan extends ClickableSpan implements View.OnClickListener {
		public String text;
		public int tipType;
		public String searchKey;

		public TipsClickSpan(String text, int tipType, String searchKey) {
			this.text = text;
			this.tipType = tipType;
			this.searchKey = searchKey;
		}

		@Override
		public void onClick(View widget) {

			Navigator navigator = new Navigator();
			// The static context is read at click time, so it may differ from the one in place
			// when the span was built.
			navigator.navigateTo(appContext, tipType, searchKey);
		}
	}

}
