package lib.app.core.ui.chat.theme;

public class ChatBackgroundSetter {
}
