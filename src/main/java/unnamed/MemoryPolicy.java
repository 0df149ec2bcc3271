package unnamed;

/**
 * Memory cache use of an image request: NO_CACHE skips the cache lookup.
 */
public class MemoryPolicy {
    public static final int NO_CACHE = 1;

    public static boolean shouldReadFromMemoryCache(final int memoryPolicy) {
        return (memoryPolicy & NO_CACHE) == 0;
    }
}
