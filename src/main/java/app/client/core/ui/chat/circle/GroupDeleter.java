package app.client.core.ui.chat.circle;

public class GroupDeleter {
}
