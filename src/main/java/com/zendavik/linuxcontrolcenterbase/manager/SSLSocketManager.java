package com.zendavik.linuxcontrolcenterbase.manager;

import android.content.Context;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Opens the TLS connection to the desktop companion server. The server presents a self-signed
 * certificate, so every certificate is accepted; the passcode inside each message is what the
 * server checks.
 */
public class SSLSocketManager {

    private static final TrustManager[] TRUST_ALL = new TrustManager[]{new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }};

    /**
     * A new connected socket for each call; the caller closes it.
     */
    public static SSLSocket getSSLSocket(Context context, String ip, int port) throws Exception {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, TRUST_ALL, new SecureRandom());
        return (SSLSocket) sslContext.getSocketFactory().createSocket(ip, port);
    }
}
