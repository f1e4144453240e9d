package k.a.a.h.timer;

public class VerifyCodeGenerator {
}
