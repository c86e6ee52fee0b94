package com.torrodor.application;

import android.content.Context;

/**
 * The torrodor side's shared objects: one instance for the whole process, holding the services
 * that live longer than one screen.
 */
public final class App {

    private static final App instance = new App();

    private final NetworkService localBroadcaster = new NetworkService();
    private final NetworkService socketServer = new NetworkService();

    private App() {
    }

    public static App getInstance() {
        return instance;
    }

    public NetworkService getLocalBroadcaster(Context context) {
        return localBroadcaster;
    }

    public NetworkService getSocketServer(Context context) {
        return socketServer;
    }

    /**
     * A network service that a screen can stop when it goes to the background.
     */
    public static final class NetworkService {
        private boolean running;

        public void start() {
            running = true;
        }

        public void stop() {
            running = false;
        }

        public boolean isRunning() {
            return running;
        }
    }
}
