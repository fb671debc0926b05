package com.sollemex.rtscanner;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

/** Starts stubs/services/StandIn.java with an empty store, once per test run, unless one already listens. */
public final class RunningStandIn {

    public static synchronized void start() throws Exception {
        if (listening()) {
            return;
        }
        ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/services/StandIn.java", "target/standin");
        deleteAll(new File("target/standin"));
        Process process = builder.inheritIO().start();
        // The child process is destroyed when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        // Polls for up to 900 × 100 ms = 90 s, then returns whether or not the port opened.
        for (int i = 0; i < 900 && !listening(); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean listening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 80), 200);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children go first because a non-empty directory can't be deleted; listFiles
                // gives null for a plain file or a missing path, which ends the recursion.
                deleteAll(child);
            }
        }
        file.delete();
    }
}
