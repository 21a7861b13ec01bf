package fr.jaldeza.app;

/**
 * Constantes de compilation JaldeZa.
 */
public final class BuildConfig {
    public static final String JALDEZA_SERVER_URL = "https://app-server.example";

    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "fr.jaldeza.app";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 11059;
    public static final String VERSION_NAME = "1.10.59";
    public static final boolean PLAY_DISTRIBUTION = false;
    public static final String JALDEZA_UPDATE_URL =
            JALDEZA_SERVER_URL + "/api/app-update";
}
