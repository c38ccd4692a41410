package com.pelsazo.zzb;

import crmserver.CrmServer;

/**
 * Starts the replacement backend for a test. Robolectric loads each test class in its own class
 * loader, so the server of an earlier test class is stopped (through the JVM's properties, which
 * all loaders share) before a fresh one, with fresh data, takes the port.
 */
public final class Backend {

    private static final String KEY = "zzb.test.backend";

    private Backend() {
    }

    public static synchronized CrmServer up() throws Exception {
        Object old = System.getProperties().get(KEY);
        if (old != null) {
            old.getClass().getMethod("stop").invoke(old);
        }
        // Another build on this machine may hold the port for a moment: wait for it.
        for (int i = 0; ; i++) {
            try {
                CrmServer s = CrmServer.start(CrmServer.PORT);
                System.getProperties().put(KEY, s);
                return s;
            } catch (java.net.BindException e) {
                if (i >= 600) throw e;
                Thread.sleep(200);
            }
        }
    }
}
