/*
 * Shows short toasts through one shared Toast built on the application context and reused for
 * later messages: a new text replaces the old one and is shown, while a repeat of lastMessage is
 * shown again only when the clock has moved past lastToastTime.
 */
package app.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
  public static String lastMessage;
  public static Toast toast;
  public static long lastToastTime;
  public static long currentToastTime;

  public static void showToast(final Context context, String message) {
    if (toast == null) {
      // lastMessage is not set here, so the next identical message still takes the new-text
      // branch.
      toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
      toast.show();
      lastToastTime = System.currentTimeMillis();
    } else {
      currentToastTime = System.currentTimeMillis();
      if (message.equals(lastMessage)) {
        if (currentToastTime - lastToastTime > 0) {
          toast.show();
        }
      } else {
        lastMessage = message;
        toast.setText(message);
        toast.show();
      }
    }
    lastToastTime = currentToastTime;
  }

  public static void showToast(Context context, int id) {
    showToast(context, context.getString(id));
  }

  public static void show(Context context, int id) {
    showToast(context, id);
  }
}
