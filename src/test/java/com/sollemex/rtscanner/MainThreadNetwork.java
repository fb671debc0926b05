package com.sollemex.rtscanner;

import android.os.Looper;

import java.security.Permission;

/**
 * Refuses a connection opened on the main thread, as Android's StrictMode does for apps:
 * Robolectric's sockets are the JVM's own, so a SecurityManager does the platform's part here.
 * A test calls refuse() before and allow() after.
 */
public final class MainThreadNetwork extends SecurityManager {

    /**
     * Volatile because checkConnect runs on whichever thread opens the socket, not the one that
     * called refuse().
     */
    private static volatile boolean refusing;

    public static void refuse() {
        // Installed once. Later calls only set the flag, so the manager stays for the rest of the
        // JVM.
        if (!(System.getSecurityManager() instanceof MainThreadNetwork)) {
            System.setSecurityManager(new MainThreadNetwork());
        }
        refusing = true;
    }

    public static void allow() {
        refusing = false;
    }

    @Override
    public void checkConnect(String host, int port) {
        // Connections from any other thread pass.
        if (refusing && Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new SecurityException("network on the main thread: " + host);
        }
    }

    /**
     * Every other check passes, so this manager refuses nothing but main-thread connects.
     */
    @Override
    public void checkPermission(Permission perm) {
    }

    @Override
    public void checkPermission(Permission perm, Object context) {
    }
}
