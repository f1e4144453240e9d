/*
 * Builds payment-method choice dialogs and starts coupon lookups. Both static show methods read
 * the choice array from resources and may colour the first choice red with the coupon count
 * appended. They then hand the caller's listener to an AlertDialog, so the indices the listener
 * receives follow the order built here. fetchCouponIfNeeded consumes the static needsFetch flag
 * and, unless a stored setting is true, runs CouponFetchTask on a new thread. requestCoupon makes
 * the same REST call on the calling thread, with 32 instead of 33 as the second argument.
 */
package app.model.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import app.core.AppState;
import app.guide.ConsentText;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.util.AppInstalledUtil;

import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.sentry.R;

public class PaymentMethodDialog {

	/**
	 * Static, so it is shared across instances; fetchCouponIfNeeded clears it before reading the
	 * setting, so even a skipped fetch uses it up.
	 */
	public static boolean needsFetch = false;

	/**
	 * The choice array must hold at least two entries because indices 0 and 1 are read; the
	 * listener sees 0 for the first row and 1 for the second.
	 */
	public static void showPaymentDialog(Activity activity,CouponItem couponItem,DialogInterface.OnClickListener listener) {

		String[] choices = activity.getResources().getStringArray(R.array.private_paymethod_choose);
		// nothing is shown for the private call package or while consent is needed
		if (!AppInstalledUtil.isPrivateCallPackage(activity) && !ConsentText.needsConsent()) {
			if(couponItem != null) {
				SpannableStringBuilder builders[] = new SpannableStringBuilder[2];
				// With a first choice "X" and count 2, the label is "X (2" followed by the
				// resource string, and the whole label is coloured red, not only the count.
				String temp = new StringBuffer(choices[0]).append(" (" + couponItem.count).append(activity.getString(R.string.Key_6714)).toString();
				SpannableString ssSpan = new SpannableString(temp);
				ssSpan.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.text_red)), 0, temp.length(),
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				builders[0] = new SpannableStringBuilder(ssSpan);
				builders[1] =new SpannableStringBuilder(choices[1]);
				new AlertDialog.Builder(activity).setTitle(R.string.private_payment_method).setItems(builders, listener).show();
				// Returning here keeps the plain dialog below from being shown as well.
				return;
			}
			// Any entries past the second in the resource array are dropped.
			choices = new String[] { choices[0] , choices[1] };
			new AlertDialog.Builder(activity).setTitle(R.string.private_payment_method).setItems(choices, listener).show();
		}
	}

	public void fetchCouponIfNeeded(IClientInstance instance){
		if( needsFetch )
		{
			needsFetch = false;
			// When this stored flag is true no fetch starts, although needsFetch has already been
			// cleared.
			if (!SettingDatabase.getBooleanSetting(SettingPrefs.creditCardDiscount8AlertKey, AppState.getInstance().getContext())) {
				// The call runs off the caller's thread, and nothing about its result comes back
				// through this method.
				new Thread(new CouponFetchTask(this,instance)).start();
			}
		}
	}

	public void requestCoupon()
	{
		IClientInstance instance = Jucore.getInstance().getClientInstance();
		instance.CommonRestCall(0L, 32, "&version=2", "/billing/coupon/get", 0L);
	}

    /**
     * Unlike showPaymentDialog, the private-package or consent case still shows a dialog, with
     * Android Pay as its only row at index 0. Otherwise Android Pay is added at index 2.
     */
    public static void showPaymentDialogWithAndroidPay(Activity activity,CouponItem couponItem,DialogInterface.OnClickListener listener) {

        String[] choices = activity.getResources().getStringArray(R.array.private_paymethod_choose);
        if (AppInstalledUtil.isPrivateCallPackage(activity) || ConsentText.needsConsent()) {
            choices = new String[] { "Android Pay" };
            new AlertDialog.Builder(activity).setTitle(R.string.private_payment_method).setItems(choices, listener).show();
            return;
        }
        if(couponItem != null) {
            SpannableStringBuilder builders[] = new SpannableStringBuilder[3];
            String temp = new StringBuffer(choices[0]).append(" (" + couponItem.count).append(activity.getString(R.string.Key_6714)).toString();
            SpannableString ssSpan = new SpannableString(temp);
            ssSpan.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.text_red)), 0, temp.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            builders[0] = new SpannableStringBuilder(ssSpan);
            builders[1] =new SpannableStringBuilder(choices[1]);
            builders[2] = new SpannableStringBuilder("Android Pay"   );
            new AlertDialog.Builder(activity).setTitle(R.string.private_payment_method).setItems(builders, listener).show();
            return;
        }
        // Here the choice array must also hold at least two entries.
        choices = new String[] { choices[0] , choices[1], "Android Pay" };
        new AlertDialog.Builder(activity).setTitle(R.string.private_payment_method).setItems(choices, listener).show();
    }
}
