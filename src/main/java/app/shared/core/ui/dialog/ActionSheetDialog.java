package app.shared.core.ui.dialog;

public class ActionSheetDialog extends android.app.Dialog {
}
