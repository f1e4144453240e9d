package k.a.a.h.timer;

import java.security.SecureRandom;

/**
 * Makes the verification code an account email confirmation is sent with: six random digits.
 */
public class VerifyCodeGenerator {

	public static final int LENGTH = 6;
	private static final SecureRandom RANDOM = new SecureRandom();

	public String generate() {
		StringBuilder code = new StringBuilder(LENGTH);
		for (int i = 0; i < LENGTH; i++) {
			code.append((char) ('0' + RANDOM.nextInt(10)));
		}
		return code.toString();
	}
}
