package app.ui.more;

public class CheckMasterPasswordListener {
}
