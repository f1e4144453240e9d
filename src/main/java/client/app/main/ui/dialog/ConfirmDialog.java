package client.app.main.ui.dialog;

public class ConfirmDialog extends android.app.Dialog {
}
