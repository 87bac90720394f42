package com.belranex.t11.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Stand-in for the HTTP client X6BoxNetMessage runs on its own thread. The caller sets the
 * request (address, domain, WAP mode, method, body, retries), sets the state to 1 (loading) and
 * starts it; run() makes the request through the MIDP host's Connector and ends in state 3 with
 * the response body, or in state 4 (failed) when no answer comes, with responseCode the last
 * HTTP status seen (0 if none). State 2 set by the caller stops it. WAP mode goes through the
 * operator's WAP gateway (X-Online-Host); its address is the setting "xnetwork.gateway", this
 * machine by default; with no gateway there the request fails.
 */
public class XNetWork implements Runnable {

    public static int responseCode = 0;

    private String address;
    private String domainName;
    private boolean wapMode;
    private String requestMethod = HttpConnection.GET;
    private byte[] requestBody;
    private byte[] responseBody;
    private int maxRetries = -1;
    private volatile int state = 0;

    public void init() {
        state = 0;
        requestBody = null;
        responseBody = null;
        responseCode = 0;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public void setWapMode(boolean wapMode) {
        this.wapMode = wapMode;
    }

    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }

    public void setRequestBody(byte[] requestBody) {
        this.requestBody = requestBody;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public byte[] getResponseBody() {
        return responseBody;
    }

    public void run() {
        // A negative count means one attempt.
        int attempts = maxRetries > 0 ? maxRetries : 1;
        for (int i = 0; i < attempts && state == 1; i++) {
            byte[] body = request();
            if (body != null && state == 1) {
                responseBody = body;
                state = 3;
                return;
            }
        }
        if (state == 1) {
            state = 4;
        }
    }

    private byte[] request() {
        String url = wapMode ? "http://" + System.getProperty("xnetwork.gateway", "127.0.0.1:80") + "/" + address : "http://" + domainName + "/" + address;
        HttpConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpConnection) Connector.open(url);
            connection.setRequestMethod(requestMethod);
            if (wapMode) {
                connection.setRequestProperty("X-Online-Host", domainName);
            }
            if (requestBody != null) {
                OutputStream out = connection.openOutputStream();
                out.write(requestBody);
                out.close();
            }
            responseCode = connection.getResponseCode();
            if (responseCode != HttpConnection.HTTP_OK) {
                return null;
            }
            in = connection.openInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                data.write(b);
            }
            return data.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (IOException e) {
            }
        }
    }
}
