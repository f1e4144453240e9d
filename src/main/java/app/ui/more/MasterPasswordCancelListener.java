package app.ui.more;

public class MasterPasswordCancelListener {
}
