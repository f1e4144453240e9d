package app.core.main.logic.message;

public class ChatMessageWrapper {
}
