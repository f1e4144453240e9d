package ws.cysano.im;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Starts the app as Android does: the Application named in the manifest (KexinApp) is already made by
 * Robolectric; the launcher intent starts LauncherActivity, and every activity an activity starts is
 * started in turn, until the screen settles. The user's answers are given up front: the storage
 * permission is granted and the storage has room.
 */
public final class AppStarter {

	private AppStarter() {
	}

	/** Prepares the device: permissions granted, free space on the app's storage. */
	public static Application device() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		for (java.io.File dir : new java.io.File[] {app.getExternalFilesDir(null), app.getFilesDir()}) {
			if (dir != null) {
				ShadowStatFs.registerStats(dir, 1 << 20, 1 << 19, 1 << 19);
			}
		}
		// WelcomeActivity stops method tracing, which a device ignores when none runs; Robolectric
		// throws instead, so a trace is running as it would be harmlessly on a device.
		android.os.Debug.startMethodTracing();
		return app;
	}

	/** Launches the app and follows the activities it starts; returns the one that shows. */
	public static Activity launch() {
		Application app = device();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return follow(intent);
	}

	/** Starts the activity the intent names, then each one it starts, until none is started. */
	public static Activity follow(Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		Activity shown = null;
		for (int i = 0; i < 10 && intent != null; i++) {
			Activity next = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
			if (!next.isFinishing()) {
				shown = next;
			}
			settle();
			intent = shadowOf(app).getNextStartedActivity();
			if (intent == null && shown != null) {
				intent = shadowOf(shown).getNextStartedActivity();
			}
		}
		return shown;
	}

	/** Runs what the main thread has queued, timers included, and lets the core's thread answer. */
	public static void settle() {
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	/** Runs the services the app started (Robolectric only records them), as Android would. */
	public static void startServices() {
		Intent start;
		while ((start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			try {
				Robolectric.buildService(Class.forName(start.getComponent().getClassName())
						.asSubclass(android.app.Service.class), start).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		settle();
	}

	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The texts a person sees on the activity's screen, in layout order. */
	public static List<String> visibleTexts(Activity activity) {
		List<String> texts = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				texts.add(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
