/*
 * Sends HTTP requests for Downloader and returns the response body text. Both methods open the
 * connection through openConnection; upload writes the request's params as the body, while
 * fetchInterval sends none. The whole body is read, but it is returned only when the status is
 * 200. Any exception is logged and gives null.
 */
package com.tortatix.dfga.sdk.net;

import com.tortatix.dfga.sdk.util.Logger;
import com.tortatix.dfga.sdk.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Both requests use POST, with the request's timeout for connect and read.
 */
public final class HttpClient {

    private static HttpURLConnection openConnection(NetRequest request) throws IOException {
        URL url = new URL(request.getUrl());
        HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
        // POST with output enabled is set for both request kinds, though fetchInterval never
        // writes a body.
        httpConn.setRequestMethod("POST");
        httpConn.setDoOutput(true);
        httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8;json");

        Logger.info("AndroidHttpConnection", "\n\n-- url:" + httpConn.getRequestMethod() + "\n" + httpConn.getURL());
        // The timeouts take effect because they are set before getOutputStream or getInputStream
        // actually connects.
        httpConn.setConnectTimeout(request.getConnectTimeout());
        httpConn.setReadTimeout(request.getConnectTimeout());
        return httpConn;
    }

    public final String upload(NetRequest request) {
        HttpURLConnection httpConn;
        OutputStreamWriter out;
        String result = null;
        try {
            httpConn = openConnection(request);
            out = new OutputStreamWriter(httpConn.getOutputStream());
            out.write(request.getParams());
            out.flush();
            // The body must be fully written and closed before getInputStream sends the request
            // and waits for the reply.
            out.close();
            String content = null;
            InputStream inputStream = httpConn.getInputStream();
            // The Content-Encoding header, which may be null, is passed to StreamUtil together
            // with the stream.
            String encoding = httpConn.getContentEncoding();
            content = StreamUtil.readToString(inputStream, encoding);
            Logger.info("AndroidHttpConnection", content);
            // The body is read before the status is checked, so a 2xx reply other than 200 is
            // logged but null is returned. For error statuses getInputStream throws, which lands
            // in the catch.
            if (httpConn.getResponseCode() == 200) {
                result = content;
                Logger.info("AndroidHttpConnection", "succeed");
                Logger.info("AndroidHttpConnection", httpConn.getResponseMessage());
            }
        } catch (Exception e) {
            Logger.error("AndroidHttpConnection", "error when getUploadContent: "+e.getMessage());
        }
        return result;
    }

    public final String fetchInterval(NetRequest request) {
        String result = null;
        HttpURLConnection httpConn;
        try {
            httpConn = openConnection(request);
            String content;
            InputStream inputStream = httpConn.getInputStream();
            String encoding = httpConn.getContentEncoding();
            content = StreamUtil.readToString(inputStream, encoding);
            Logger.info("AndroidHttpConnection", content);
            // Only a 200 reply returns the body; error statuses throw from getInputStream and end
            // in the catch with null.
            if (httpConn.getResponseCode() == 200) {
                result = content;
                Logger.info("AndroidHttpConnection", "succeed");
                Logger.info("AndroidHttpConnection", httpConn.getResponseMessage());
            }
        } catch (Exception e) {
            Logger.error("AndroidHttpConnection", "error when getIntervalContent: " + e);
        }
        return result;
    }
}
