/*
 * Reset contract for SDK singletons; destroy calls reset unless overridden.
 */
package com.elmetia.cache;

/**
 * A singleton that drops its state when the SDK is released.
 */
public interface Resettable {
    void reset();

    default void destroy() {
        reset();
    }
}
