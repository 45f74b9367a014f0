package com.talrino.nourish;

import stubs.backend.BackendServer;

/** Starts the stand-in backend once and points NourishApi's base URL (the nourish.baseUrl setting) at it. */
public final class TestBackend {
    private static BackendServer server;

    private TestBackend() {
    }

    public static synchronized BackendServer get() throws java.io.IOException {
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("nourish.baseUrl", server.url());
        }
        return server;
    }
}
