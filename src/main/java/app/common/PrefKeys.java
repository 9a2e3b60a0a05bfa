package app.common;

/**
 * Every key, including the token keys, lives in the one file named by PREFERENCE_NAME.
 */
public class PrefKeys {

    public static String PREFERENCE_NAME = "LANGUAGE_PREFERENCE";
    public static String TOKEN_KEY = "TOKEN";
    public static String API_TOKEN_KEY = "API_TOKEN";
    public static String LANGUAGE_KEY = "LANGUAGE";
}
