/*
 * Single callback reporting whether a view became visible or hidden.
 */
package com.we.sdk.core.api.listener;

/**
 * Event handler that is invoked when view visibility changed
 */
public interface VisibilityChangeListener {
    void onVisibilityChange(boolean visible);
}
