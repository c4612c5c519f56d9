package com.sylanix.apps.tamil;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;

import store.StoreServer;

/** Starts the store server stand-in once and points the JVM's proxy setting at it. */
public class StoreStandIn {
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server == null) {
            server = StoreServer.start(0);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }
}
