/*
 * Stand-in for the download library's shared state, which no registry serves: a small working
 * replacement. Each map is keyed by download id; a running task fills the four counters together,
 * downloadedBytes last, so a reader that finds it there finds the other three as well.
 */
package com.download.manager.task;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DownloadRegistry {
    public static final Map<Long, DownloadTask> tasks = new ConcurrentHashMap<>();
    public static final Map<Long, Integer> percents = new ConcurrentHashMap<>();
    public static final Map<Long, Long> downloadedBytes = new ConcurrentHashMap<>();
    public static final Map<Long, Long> totalBytes = new ConcurrentHashMap<>();
    /** Bytes a second. */
    public static final Map<Long, Long> transferRates = new ConcurrentHashMap<>();

    private DownloadRegistry() {
    }

    public static void remove(long id) {
        downloadedBytes.remove(id);
        tasks.remove(id);
        percents.remove(id);
        totalBytes.remove(id);
        transferRates.remove(id);
    }
}
