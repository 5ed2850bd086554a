/*
 * The contract for models shown in rows; GalleryAdapter compares getId with equals.
 */
package com.elmetia.core;

/**
 * A model a list row shows, known by its id (GalleryAdapter finds and removes rows by it).
 */
public interface Identifiable {
    String getId();
}
