package k.a.a.l.e.t.touch;

public class ClickableLinkMovement {
}
