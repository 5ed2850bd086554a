/*
 * Lets parsers implement either name of each method pair, since each default forwards to its
 * partner. Two further names rest on one side of a pair.
 */
package com.elmetia.response.parse;

import org.json.JSONObject;

/**
 * One parsed page of a list answer. Parsers implement one name of each pair (getCount or size,
 * getTime or timestamp, parseJson or parseFrom); the other name answers the same.
 */
public interface Pagination {
    int getTotal();

    JSONObject toJson();

    /**
     * An implementor must override one of getCount and size, because each default calls the other.
     * The same holds for getTime and timestamp, and for parseJson and parseFrom.
     */
    default int getCount() {
        return size();
    }

    default int size() {
        return getCount();
    }

    default long getTime() {
        return timestamp();
    }

    default long timestamp() {
        return getTime();
    }

    default void parseJson(JSONObject json) {
        parseFrom(json);
    }

    default void parseFrom(JSONObject json) {
        parseJson(json);
    }

    /**
     * getTimestamp and getPageCount have no partner: they rest on getTime and getCount.
     */
    default long getTimestamp() {
        return getTime();
    }

    default int getPageCount() {
        return getCount();
    }
}
