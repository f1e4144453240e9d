package ws.cysano.im.JucoreAdp.stub;

import android.util.Log;

import ws.cysano.im.JucoreAdp.Tracer.ITracer;

/**
 * Stands in for the native core's log: each level goes to logcat under the tag "jucore".
 */
public class StubTracer implements ITracer {
	@Override
	public void DebugLog(String tag, String msg) {
		Log.d("jucore", tag + ": " + msg);
	}

	@Override
	public void KeyInfoLog(String tag, String msg) {
		Log.i("jucore", tag + ": " + msg);
	}

	@Override
	public void WarnLog(String tag, String msg) {
		Log.w("jucore", tag + ": " + msg);
	}

	@Override
	public void ErrorLog(String tag, String msg) {
		Log.e("jucore", tag + ": " + msg);
	}
}
