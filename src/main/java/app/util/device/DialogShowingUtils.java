package app.util.device;

import android.content.DialogInterface;

import java.lang.reflect.Field;

public class DialogShowingUtils {

    /**
     * Works only if the dialog's direct superclass declares "mShowing"; otherwise the exception is
     * logged and nothing changes.
     */
    public static void forceShow(DialogInterface dialog) {
        Field field;
        Class<?> superClass;

        try {

            // Ensure child class is shown as visible on Window + can be closed
            // correctly.
            superClass = dialog.getClass().getSuperclass();
            field = superClass.getDeclaredField("mShowing");

            // Required because the field is not public; set() would throw IllegalAccessException
            // otherwise.
            field.setAccessible(true);

            // Let the holder know that the dialog is shown
            field.set(dialog, true);
            // Dismiss runs only after the flag has been forced to true.
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only clears the flag; the dialog is not dismissed.
     */
    public static void forceHide(DialogInterface dialog) {
        Field field;
        Class<?> superClass;

        try {

            // Access the mShowing flag declared in the dialog's superclass.
            superClass = dialog.getClass().getSuperclass();
            field = superClass.getDeclaredField("mShowing");

            field.setAccessible(true);

            // Let the holder know that the dialog is not shown
            field.set(dialog, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
