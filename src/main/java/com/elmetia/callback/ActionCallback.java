/*
 * No-argument notice that a page's changes need its opener to redraw.
 */
package com.elmetia.callback;

/**
 * Told when a page changed what its opener shows (e.g. a topic's replies), so the opener redraws.
 */
public interface ActionCallback {
    void onAction();
}
