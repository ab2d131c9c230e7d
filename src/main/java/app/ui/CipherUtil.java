package app.ui;

/**
 * Stand-in for the code's hidden-string decoder: it decodes nothing and returns its argument
 * unchanged.
 */
public class CipherUtil {

    public static String decryptHexString(String value) throws Exception {
        return value;
    }
}
