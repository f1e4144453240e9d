package app.ui.more;

public class WrongPasswordConfirmListener {
}
