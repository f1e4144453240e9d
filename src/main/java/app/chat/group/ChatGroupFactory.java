package app.chat.group;

public class ChatGroupFactory {
}
