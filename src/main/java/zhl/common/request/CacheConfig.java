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

    private final ReadPolicy readPolicy;
    private final WritePolicy writePolicy;
    private final int maxAgeSeconds;

    public CacheConfig(ReadPolicy readPolicy, WritePolicy writePolicy, int maxAgeSeconds) {
        this.readPolicy = readPolicy;
        this.writePolicy = writePolicy;
        this.maxAgeSeconds = maxAgeSeconds;
    }

    public ReadPolicy getReadPolicy() {
        return readPolicy;
    }

    public WritePolicy getWritePolicy() {
        return writePolicy;
    }

    public int getMaxAgeSeconds() {
        return maxAgeSeconds;
    }
}
