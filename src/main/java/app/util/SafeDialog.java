/*
 * Dialog that keeps its context only through a WeakReference and shows itself only while that
 * context is an Activity that is not finishing.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

public class SafeDialog extends Dialog {
  public WeakReference<Context> contextRef = null;

  public SafeDialog(Context context, int theme) {
    super(context, theme);
    contextRef = new WeakReference<>(context);
  }

  @Override
  public void onStop() {
    super.onStop();

  }

  @Override
  public void show() {
    if (contextRef != null) {
      Context context = contextRef.get();
      // A non-Activity context, or one already collected, makes show do nothing.
      if (context instanceof Activity) {
        Activity activity = (Activity) context;
        if (!activity.isFinishing()) {
          try {
            // A BadTokenException from a window that is no longer valid is swallowed, so the
            // dialog simply stays hidden.
            super.show();
          } catch (WindowManager.BadTokenException e) {
          }
        }
      }
    }
  }
}
