package app.ui.listeners;

public class PasswordWatcher {
}
