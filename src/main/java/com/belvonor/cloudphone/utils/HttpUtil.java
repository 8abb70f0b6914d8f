package com.belvonor.cloudphone.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * POST to a Baidu AI service with its access token. A JSON body ("{" or "[") goes as JSON, any other
 * as a form. Returns the reply body; when the request cannot be made, the error's message (callers
 * look for "No address" in it).
 */
public class HttpUtil {

    public static String post(String requestUrl, String accessToken, String params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl + "?access_token=" + accessToken).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", params.startsWith("{") || params.startsWith("[")
                    ? "application/json" : "application/x-www-form-urlencoded");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(params.getBytes(StandardCharsets.UTF_8));
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream body = in) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = body.read(buffer)) > 0; ) {
                        reply.write(buffer, 0, n);
                    }
                }
            }
            return reply.toString("UTF-8");
        } catch (IOException e) {
            return String.valueOf(e.getMessage());
        }
    }
}
