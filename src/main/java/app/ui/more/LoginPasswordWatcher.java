package app.ui.more;

public class LoginPasswordWatcher {
}
