package app.chat.sync;

public class ChatFileSync {
}
