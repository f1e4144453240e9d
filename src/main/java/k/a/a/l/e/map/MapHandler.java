/*
 * Runs on the map screen's message queue and handles two codes. Code 1, posted by the location
 * listener, closes the loading dialog and shows the current location. Code 2, posted after the
 * snapshot is saved, finishes the screen with its result.
 */
package k.a.a.l.e.map;

import android.os.Handler;
import android.os.Message;

import ws.cysano.im.ui.chat.map.GoogleMapV2Activity;

/**
 * GoogleMapV2Activity's handler
 *
 */
public class MapHandler extends Handler {
	
	public final GoogleMapV2Activity activity;	

//	============================================== constructor ==============================================
	
	public MapHandler(GoogleMapV2Activity activity) {
		this.activity = activity;
	}
	
//	============================================== Overrides =====================================================

	@Override
    public void handleMessage(Message msg) 
	{	
		switch(msg.what)
		{
			case 1:
			{
				//-1、dismiss the loadingDialog
				if(activity.loadingDialog != null && activity.loadingDialog.isShowing())
				{
					// The location is shown only if the dialog was still up, so a repeated message
					// 1 after dismissal does nothing.
					activity.loadingDialog.dismiss();
					//0、display the map of current location
					GoogleMapV2Activity.showLocationFor(activity, GoogleMapV2Activity.locationOf(activity));
				}
			}
			break;
			case 2:
			{
				GoogleMapV2Activity.finishWithResult(activity);
				break;
			}
		}
	}

}
