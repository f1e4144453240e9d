package keys;

/**
 * Holds the static key string that RequestSigner passes to signature verification.
 */
public class SignKeys {

    public static String signKey = "";

}
