/*
 * A plain mutable carrier; a new one has type 0, null data and idle false.
 */
package com.elmetia.manager;

/**
 * A change handed to listeners: its kind, what it carries (e.g. a HashMap with the new "avatar"
 * bitmap) and, for publishing pages, whether the session is idle.
 */
public class CallbackEvent {
    public int type;
    public Object data;
    public boolean idle;
}
