package app.ui.country;

public class ChatActionSender {
}
