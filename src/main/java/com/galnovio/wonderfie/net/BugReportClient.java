package com.galnovio.wonderfie.net;

import com.galnovio.wonderfie.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Posts a crash report as a form to the configured report address.
 */
public final class BugReportClient {

    private final URI uri;
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private boolean error;
    private String response;

    public BugReportClient(URI uri) {
        this.uri = uri;
    }

    public void addParam(String name, String value) {
        params.put(name, value);
    }

    public void post() {
        error = false;
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() / 100 != 2) {
                error = true;
                return;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream read = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                read.write(buffer, 0, n);
            }
            in.close();
            response = read.toString("UTF-8");
        } catch (IOException | RuntimeException e) {
            error = true;
        }
    }

    public boolean hasError() {
        return error;
    }

    public void handleResponse() {
        Logger.info(getClass(), "report sent: " + response);
    }
}
