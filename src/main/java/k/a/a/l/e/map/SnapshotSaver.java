/*
 * Saves the map snapshot as an encrypted square thumbnail for the map screen. It crops the bitmap
 * to its centre square, encodes it as JPEG and encrypts it with the profile's record id into a
 * file at the activity's map path. It then posts message 2 so the screen's handler finishes with
 * its result, and recycles both bitmaps.
 */
package k.a.a.l.e.map;

import android.graphics.Bitmap;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import app.core.callback.LocalCrypto;
import app.chat.emoticon.PhotoSaver;
import app.util.BitmapUtils;

import ws.cysano.im.ui.chat.map.GoogleMapV2Activity;

/**
 * GoogleMapV2Activity's SnapshotReadyCallback
 *
 */
public class SnapshotSaver implements GoogleMap.SnapshotReadyCallback 
{
	public final GoogleMapV2Activity activity;	

//	============================================== constructor ==============================================
	
	public SnapshotSaver(GoogleMapV2Activity activity) {
		this.activity = activity;
	}

//	============================================== Overrides =====================================================

	@Override
	public void onSnapshotReady(Bitmap bitmap) 
	{
		try
		{
			//-1、get the MapFilePath
			String mapFilePath = activity.createMapFilePath();
		
			//0、获得正方形的地图截图
			Bitmap bmSquare = GoogleMapV2Activity.cropCenterSquare(bitmap);
				    		
			//1、将mapImage保存为文件
	   		try 
	   		{
	   			//-1、get the current mapFile 
	   			File file = new File(mapFilePath);
	   			// The return value is ignored, so an existing file at the path does not stop the
	   			// save.
	   			file.createNewFile();
	   			
	   			//-2、will create a map file with crypto
	   			byte[] thumbImageB = null;
	   			
					thumbImageB = BitmapUtils.bitmapToJpegBytes(bmSquare);
				
	   			LocalCrypto cryptoService = new LocalCrypto();
	   			cryptoService.encryptThumbWithId(thumbImageB, mapFilePath, GoogleMapV2Activity.profileOf(activity).recordId);
	    	} 
	        catch (FileNotFoundException e) 
	        {
	            String tip = e.getMessage();
	            Toast.makeText(activity.getApplicationContext(), tip, Toast.LENGTH_LONG).show();
	            e.printStackTrace();
	            // A write failure is shown as a toast and clears useCurrentLocation, but it does
	            // not stop the finish message below.
	            activity.useCurrentLocation = false;
	    	} 
	        catch (IOException e) 
	        {
	            String tip = e.getMessage();
	            Toast.makeText(activity.getApplicationContext(), tip, Toast.LENGTH_LONG).show();
	            e.printStackTrace();
	            activity.useCurrentLocation = false;
	    	}
		    
			// Sent whether or not saving succeeded; only an exception outside the inner try, such
			// as from createMapFilePath or cropping, skips it.
			activity.handler.sendEmptyMessage(2);
			
			//3、回收Bitmap
            
            PhotoSaver.recycleBitmap(bitmap);
            // Recycled after the message is queued, so neither bitmap may be used again once this
            // callback returns.
            PhotoSaver.recycleBitmap(bmSquare);
            
		}
		catch (Exception e) {
			e.printStackTrace();
		}
    }
}
