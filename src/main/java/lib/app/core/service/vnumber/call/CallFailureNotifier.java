package lib.app.core.service.vnumber.call;

public class CallFailureNotifier {
}
