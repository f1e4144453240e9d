/*
 * Broadcast receiver for the number selection screen that handles three results: the NXX group
 * search, the special number search, and the availability check of a chosen number. Successful
 * searches hand their lists to a new background thread. Failures clear the list views, log
 * analytics, and may show a warning dialog or timeout toast. A local flag dismisses the loading
 * dialog at the end unless a fallback prefix search was started, which keeps the dialog up for
 * that request.
 */
package app.telvivex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import app.analytics.GaReporter;
import ws.cysano.im.telvivex.bean.CodeBean;
import ws.cysano.im.ui.telvivex.PrivateSelectLiangNumberActivity;
import ws.cysano.sentry.R;

public class SearchResultReceiver extends BroadcastReceiver {

	public final PrivateSelectLiangNumberActivity activity;
	
	public SearchResultReceiver (PrivateSelectLiangNumberActivity activity){
		this.activity = activity;
	}
	
	@SuppressWarnings("unchecked")
    @Override
    public void onReceive(Context context, Intent intent) {
    	// Broadcasts that arrive while the activity's dialog state is not shown are ignored
    	// entirely, and the loading dialog is left as it is.
    	if(!activity.isDialogStateShown()){
            return;
        }
    	
    	boolean dismissLoadingDialog = true;
    	String action = intent.getAction();
    	// Both search actions first reset list selection and adapter filtering so that the new
    	// result replaces the old view state.
    	if ("ws.cysano.im.model.constant.GET_PRIVATE_NUMBER_GROUP".equals(action)) {
    		PrivateSelectLiangNumberActivity.setSelectedFromList(activity, false);
    		PrivateSelectLiangNumberActivity.getPhoneAdapter(activity).setFiltering(false);
            // result defaults to false, so a missing extra is handled as a failure.
            boolean result = intent.getBooleanExtra("result", false);

            if (result) {
            	//get result
                List numbers = intent.getParcelableArrayListExtra("phone_number");
                // An empty or missing list only brings the search button back.
                if (numbers != null && !numbers.isEmpty()) {
                    GaReporter.logEventIfNotNull(activity, "Private Number", "search_phone_number_liang_nxx_request_success", null, 0L);
                    // The list is processed on its own thread, not on the receiver's.
                    new Thread(new NxxResultProcessor(this, numbers)).start();
                } else {
                    GaReporter.logEventIfNotNull(activity, "Private Number", "search_phone_number_liang_nxx_request_empty", null, 0L);
                    PrivateSelectLiangNumberActivity.getSearchButton(activity).setVisibility(View.VISIBLE);

                }
            } else {
            	//request failed
                GaReporter.logEventIfNotNull(activity, "Private Number", "search_phone_number_liang_nxx_request_fail",
                    String.valueOf(intent.getIntExtra("errCode", -11)), 0L);
                PrivateSelectLiangNumberActivity.getSearchButton(activity).setVisibility(View.GONE);
                PrivateSelectLiangNumberActivity.getPhoneLayout(activity).setVisibility(View.GONE);
                // Clears the country codes, then shows the warning dialog only if the adapter
                // reports empty.
                PrivateSelectLiangNumberActivity.getPhoneAdapter(activity).setCountryCodes(new ArrayList());
                if(PrivateSelectLiangNumberActivity.getPhoneAdapter(activity).isEmpty()){
                	PrivateSelectLiangNumberActivity.accessShowWarningDialog(activity);
                }
                // The analytics label above uses -11 when errCode is absent, but the default here
                // is -1. A missing code is therefore treated as a timeout and shows the toast.
                int errorCode = intent.getIntExtra("errCode", -1);
                if(errorCode == -2 || errorCode == -1){
                	GaReporter.logEventIfNotNull(activity, "Private Number", "\u79c1\u5bc6\u53f7\u7801\u2014\u641c\u7d22\u9753\u53f7timeout", null, 0L);
                    Toast.makeText(context, R.string.timeout_content, Toast.LENGTH_LONG).show();
                }
            }
    	}else if ("ws.cysano.im.model.constant.GET_SPECIAL_PRIVATE_NUMBER".equals(action)) {
    		PrivateSelectLiangNumberActivity.setSelectedFromList(activity, false);
    		PrivateSelectLiangNumberActivity.getPhoneAdapter(activity).setFiltering(false);
    		// Country codes are cleared on every special-number broadcast, before the result is
    		// read.
    		PrivateSelectLiangNumberActivity.getPhoneAdapter(activity).setCountryCodes(new ArrayList());
            boolean result = intent.getBooleanExtra("result", false);
            if(result) {
                //get result
                List numbers = intent.getParcelableArrayListExtra("phone_number");
                if (numbers != null && !numbers.isEmpty()) {
                    //get numbers successful
                    GaReporter.logEventIfNotNull(activity, "Private Number", "search_phone_number_liang_request_success", null, 0L);
                    // The intent goes along so the processor can read the free-chance extra.
                    new Thread(new SearchResultProcessor(this, intent, numbers)).start();
                } else {
                    //get numbers empty
                    GaReporter.logEventIfNotNull(activity, "Private Number", "\u79c1\u5bc6\u53f7\u7801\u2014\u641c\u7d22\u9753\u53f7\u4e3a\u7a7a", null, 0L);
                    GaReporter.logEventIfNotNull(activity, "Private Number", "search_phone_number_liang_request_empty", null, 0L);

                    // If this was not a special request, an empty result falls back to a prefix
                    // search and leaves the loading dialog up for it.
                    if(!PrivateSelectLiangNumberActivity.isSpecialRequesting(activity)){
                    	PrivateSelectLiangNumberActivity.accessSearchByPrefix(activity);
                        dismissLoadingDialog = false;
                    }
                      
                }
            } else {
                GaReporter.logEventIfNotNull(activity, "Private Number", "search_phone_number_liang_request_fail",
                    String.valueOf(intent.getIntExtra("errCode", -11)), 0L);
                PrivateSelectLiangNumberActivity.getSearchButton(activity).setVisibility(View.GONE);
                PrivateSelectLiangNumberActivity.getPhoneLayout(activity).setVisibility(View.GONE);
                // An empty map clears the displayed numbers.
                PrivateSelectLiangNumberActivity.getPhoneAdapter(activity).setFilteredCodes(new LinkedHashMap<CodeBean, Boolean>());
                // Code -1 or -2 means a timeout. Any other non-zero code shows the unavailable
                // toast for a special request, or else retries by prefix. Code 0 does the same
                // without the toast.
                int errorCode = intent.getIntExtra("errCode", -1);
                if(errorCode == -2 || errorCode == -1){
                    if(PrivateSelectLiangNumberActivity.getPhoneAdapter(activity).isEmpty()){
                        PrivateSelectLiangNumberActivity.accessShowWarningDialog(activity);
                    }
                    GaReporter.logEventIfNotNull(activity, "Private Number", "\u79c1\u5bc6\u53f7\u7801\u2014\u641c\u7d22\u9753\u53f7error", null, 0L);
                    GaReporter.logEventIfNotNull(activity, "Private Number", "\u79c1\u5bc6\u53f7\u7801\u2014\u641c\u7d22\u9753\u53f7timeout", null, 0L);
                    Toast.makeText(context, R.string.timeout_content, Toast.LENGTH_LONG).show();
                }else if(errorCode != 0){
                    if(PrivateSelectLiangNumberActivity.isSpecialRequesting(activity)){
                        if(PrivateSelectLiangNumberActivity.getPhoneAdapter(activity).isEmpty()){
                        	PrivateSelectLiangNumberActivity.accessShowWarningDialog(activity);
                        }
                        Toast.makeText(context, R.string.private_toast_phone_number_unavailable, Toast.LENGTH_LONG).show();
                    }else{
                    	PrivateSelectLiangNumberActivity.accessSearchByPrefix(activity);
                        GaReporter.logEventIfNotNull(activity, "Private Number", "private_number_select_liang_number_searchNxxListAgain", null, 0L);
                        dismissLoadingDialog = false;
                    }
                }else{
                    if(PrivateSelectLiangNumberActivity.isSpecialRequesting(activity)){
                        if(PrivateSelectLiangNumberActivity.getPhoneAdapter(activity).isEmpty()){
                            PrivateSelectLiangNumberActivity.accessShowWarningDialog(activity);
                        }
                    }else{
                        PrivateSelectLiangNumberActivity.accessSearchByPrefix(activity);
                        GaReporter.logEventIfNotNull(activity, "Private Number", "private_number_select_liang_number_searchNxxListAgain", null, 0L);
                        dismissLoadingDialog = false;
                    }
                }
            }
            // Cleared after every special-number broadcast, whichever branch ran, so the next
            // empty or failed reply can fall back to a prefix search.
            PrivateSelectLiangNumberActivity.setSpecialRequesting(activity, false);
        } else if ("ws.cysano.im.model.constant.CHECK_PRIVATE_NUMBER".equals(action)) {
            boolean result = intent.getBooleanExtra("result", false);
            // An available number moves on to the confirm screen.
            if (result) {
            	//number available
            	PrivateSelectLiangNumberActivity.accessLaunchConfirmActivity(activity);
            } else {
            	//number unavailable
                int errorCode = intent.getIntExtra("errCode", -1);
                // A false result with errCode 0 shows no toast.
                if (errorCode == -2 || errorCode == -1) {
                    Toast.makeText(context, R.string.timeout_content, Toast.LENGTH_LONG).show();
                } else if (errorCode != 0) {
                    Toast.makeText(context, R.string.private_toast_phone_number_unavailable, Toast.LENGTH_LONG).show();
                }
            }
        }
    	
    	// Runs for every handled action and for unknown ones too, unless a fallback search cleared
    	// the flag.
    	if(dismissLoadingDialog){
    		activity.dismissLoadingDialog();
    	}
    }
}
