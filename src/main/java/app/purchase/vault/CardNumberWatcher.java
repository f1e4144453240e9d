/*
 * Groups a card number into blocks of four separated by spaces as the user types, and keeps the
 * cursor in step. Each edit passes through three callbacks that share the fields.
 * beforeTextChanged clears the buffer and counts the old spaces. onTextChanged copies the new text
 * in and flags a regroup. afterTextChanged rebuilds the text and writes it back.
 */
package app.purchase.vault;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

import ws.cysano.im.ui.purchase.vault.VaultBrainTreePurchaseActivity;

public class CardNumberWatcher implements TextWatcher {

    public final VaultBrainTreePurchaseActivity activity;
    public int previousLength;
    public int currentLength;
    public boolean needsFormat;
    public int cursorPosition;
    public StringBuffer rawText;
    public char[] formattedChars;
    /**
     * Counts the spaces, not slashes, in the text before the edit.
     */
    public int slashCount;

    public CardNumberWatcher(VaultBrainTreePurchaseActivity activity){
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
            cursorPosition = activity.getCardNumberEdit().getSelectionEnd();

            // 先去掉字符串中的空格
            for (int index = 0; index < rawText.length(); ) {
                if (rawText.charAt(index) == ' ') {
                    rawText.deleteCharAt(index);
                } else {
                    index++;
                }
            }
            // 再在第4、9、14、19位插入空格
            int offsetCant = 0;
            for (int index = 0; index < rawText.length(); index++) {
                // Positions are checked in the growing buffer, so each inserted space shifts the
                // digits after it: sixteen digits give "1234 5678 9012 3456", and a space at 19
                // needs a seventeenth digit.
                if (index == 4 || index == 9 || index == 14 || index == 19) {
                    rawText.insert(index, ' ');
                    ++offsetCant;
                }
            }

            // Typing a fifth digit after "1234" adds one space where the old text had none, so the
            // cursor moves from 5 to 6; an edit that keeps the space count leaves the cursor where
            // it was.
            if (offsetCant > slashCount) {
                cursorPosition = cursorPosition + (offsetCant - slashCount);
            }

            formattedChars = new char[rawText.length()];
            rawText.getChars(0, rawText.length(), formattedChars, 0);

            String str = rawText.toString();

            if (cursorPosition > str.length()) {
                cursorPosition = str.length();
            } else if (cursorPosition < 0) {
                cursorPosition = 0;
            }

            // setText fires these callbacks again while needsFormat is still true, so the nested
            // onTextChanged clears the flag and the nested afterTextChanged skips formatting.
            activity.getCardNumberEdit().setText(str);
            Selection.setSelection(activity.getCardNumberEdit().getText(), cursorPosition);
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
            if (s.charAt(i) == ' ') {
                slashCount++;
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        currentLength = s.length();
        rawText.append(s.toString());

        // Text of three characters or fewer, or an edit that keeps the length, is not regrouped.
        if (currentLength != previousLength && currentLength > 3) {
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
