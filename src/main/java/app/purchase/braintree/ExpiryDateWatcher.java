/*
 * Keeps a card expiry field in the form of two characters, a slash, then the rest, and keeps the
 * cursor in step. Each edit passes through three callbacks that share the fields.
 * beforeTextChanged clears the buffer and counts the old slashes. onTextChanged copies the new
 * text in and decides whether to reformat. afterTextChanged rebuilds the text and writes it back
 * to the field.
 */
package app.purchase.braintree;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

import ws.cysano.im.ui.purchase.BrainTreePurchaseActivity;

public class ExpiryDateWatcher implements TextWatcher {

    public final BrainTreePurchaseActivity activity;
    public int previousLength;
    public int currentLength;
    public boolean needsFormat;
    public int cursorPosition;
    public StringBuffer rawText;
    public char[] formattedChars;
    public int slashCount;

    public ExpiryDateWatcher(BrainTreePurchaseActivity activity){
        this.activity = activity;

        previousLength = 0;
        currentLength = 0;
        needsFormat = false;
        cursorPosition = 0;
        rawText = new StringBuffer();
        slashCount = 0;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (needsFormat) {
            cursorPosition = BrainTreePurchaseActivity.getExpirationEdit(activity).getSelectionEnd();

            // 先去掉字符串中的/
            for (int index = 0; index < rawText.length(); ) {
                if (rawText.charAt(index) == '/') {
                    rawText.deleteCharAt(index);
                } else {
                    index++;
                }
            }
            // 再在第2位插入/
            int offsetCant = 0;
            // Only one slash is inserted, and only when more than two characters remain after
            // stripping: "1225" becomes "12/25", while "12" stays as it is.
            for (int index = 0; index < rawText.length(); index++) {
                if (index == 2) {
                    rawText.insert(index, '/');
                    ++offsetCant;
                }
            }

            // Typing "3" after "12" gives "12/3", which has one slash where the old text had none,
            // so the cursor moves from 3 to 4.
            if (offsetCant > slashCount) {
                cursorPosition = cursorPosition + (offsetCant - slashCount);
            }

            formattedChars = new char[rawText.length()];
            rawText.getChars(0, rawText.length(), formattedChars, 0);

            String str = rawText.toString();

            // Deleting the "3" in "12/3" leaves "12/", which is rebuilt as "12", so the cursor at
            // 3 is pulled back to 2; a selection end of -1 becomes 0.
            if (cursorPosition > str.length()) {
                cursorPosition = str.length();
            } else if (cursorPosition < 0) {
                cursorPosition = 0;
            }

            // setText fires these callbacks again while needsFormat is still true, so the nested
            // onTextChanged switches it off and the nested afterTextChanged does nothing.
            BrainTreePurchaseActivity.getExpirationEdit(activity).setText(str);
            Selection.setSelection(BrainTreePurchaseActivity.getExpirationEdit(activity).getText(), cursorPosition);
            needsFormat = false;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before,
                                  int count) {

        previousLength = s.length();

        if (rawText.length() > 0) {
            rawText.delete(0, rawText.length());
        }
        slashCount = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '/') {
                slashCount++;
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        currentLength = s.length();
        rawText.append(s.toString());

        // Single-character text and edits that keep the length, such as replacing one character,
        // are not reformatted.
        if (currentLength != previousLength && currentLength > 1) {
            if (!needsFormat) {
                needsFormat = true;
            } else {
                needsFormat = false;
            }
        } else {
            needsFormat = false;
        }
    }
}
