/*
 * Parser contract that maps an ApiResponse to a model object.
 */
package com.elmetia.cache;

/**
 * Turns a response's JSON into the model its request code names.
 */
public interface ResponseCache {
    Object parse(ApiResponse response);
}
