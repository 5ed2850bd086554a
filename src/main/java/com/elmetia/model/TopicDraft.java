/*
 * Holds a new topic's starting text and image choice, and whether the community closes after
 * posting.
 */
package com.elmetia.model;

/**
 * What a new topic starts with: its text, where its image comes from (1 the picker, 2 the file at
 * imagePath, otherwise none), and whether the community closes once it is posted.
 */
public class TopicDraft {
    public String content;
    public int imageSource;
    public String imagePath;
    public boolean closeOnSuccess;
}
