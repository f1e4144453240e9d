package app.core.base.service.message.send;

public class MessageSendTask {
}
