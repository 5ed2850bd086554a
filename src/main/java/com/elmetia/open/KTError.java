/*
 * Plain value handed to listeners when a request fails; KTAccountManager.errorOf fills it from a
 * response.
 */
package com.elmetia.open;

/**
 * Why a request of the SDK's public calls failed: the server's error code (or the SDK's own) and
 * its description.
 */
public class KTError {
    public int code;
    public String description;

    public KTError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public String toString() {
        // Example: code 5 with description "busy" gives "5 busy"; a null description prints as
        // "null".
        return code + " " + description;
    }
}
