/*
 * Stand-in for the NetEase JS bridge library (com.netease.jsbridge), which no registry serves:
 * a small working bridge written for this project.
 */
package com.netease.jsbridge;

/** Answers the page's message that a BridgeHandler was given. */
public interface ResponseCallback {
    void respond(String data);
}
