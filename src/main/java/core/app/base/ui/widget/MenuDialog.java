package core.app.base.ui.widget;

public class MenuDialog extends android.app.Dialog {
}
