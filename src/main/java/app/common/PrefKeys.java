package app.common;

/**
 * The language key lives in the file named by PREFERENCE_NAME; the token keys live in the
 * "LOGIN_DETAIL" file with the driver's login.
 */
public class PrefKeys {

    public static String PREFERENCE_NAME = "LANGUAGE_PREFERENCE";
    public static String TOKEN_KEY = "TOKEN";
    public static String API_TOKEN_KEY = "API_TOKEN";
    public static String LANGUAGE_KEY = "LANGUAGE";
}
