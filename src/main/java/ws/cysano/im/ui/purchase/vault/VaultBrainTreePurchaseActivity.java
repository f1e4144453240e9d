package ws.cysano.im.ui.purchase.vault;

import android.os.Handler;
import android.widget.EditText;

import app.countrycode.Country;
import app.purchase.vault.CreditCardResultReceiver;
import app.purchase.vault.FinishPurchaseTask;
import ws.cysano.im.ui.purchase.BrainTreePurchaseActivity;

/**
 * The card payment screen as the vault app opens it (VaultAdvancedVersionActivity): the same
 * screen as BrainTreePurchaseActivity, with its state reachable under the names the vault's
 * payment listeners (app.purchase.vault) use: the last command tag is the payment state, the
 * region the coupon (product) code, the service type the quantity of months.
 */
public class VaultBrainTreePurchaseActivity extends BrainTreePurchaseActivity {
	public Handler handler = uiHandler;
	public Runnable delayedRunnable = new FinishPurchaseTask(this);

	{
		// The card result (WAIT_CREDITCARD) goes to the vault's own receiver.
		waitReceiver = new CreditCardResultReceiver(this);
	}

	public EditText getCardNumberEdit() {
		return cardNumEdit;
	}

	public EditText getExpirationEdit() {
		return expirationEdit;
	}

	public EditText getPostalCodeEdit() {
		return postalCodeEdit;
	}

	public Country getCountry() {
		return country;
	}

	public String getFromPage() {
		return fromSource;
	}

	public int getLastErrorCode() {
		return paymentState;
	}

	public void setLastErrorCode(int commandTag) {
		paymentState = commandTag;
	}

	public int getServiceType() {
		return quantityMonths;
	}

	public void setServiceType(int serviceType) {
		quantityMonths = serviceType;
	}

	public void setRegionName(String productId) {
		couponCode = productId;
	}

	public void setPhoneType(String type) {
		phoneType = type;
	}

	public boolean isMultiCountry() {
		return multiCountryTag;
	}

	public boolean isRenew() {
		return isRenew;
	}

	public PurchaseTimeoutTask getTimeoutTask() {
		return timeoutTask;
	}

	public void setTimeoutTask(PurchaseTimeoutTask task) {
		timeoutTask = task;
	}

	public void invokeDismissProgressDialog() {
		dismissProgressDialog();
	}

	public void invokeShowSuccessDialog() {
		showPaySuccessDialog();
	}

	public void invokeDismissSuccessDialog() {
		dismissPaySuccessDialog();
	}

	/** A renewal paid: the order kept for the number is closed. */
	public void invokeReleaseNumber() {
		cancelPendingOrder();
	}

	public void invokeInsertCallplan() {
		buildCallPlanFromIntent();
	}

	public void invokeInsertCallplanDesc() {
		buildCallPlanFromResources();
	}

	public void invokeSavePhoneNumber() {
		savePhoneBean();
	}

	public void showFailureForCode(int errCode) {
		showPayFailDialog(errCode);
	}
}
