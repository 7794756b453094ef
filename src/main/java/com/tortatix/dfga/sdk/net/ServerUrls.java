/*
 * Holds the statistics server's base address and the three endpoint addresses built from it.
 */
package com.tortatix.dfga.sdk.net;

public final class ServerUrls {

    protected static String baseUrl = "http://stats.example";
    private static boolean enabled = false;

    /**
     * Computed once when the class loads, so a later change to baseUrl does not reach these.
     */
    protected static final String eventUploadUrl = baseUrl + "/cr"; // POST
    protected static final String deviceUploadUrl = baseUrl + "/dr";
    protected static final String intervalUrl = baseUrl + "/tg?id=";

}
