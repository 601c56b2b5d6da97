/*
 * Holds the freshness limit that RequestManager checks when it reads a cached answer; setting a
 * CacheConfig on a Request is what turns caching on for that request.
 */
package zhl.common.request;

/**
 * How a request may be answered from the local cache: a successful answer is kept, and read back
 * instead of asking the server while it is younger than maxAgeSeconds.
 */
public class CacheConfig {
    public enum ReadPolicy {
        /** Use a kept answer while it is fresh, else ask the server. */
        DEFAULT
    }

    public enum WritePolicy {
        /** Keep each successful answer. */
        DEFAULT
    }

    /**
     * Compared in milliseconds: 300 allows entries up to 300000 ms old, and 0 makes nearly every
     * entry stale.
     */
    private final int maxAgeSeconds;

    /** Both policies have their one DEFAULT behaviour. */
    public CacheConfig(ReadPolicy readPolicy, WritePolicy writePolicy, int maxAgeSeconds) {
        this.maxAgeSeconds = maxAgeSeconds;
    }

    public int getMaxAgeSeconds() {
        return maxAgeSeconds;
    }
}
