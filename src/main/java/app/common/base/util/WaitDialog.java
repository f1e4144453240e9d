package app.common.base.util;

public class WaitDialog extends android.app.Dialog {
}
