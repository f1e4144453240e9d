/*
 * Receives the result of a Firebase instance ID request and stores its token in
 * GcmConfig.pushToken, where PushProviderManager reads it for provider 2.
 */
package k.a.a.h.push;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;

import app.util.Logger;

public final class FcmTokenListener implements	OnCompleteListener<InstanceIdResult> {
	
	@Override
	public void onComplete(Task<InstanceIdResult> task) {
		// On failure the previously stored token is left unchanged.
		if (!task.isSuccessful()) {
			Logger.info("PushSetting", "getInstanceId failed"+ task.getException());
			return;
		}			
		String token = task.getResult().getToken();
		Logger.info("PushSetting", "get token:" + token);
		GcmConfig.pushToken = token;
	}
	
}
