package client.app.main.ui.dialog;

public class OptionsDialog extends android.app.Dialog {
}
