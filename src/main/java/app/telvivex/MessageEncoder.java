package app.telvivex;

public class MessageEncoder {
}
