package app.ui.more;

public class LogoutConfirmListener {
}
