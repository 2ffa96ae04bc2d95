/*
 * Bean with one int; an unset field keeps Java's default 0, which asks for no long toast.
 */
package com.welsalin.jbp.entity;

/**
 * displayDuration other than 0 asks for the long reward toast.
 */
public class ReaderRewardResultData {
    private int displayDuration;

    public int getDisplayDuration() {
        return this.displayDuration;
    }

    public void setDisplayDuration(int displayDuration) {
        this.displayDuration = displayDuration;
    }
}
