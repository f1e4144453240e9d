/*
 * Drives the phone-number search box on the select-number screen. After each edit it decides
 * whether the text is a number search, a mixed digit-and-letter search, or a country-code lookup.
 * It reads and changes the screen's views, adapter and list-selected flag through static accessors
 * on that activity. Only afterTextChanged acts; the other two callbacks are empty.
 */
package app.telvivex.ui;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;

import app.telvivex.db.CountryCodeDb;
import app.util.DateTextUtil;
import app.util.TelviVexUtils;
import ws.cysano.im.ui.telvivex.PrivateSelectPhoneNumberActivity;
import ws.cysano.sentry.R;

public class PhoneSearchTextWatcher implements TextWatcher {
  public final PrivateSelectPhoneNumberActivity activity;

  public PhoneSearchTextWatcher(PrivateSelectPhoneNumberActivity activity) {
    this.activity = activity;
  }

  @Override
  public void afterTextChanged(Editable editable) {
    String phone = editable.toString().trim();
    // An edit caused by picking a list entry is consumed once. The flag is cleared, the search
    // button is shown for all-digit text, and nothing else runs.
    if (PrivateSelectPhoneNumberActivity.isListSelected(activity)) {
      PrivateSelectPhoneNumberActivity.setListSelected(activity, false);
      if (TelviVexUtils.isAllDigits(editable.toString().trim())) {
        PrivateSelectPhoneNumberActivity.getSearchButton(activity).setVisibility(View.VISIBLE);
      }
      return;
    }
    // When the code field holds more than three characters and the phone text starts with three
    // digits, the code field is cut to its first three characters. The cursor is clamped to the
    // new length; for example, 5 characters with the cursor at 5 become 3 characters with the
    // cursor at 3.
    if (PrivateSelectPhoneNumberActivity.getCodeEditText(activity) != null) {
      Editable codeText = PrivateSelectPhoneNumberActivity.getCodeEditText(activity).getText();
      if (codeText.length() > 3 && !DateTextUtil.isEmpty(phone) && 3 <= phone.length()
        && TelviVexUtils.isAllDigits(phone.substring(0, 3))) {
        int cursorPosition = Selection.getSelectionEnd(codeText);
        String subCode = codeText.toString().substring(0, 3);
        PrivateSelectPhoneNumberActivity.getCodeEditText(activity).setText(subCode);
        Editable newCodeText =
          PrivateSelectPhoneNumberActivity.getCodeEditText(activity).getText();
        int length = cursorPosition > newCodeText.length() ? newCodeText.length() : cursorPosition;
        Selection.setSelection(newCodeText, length);
        return;
      }
    }
    // Both controls are hidden first and shown again only by the branches that need them.
    PrivateSelectPhoneNumberActivity.getDeleteImage(activity).setVisibility(View.GONE);
    PrivateSelectPhoneNumberActivity.getSearchButton(activity).setVisibility(View.GONE);
    // Clearing the text while the adapter is filtering and still has rows leaves the list as it
    // is, with both controls hidden.
    if (DateTextUtil.isEmpty(phone) && PrivateSelectPhoneNumberActivity.getAdapter(activity).getFiltering()
      && !PrivateSelectPhoneNumberActivity.getAdapter(activity).isEmpty()) {
      return;
    }
    // All-digit text is a number search, so the search and delete controls are shown. Text of one
    // or two characters resets the search; three or more characters keep the current results.
    if (TelviVexUtils.isAllDigits(editable.toString().trim())) {
      PrivateSelectPhoneNumberActivity.getSearchButton(activity).setVisibility(View.VISIBLE);
      PrivateSelectPhoneNumberActivity.getDeleteImage(activity).setVisibility(View.VISIBLE);
      if (PrivateSelectPhoneNumberActivity.getAdapter(activity) != null && !DateTextUtil.isEmpty(phone)
        && phone.length() < 3) {
        PrivateSelectPhoneNumberActivity.callResetSearch(activity);
      }
      return;
    }
    // Text of two or more characters that starts with a digit and has a letter after the first
    // character, such as 1abc, goes straight to a pre-search with the stored map and list.
    if (!DateTextUtil.isEmpty(phone) && phone.length() > 1) {
      char first_char = phone.charAt(0);
      String last_chars = phone.substring(1);
      if (TelviVexUtils.isDigit(first_char) && TelviVexUtils.containsLetter(last_chars)) {
        PrivateSelectPhoneNumberActivity.getSearchButton(activity).setVisibility(View.GONE);
        PrivateSelectPhoneNumberActivity.callShowTipState(activity, true, true, "");
        PrivateSelectPhoneNumberActivity.callPreparePreSearch(activity,
          PrivateSelectPhoneNumberActivity.getPreSearchPhoneMap(activity),
          PrivateSelectPhoneNumberActivity.getPreSearchLiangPhoneList(activity));
        return;
      }
    }
    // look up country codes matching the typed text
    PrivateSelectPhoneNumberActivity.getAdapter(activity).setFiltering(false);
    PrivateSelectPhoneNumberActivity.getPhoneLayout(activity).setVisibility(View.GONE);

    // Empty text resets the footer, the tip and the code label; non-empty text hides the
    // description and shows the delete control.
    if (DateTextUtil.isEmpty(phone)) {
      PrivateSelectPhoneNumberActivity.callSetFooterVisible(activity, false);
      PrivateSelectPhoneNumberActivity.callShowTipState(activity, false, false, "");
      PrivateSelectPhoneNumberActivity.getCodeTextView(activity).setText(R.string.private_search_country_code);
    } else {
      PrivateSelectPhoneNumberActivity.getDescView(activity).setVisibility(View.GONE);
      PrivateSelectPhoneNumberActivity.getDeleteImage(activity).setVisibility(View.VISIBLE);
    }

    // The adapter's list is replaced with the country codes whose area prefix matches the
    // lowercased, trimmed text.
    PrivateSelectPhoneNumberActivity.getAdapter(activity).setCountryCodes(CountryCodeDb.getInstance().findByAreaPrefix(editable.toString().trim().toLowerCase()));
    // With no match for non-empty text, the code falls back to the number pre-search used in the
    // digit-and-letter case. Any match hides the footer, tip and description so the country list
    // shows.
    if (PrivateSelectPhoneNumberActivity.getAdapter(activity).isEmpty()) {
      if (!DateTextUtil.isEmpty(phone)) {
        PrivateSelectPhoneNumberActivity.callSetFooterVisible(activity, false);
        PrivateSelectPhoneNumberActivity.callShowTipState(activity, true, true, "");
        PrivateSelectPhoneNumberActivity.callPreparePreSearch(activity,
          PrivateSelectPhoneNumberActivity.getPreSearchPhoneMap(activity),
          PrivateSelectPhoneNumberActivity.getPreSearchLiangPhoneList(activity));
      }
    } else {
      PrivateSelectPhoneNumberActivity.callSetFooterVisible(activity, false);
      PrivateSelectPhoneNumberActivity.getTipLayout(activity).setVisibility(View.GONE);
      PrivateSelectPhoneNumberActivity.getDescView(activity).setVisibility(View.GONE);
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }
}
