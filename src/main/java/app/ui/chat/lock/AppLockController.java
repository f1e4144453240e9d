package app.ui.chat.lock;

public class AppLockController {
}
