package app.util;

public class PermissionDialog extends android.app.Dialog {
}
