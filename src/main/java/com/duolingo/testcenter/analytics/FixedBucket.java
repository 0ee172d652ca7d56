package com.duolingo.testcenter.analytics;

/**
 * Never stores a value: each getValue call passes key, fallback and type to ValueLookup again.
 */
class FixedBucket<T> extends Bucket<T> {

    /** Fallback value if no value in config. **/
    protected final T fallback;

    public FixedBucket(final String key, final T fallback, final Class<T> type) {
        super(key, type);
        this.fallback = fallback;
    }

    /**
     * Returns the current value of the config.
     **/
    @Override
    public T getValue() {
        return ValueLookup.lookup(key, fallback, type);
    }
}
