package app.ui.more;

public class CheckLoginPasswordListener {
}
