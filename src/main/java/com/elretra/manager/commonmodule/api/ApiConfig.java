package com.elretra.manager.commonmodule.api;

/**
 * Where the school server is. The address is a setting: the system property
 * "elretra.server" (default this machine, port 8080), or setServer from the start and tests.
 */
public class ApiConfig {
    public static String BASE_URL;
    /** Pages of the server's web part. */
    public static String WEB_URL;

    static {
        setServer(System.getProperty("elretra.server", "http://127.0.0.1:8080/"));
    }

    public static void setServer(String baseUrl) {
        BASE_URL = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        WEB_URL = BASE_URL + "web/";
    }
}
