/*
 * Adds to a TopicDraft the choice of opening the new-topic editor at once.
 */
package com.elmetia.model;

/**
 * How the topic list opens: with the new-topic editor shown at once (and the draft it starts with)
 * or not.
 */
public class PageParams extends TopicDraft {
    public boolean showPostDialog;
}
