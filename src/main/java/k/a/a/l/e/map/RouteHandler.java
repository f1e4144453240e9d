/*
 * Handles message 1 on the route screen's queue. If the loading dialog is still showing and the
 * screen is not finishing, it closes the dialog and starts drawing the route; other codes are
 * ignored.
 */
package k.a.a.l.e.map;

import android.os.Handler;
import android.os.Message;

import ws.cysano.im.ui.chat.map.GoogleMapV2RouteActivity;

/**
 * GoogleMapV2RouteActivity's handler
 *
 */
public class RouteHandler extends Handler {
	
	public final GoogleMapV2RouteActivity activity;	

//	============================================== constructor ==============================================
	
	public RouteHandler(GoogleMapV2RouteActivity activity) {
		this.activity = activity;
	}
	
//	============================================== Overrides =====================================================

	@Override
    public void handleMessage(Message msg) {
		int type = msg.what;

	        switch (type) {
	        	case 1:
	        	{
	        		// Checking isShowing makes drawing start once, because after dismiss any later
	        		// message 1 falls through.
	        		if(activity.loadingDialog != null && activity.loadingDialog.isShowing() && !activity.isFinishing())
	        		{
	        			activity.loadingDialog.dismiss();
	        			//0、draw the route
	        			GoogleMapV2RouteActivity.startRouteDrawing(activity);
	        		}
	        		break;
	        	}
	        }
        }
    }
