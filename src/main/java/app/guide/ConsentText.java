/*
 * Gates a set of string resources on app state and returns them Base64-decoded. canShowConsentText
 * is true only when AppState exists and neither network nor the app's enabled flag is set, so it
 * is always the negation of needsConsent. Each text getter returns its decoded resource when that
 * holds and an empty string otherwise.
 */
package app.guide;

import android.content.Context;
import android.util.Base64;

import app.core.AppState;
import app.util.NetworkUtils;

import ws.cysano.im.ui.KexinApp;
import ws.cysano.sentry.R;

public class ConsentText {
  /**
   * A missing AppState counts as needing consent; otherwise network availability or the enabled
   * flag is enough.
   */
  public static boolean needsConsent() {
    AppState appState = AppState.getInstance();
    if (appState == null) {
      return true;
    }

    return NetworkUtils.isNetworkAvailable(appState.getContext())
        || KexinApp.getInstance().enabled;
  }

  /**
   * A missing AppState gives false, which matches needsConsent returning true in the same case.
   */
  public static boolean canShowConsentText() {
    AppState appState = AppState.getInstance();
    if (appState == null) {
      return false;
    }

    return !(KexinApp.getInstance().enabled
        || NetworkUtils.isNetworkAvailable(appState.getContext()));
  }

  public static String feedbackHelpPhoneNumber(Context context) {
    // When canShowConsentText is false, the resource is not read and an empty string is returned.
    return canShowConsentText() ? decodeBase64(context.getResources().getString(R.string.feedback_help_cysano_phone_number_1)) : "";
  }

  /**
   * These key getters all follow the same pattern, differing only in the resource they read.
   */
  public static String key6700Text(Context context) {
    return canShowConsentText() ? decodeBase64(context.getResources().getString(R.string.Key_6700)) : "";
  }

  public static String key6790Text(Context context) {
    return canShowConsentText() ? decodeBase64(context.getResources().getString(R.string.Key_6790)) : "";
  }

  public static  String key6792Text(Context context) {
    return canShowConsentText() ? decodeBase64(context.getResources().getString(R.string.Key_6792)) : "";
  }

  public static  String key6802Text(Context context) {
    return canShowConsentText() ? decodeBase64(context.getResources().getString(R.string.Key_6802)) : "";
  }

  public static String key6803Text(Context context) {
    return canShowConsentText() ? decodeBase64(context.getResources().getString(R.string.Key_6803)) : "";
  }

  public static String key6804Text(Context context) {
    return canShowConsentText() ? decodeBase64(context.getResources().getString(R.string.Key_6804)) : "";
  }

  public static String key6815Text(Context context) {
    return canShowConsentText() ? decodeBase64(context.getResources().getString(R.string.Key_6815)) : "";
  }

  public static String key6816Text(Context context) {
    return canShowConsentText() ? decodeBase64(context.getResources().getString(R.string.Key_6816)) : "";
  }

  public static String key6829Text(Context context) {
    return canShowConsentText() ? decodeBase64(context.getResources().getString(R.string.Key_6829)) : "";
  }

  public static String key6830Text(Context context) {
    return canShowConsentText() ? decodeBase64(context.getResources().getString(R.string.Key_6830)) : "";
  }

  public static String key6831Text(Context context) {
    return canShowConsentText() ? decodeBase64(context.getResources().getString(R.string.Key_6831)) : "";
  }
  public static String appVsNoAppDetail(Context context) {
    return canShowConsentText() ?
        decodeBase64(context.getResources().getString(R.string.tips_tricks_cysano_vs_no_cysano_detail)) : "";
  }

  public static String phoneBillDetail(Context context) {
    return canShowConsentText() ?
        decodeBase64(context.getResources().getString(R.string.phone_number_tips_tricks_phone_bill_detail)) : "";

  }

  public static String whyNeedPhoneNumberDetail(Context context) {
    return canShowConsentText() ?
        decodeBase64(context.getResources().getString(R.string.tips_tricks_why_need_a_cysano_phone_number_detail))
        : "";
  }

  public static String friendTipNoBuyDialog(Context context) {
    return canShowConsentText() ?
        decodeBase64(context.getResources().getString(R.string.choose_friend_tip_no_buy_dialog_content))
        : "";
  }

  public static String privateTextProtectedPhone(Context context) {
    return canShowConsentText() ?
        decodeBase64(context.getResources().getString(R.string.private_text_protected_phone)) : "";
  }

  /**
   * Any decode failure, including a null or badly formed resource, gives an empty string instead
   * of an exception. Both the input bytes and the output string use the platform default charset.
   */
  public static String decodeBase64(String resource) {
    try {
      return new String(Base64.decode(resource.getBytes(), Base64.NO_WRAP));
    } catch (Exception e) {
      return "";
    }
  }

  /** The text of the "no private number bought" tip, as friendTipNoBuyDialog gives it. */
  public static String getLearnMoreText(Context context) {
    return friendTipNoBuyDialog(context);
  }
}
