/*
 * Runnable that logs an analytics event and sends an NXX list request for the given number. On any
 * failure it logs the error and dismisses the loading dialog.
 */
package app.telvivex.ui;

import ws.cysano.im.JucoreAdp.Jucore;
import app.analytics.GaReporter;
import app.util.Logger;
import ws.cysano.im.ui.telvivex.PrivateSelectLiangNumberActivity;

public class NxxListRequestRunnable implements Runnable{
	
	public final PrivateSelectLiangNumberActivity activity;
	public final String number;

	public NxxListRequestRunnable(PrivateSelectLiangNumberActivity activity, String number){
		this.activity = activity;
		this.number = number;
	}

	@Override
	public void run(){
		try{
			GaReporter.logEventIfNotNull(activity, "Private Number", "search_phone_number_liang_nxx_request", null, 0L);
			// Integer.parseInt throws for non-numeric or out-of-range text, and that lands in the
			// catch below.
			Jucore.getInstance().getBriveToInst().RequestNXXList(0L, 1, 1, Integer.parseInt(number));
		}catch(Exception e){
			e.printStackTrace();
			Logger.error("PrivateSelectLiangNumberActivity", e.getMessage());
			activity.dismissLoadingDialog();
		}
	}	
}
