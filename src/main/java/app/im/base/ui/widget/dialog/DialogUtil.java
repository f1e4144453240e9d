package app.im.base.ui.widget.dialog;

public class DialogUtil {
}
