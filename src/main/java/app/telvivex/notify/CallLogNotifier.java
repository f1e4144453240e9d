package app.telvivex.notify;

public class CallLogNotifier {
}
