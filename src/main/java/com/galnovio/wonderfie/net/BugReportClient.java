/*
 * Collects form fields through addParam and sends them as a URL-encoded POST to the address given
 * at construction. post records whether the send failed, and handleResponse logs the reply text.
 */
package com.galnovio.wonderfie.net;

import com.galnovio.wonderfie.api.ApiRequest;
import com.galnovio.wonderfie.image.FileUtils;
import com.galnovio.wonderfie.log.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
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
        // Fields keep their insertion order, and adding a name again replaces its value.
        params.put(name, value);
    }

    /**
     * Blocks on the network, so it belongs on a worker thread; on the main thread Android throws a
     * RuntimeException, which the catch below records as an error.
     */
    public void post() {
        error = false;
        try {
            String body = ApiRequest.encode(params);
            HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // Any 2xx status passes: 204 / 100 is 2, while 302 / 100 is 3 and counts as an error.
            if (connection.getResponseCode() / 100 != 2) {
                error = true;
                return;
            }
            response = FileUtils.readText(connection.getInputStream());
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
