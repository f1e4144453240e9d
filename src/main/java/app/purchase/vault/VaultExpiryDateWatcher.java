/*
 * Formats an expiry field on the vault purchase screen so a slash follows the first two
 * characters, and moves the cursor to match. One edit passes through three callbacks that share
 * the fields. The old length and slash count are recorded first. The new text is then copied into
 * the buffer and a reformat is flagged. Finally the buffer is rebuilt and written back to the
 * field.
 */
package app.purchase.vault;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

import ws.cysano.im.ui.purchase.vault.VaultBrainTreePurchaseActivity;

public class VaultExpiryDateWatcher implements TextWatcher {

    public final VaultBrainTreePurchaseActivity activity;

    public VaultExpiryDateWatcher(VaultBrainTreePurchaseActivity activity) {
        this.activity = activity;

        previousLength = 0;
        currentLength = 0;
        needsFormat = false;
        cursorPosition = 0;
        rawText = new StringBuffer();
        slashCount = 0;
    }

    public int previousLength;
    public int currentLength;
    public boolean needsFormat;
    public int cursorPosition;
    public StringBuffer rawText;
    public char[] formattedChars;
    /**
     * Slashes in the text before the edit; compared with the slashes inserted to decide how far
     * the cursor moves.
     */
    public int slashCount;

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

        // Nothing is formatted while the text has one character or when the length does not
        // change.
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

    @Override
    public void afterTextChanged(Editable s) {

        if (needsFormat) {
            cursorPosition = activity.getExpirationEdit().getSelectionEnd();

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
            // "0526" gets its slash at index 2 to give "05/26"; text of two or fewer characters
            // gets no slash.
            for (int index = 0; index < rawText.length(); index++) {
                if (index == 2) {
                    rawText.insert(index, '/');
                    ++offsetCant;
                }
            }

            if (offsetCant > slashCount) {
                cursorPosition = cursorPosition + (offsetCant - slashCount);
            }

            formattedChars = new char[rawText.length()];
            rawText.getChars(0, rawText.length(), formattedChars, 0);

            String str = rawText.toString();

            // The cursor is kept inside the new text: deleting from "05/2" leaves "05" with a
            // cursor at 3 clamped to 2, and a selection end of -1 becomes 0.
            if (cursorPosition > str.length()) {
                cursorPosition = str.length();
            } else if (cursorPosition < 0) {
                cursorPosition = 0;
            }

            // The nested callbacks fired by setText see needsFormat still true, so they clear it
            // and skip reformatting their own change.
            activity.getExpirationEdit().setText(str);
            Selection.setSelection(activity.getExpirationEdit().getText(), cursorPosition);
            needsFormat = false;
        }
    }
}
