package app.ui.more;

public class LoginPasswordCancelListener {
}
