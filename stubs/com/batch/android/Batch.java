// Stand-in for the Batch push SDK (com.batch.android:batch-sdk): keeps the sender id and config it is given.
package com.batch.android;

public final class Batch {
    static Config config;

    private Batch() { }

    public static void setConfig(Config config) {
        Batch.config = config;
    }

    public static final class Push {
        static String gcmSenderId;

        private Push() { }

        public static void setGCMSenderId(String senderId) {
            gcmSenderId = senderId;
        }
    }
}
