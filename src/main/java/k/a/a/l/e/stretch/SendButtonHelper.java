package k.a.a.l.e.stretch;

public class SendButtonHelper {
}
