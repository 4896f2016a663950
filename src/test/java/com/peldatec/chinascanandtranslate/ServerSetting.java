package com.peldatec.chinascanandtranslate;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

/**
 * Points the app's server setting at a server that the test plays while the steps run, then back
 * at the stub server.
 */
public final class ServerSetting {

    public interface Steps {
        void run() throws Exception;
    }

    private ServerSetting() {
    }

    public static void pointedAt(HttpHandler server, Steps steps) throws Exception {
        HttpServer played = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        played.createContext("/", server);
        played.start();
        String stub = System.getProperty("stub.server.url");
        System.setProperty("stub.server.url", "http://127.0.0.1:" + played.getAddress().getPort());
        try {
            steps.run();
        } finally {
            System.setProperty("stub.server.url", stub);
            played.stop(0);
        }
    }
}
