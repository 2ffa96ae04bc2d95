/*
 * Stand-in for the NetEase JS bridge library (com.netease.jsbridge), which no registry serves:
 * a small working bridge written for this project.
 */
package com.netease.jsbridge;

/** Handles one message that the page sends under a registered name. */
public interface BridgeHandler {
    void handle(String data, ResponseCallback callback);
}
