// Stand-in for the video SDK (com.ralronia.aegis): how much of a video a preload fetches.
package com.ralronia.aegis.core.preload;

public class PreloadConfig {

    /** The first 2 MiB of a video. */
    private static final long DEFAULT_PRELOAD_BYTES = 2L * 1024 * 1024;

    public long preloadLength() {
        return DEFAULT_PRELOAD_BYTES;
    }
}
