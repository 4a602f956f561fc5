/*
 * Keeps Progress objects in a static map keyed by token, so separate threads can store, read and
 * remove a task's progress.
 */
package com.zalsabex.exchange.backup;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BackupContext {
    private static final Map<String, Progress> context;

    static {
        // A ConcurrentHashMap throws NullPointerException on a null token or progress.
        context = new ConcurrentHashMap<String, Progress>();
    }

    private BackupContext() {
    }

    public static void setProgress(String token, Progress progress) {
        context.put(token, progress);
    }

    public static Progress getProgress(String token) {
        return context.get(token);
    }

    public static Progress remove(String token) {
        Progress progress = context.remove(token);
        return progress;
    }
}
