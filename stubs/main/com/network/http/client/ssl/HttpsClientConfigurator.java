/*
 * Stand-in for the https client setup of the hotel's servers: it makes an HttpClient's "https"
 * scheme trust the certificate of the hotel's servers and set-top box, which here is the one of
 * the server stand-in (stubs/host), kept beside this file as hotel-servers.pem.
 */
package com.network.http.client.ssl;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

public class HttpsClientConfigurator {

    public void configure(HttpClient client) {
        try (InputStream certificate = HttpsClientConfigurator.class.getResourceAsStream("hotel-servers.pem")) {
            KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
            trusted.load(null, null);
            trusted.setCertificateEntry("hotel-servers", CertificateFactory.getInstance("X.509").generateCertificate(certificate));
            client.getConnectionManager().getSchemeRegistry().register(new Scheme("https", new SSLSocketFactory(trusted), 443));
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException("The hotel servers' certificate can't be read", e);
        }
    }
}
