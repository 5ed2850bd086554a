package com.elmetia.ui;

/**
 * The views of a list page's list. ListPage keeps one and drops it on release; nothing more of it
 * is used yet.
 */
public class ListHolder {
}
