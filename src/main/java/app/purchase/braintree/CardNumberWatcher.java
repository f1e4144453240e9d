/*
 * Formats a card number field into groups of four digits separated by spaces as the user types.
 * beforeTextChanged clears the shared digits buffer and counts the old text's spaces.
 * onTextChanged copies the new text into the buffer and decides whether a reformat is due.
 * afterTextChanged then rebuilds the spaced text, writes it back and moves the cursor past any
 * spaces it added, with formatPending carrying the decision between the last two callbacks.
 */
package app.purchase.braintree;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

import app.util.Logger;

import ws.cysano.im.ui.purchase.BrainTreePurchaseActivity;

public class CardNumberWatcher implements TextWatcher {
	public int afterLength;
	public int currentLength;
	public boolean formatPending;

	public int cursorPosition;
	public char[] chars;
	public StringBuffer digits;
	public int spaceCount;
	public final BrainTreePurchaseActivity activity;

	public CardNumberWatcher(BrainTreePurchaseActivity activity) {
		this.activity = activity;
		afterLength = 0;
		currentLength = 0;
		formatPending = false;
		cursorPosition = 0;
		digits = new StringBuffer();
		spaceCount = 0;
	}

	@Override
	public void afterTextChanged(Editable s) {
		try {
			if (formatPending) {
				cursorPosition = BrainTreePurchaseActivity.getCardNumEdit(activity).getSelectionEnd();
				int index = 0;
				while (index < digits.length()) {
					if (digits.charAt(index) == ' ') {
						digits.deleteCharAt(index);
						continue;
					}
					index++;
				}
				int count = 0;
				for (int i = 0; i < digits.length(); i++) {
					// Spaces go in at buffer indices 4, 9, 14 and 19 while the loop bound grows
					// with each insert; "12345678" becomes "1234 5678" with count 1, so if the old
					// text had no spaces the cursor moves right by one.
					if(i == 4 || i == 9 || i == 14 || i == 19){				
						digits.insert(i, ' ');
						count++;
					}
				}
				// The cursor only moves right when spaces were added, and it is then clamped to
				// the new text.
				if(count > spaceCount){
					cursorPosition += count -spaceCount;
				}
				chars = new char[digits.length()];
				digits.getChars(0, digits.length(), chars, 0);
				String result = digits.toString();
				if(cursorPosition > result.length()){
					cursorPosition = result.length();
				}else if(cursorPosition < 0){
					cursorPosition = 0;
				}
				BrainTreePurchaseActivity.getCardNumEdit(activity).setText(result);
				Selection.setSelection(BrainTreePurchaseActivity.getCardNumEdit(activity).getText(),
						cursorPosition);
				// This is cleared only after setText, so the callbacks that setText fires still
				// see it true. onTextChanged then takes its else branch and the nested
				// afterTextChanged skips a second reformat.
				formatPending = false;
			}
		} catch (Exception e) {
			Logger.info("BrainTreePurchaseActivity", "card num exception:" + e.toString());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		afterLength = s.length();
		if(digits.length() > 0){
			digits.delete(0, digits.length());
		}
		spaceCount = 0;
		for (int i = 0; i < s.length(); i++) {
			if(s.charAt(i) == ' '){
				spaceCount++;
			}
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		currentLength = s.length();
		digits.append(s.toString());
		if (currentLength != afterLength && currentLength > 3 && !formatPending) {
			formatPending = true;
		} else {
			formatPending = false;
		}
	}

}
