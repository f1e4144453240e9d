/*
 * Input filter for the number search field that keeps a search from mixing kinds of characters.
 * When the field is empty, a first character that TelviVexUtils does not accept as a number
 * character is rejected and a tip dialog is shown. When the field already starts with a letter,
 * new text that contains a digit brings up the tip dialog and is cut down to its letters.
 * Returning null lets Android keep the input as typed, and returning an empty string drops it.
 */
package app.telvivex.ui;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import app.util.DateTextUtil;
import app.util.Logger;
import app.util.TelviVexUtils;
import ws.cysano.im.ui.telvivex.PrivateSelectPhoneNumberActivity;

public class PrivateSelectPhoneNumberInputFilter implements InputFilter {
	public final PrivateSelectPhoneNumberActivity activity;

	public PrivateSelectPhoneNumberInputFilter(PrivateSelectPhoneNumberActivity activity) {
		this.activity = activity;
	}

	/**
	 * 响应文本变化的回调
	 */
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String inputStr = "";

		if (PrivateSelectPhoneNumberActivity.getSearchEditText(activity) == null) {
			return null;
		}

		inputStr = PrivateSelectPhoneNumberActivity.getSearchEditText(activity).getText().toString().trim();
		// inputStr is the field's current trimmed text, not the incoming source.
		if (inputStr.length() < 1) {
			if ((source != null) && (source.length() > 0) && (!TelviVexUtils.isValidNumberChar(source.charAt(0)))) {
				PrivateSelectPhoneNumberActivity.callShowTipDialog(activity);
				return "";
			}

			return null;
		}

		// dest is the text before this edit; when it is empty, nothing is filtered here.
		if ((dest != null) && (dest.length() == 0)) {
			return null;
		}

		if (!TelviVexUtils.isLetter(inputStr.charAt(0))) {
			return null;
		}

		String input = source.toString();
		// Only input with at least one digit reaches the tip and stripping below; e.g. typing "c"
		// after "ab" is kept as it is.
		if ((DateTextUtil.isEmpty(input)) || (!TelviVexUtils.containsDigit(input))) {
			return null;
		}

		PrivateSelectPhoneNumberActivity.callShowTipDialog(activity);

		// A builder source is edited in place, walking backwards so each delete leaves the indexes
		// still to be checked where they were; e.g. "b2c" over 0..3 becomes "bc".
		if ((source instanceof SpannableStringBuilder)) {
			SpannableStringBuilder sourceSb = (SpannableStringBuilder) source;
			// 删除所有非字母字符
			for (int i = end - 1; i >= start; i--) {
				char currentChar = source.charAt(i);
				if (!Character.isLetter(currentChar)) {
					sourceSb.delete(i, i + 1);
				}
			}
			return source;
		}

		// A single character that reaches this point is itself a digit, so it is dropped.
		if (end - start == 1) {
			return "";
		}

		SpannableString sourceSs;
		// A SpannableString is copied over start..end into a builder and stripped there, so the
		// letters that remain keep their spans.
		if ((source instanceof SpannableString)) {
			Logger.info("PrivateSelectPhoneNumberActivity", "SpannableString end - start > 1");
			sourceSs = (SpannableString) source;
			SpannableStringBuilder filtered = new SpannableStringBuilder(sourceSs, start, end);
			// 删除所有非字母字符
			for (int i = filtered.length() - 1; i >= 0; i--) {
				char currentChar = filtered.charAt(i);
				if (!Character.isLetter(currentChar)) {
					filtered.delete(i, i + 1);
				}
			}
			return filtered;

		}

		// Any other multi-character source that contains a digit is dropped whole.
		return "";
	}
}
