/*
 * Helpers that hide, show or suppress the soft keyboard for an activity and an EditText.
 * setSoftKeyboardMode and disableSoftKeyboard share one pattern: set a raw soft-input mode on the
 * window, then on SDK 10 or lower set the field's input type to TYPE_NULL, and on later SDKs
 * toggle by reflection whether focus shows the keyboard, trying setSoftInputShownOnFocus first and
 * setShowSoftInputOnFocus as the fallback. disableSoftKeyboardAdjust is setSoftKeyboardMode with
 * mode 21, and hideKeyboard just calls hideSoftKeyboard.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.reflect.Method;

public class SoftKeyboardUtil {
  /**
   * hide the soft keyboard forcefully
   */
  public static void hideSoftKeyboard(Activity activity) {
    InputMethodManager manager =
        (InputMethodManager) activity
            .getSystemService(Context.INPUT_METHOD_SERVICE);
    // Hiding needs a focused view's window token, so with no focused view the call does nothing.
    if (manager.isActive()) {
      View view = activity.getCurrentFocus();
      if (view != null) {
        manager.hideSoftInputFromWindow(view.getWindowToken(),
            InputMethodManager.HIDE_NOT_ALWAYS);
      }
    }

  }

  /**
   * set the soft keyboard mode 21 and show the soft keyboard on focus
   */
  public static void disableSoftKeyboardAdjust(Activity activity, EditText editText) {
    setSoftKeyboardMode(activity, editText, 21);
  }

  /**
   * disable the soft keyboard forcefully
   */
  public static void disableSoftKeyboard(Activity activity, EditText editText) {
    if (Build.VERSION.SDK_INT <= 10) {
      activity.getWindow().setSoftInputMode(19);
      editText.setInputType(InputType.TYPE_NULL);
    } else {
      activity.getWindow().setSoftInputMode(19);
      // Any Throwable from the first reflective lookup falls through to the second name; if both
      // fail the errors are only printed and the field's focus behaviour is left unchanged.
      try {
        Method setSoftInputShownOnFocus =
            EditText.class.getMethod("setSoftInputShownOnFocus", new Class[] {
                boolean.class
            });
        setSoftInputShownOnFocus.setAccessible(true);
        setSoftInputShownOnFocus.invoke(editText, new Object[] {
            false
        });
      } catch (Throwable t) {
        t.printStackTrace();
        try {
          Method setShowSoftInputOnFocus =
              EditText.class.getMethod("setShowSoftInputOnFocus", new Class[] {
                  boolean.class
              });
          setShowSoftInputOnFocus.setAccessible(true);
          setShowSoftInputOnFocus.invoke(editText, new Object[] {
              false
          });
        } catch (Throwable t2) {
          t2.printStackTrace();
        }
      }
    }
  }

  /**
   * show the soft keyboard when on the edit text get focus.
   */
  public static void showSoftKeyboard(View view, Context context) {
    InputMethodManager mInputMethodManager =
        (InputMethodManager) context
            .getSystemService(Context.INPUT_METHOD_SERVICE);
    // Flags 0 request the keyboard for the view without forcing it.
    mInputMethodManager.showSoftInput(view, 0);
  }

  /**
   * set the soft keyboard mode forcefully
   */
  public static void setSoftKeyboardMode(Activity activity, EditText editText,
      int softKeyboardMode) {
    if (Build.VERSION.SDK_INT <= 10) {
      // On old SDKs mode 21 is applied first and then overwritten by the requested mode, and the
      // field still gets TYPE_NULL, as in disableSoftKeyboard.
      activity.getWindow().setSoftInputMode(21);
      activity.getWindow().setSoftInputMode(softKeyboardMode);
      editText.setInputType(InputType.TYPE_NULL);
    } else {
      activity.getWindow().setSoftInputMode(softKeyboardMode);
      try {
        Method setSoftInputShownOnFocus =
            EditText.class.getMethod("setSoftInputShownOnFocus", new Class[] {
                boolean.class
            });
        setSoftInputShownOnFocus.setAccessible(true);
        // Passing true is the only difference from disableSoftKeyboard's reflective path, apart
        // from the mode value.
        setSoftInputShownOnFocus.invoke(editText, new Object[] {
            true
        });
      } catch (Throwable t) {
        t.printStackTrace();
        try {
          Method setShowSoftInputOnFocus =
              EditText.class.getMethod("setShowSoftInputOnFocus", new Class[] {
                  boolean.class
              });
          setShowSoftInputOnFocus.setAccessible(true);
          setShowSoftInputOnFocus.invoke(editText, new Object[] {
              true
          });
        } catch (Throwable t2) {
          t2.printStackTrace();
        }
      }
    }
  }

  public static void hideKeyboard(Activity activity) {
    hideSoftKeyboard(activity);
  }
}
