/*
 * Stand-in for the Leto engine's game record (com.leto.game.base.bean.GameModel): a game the
 * stand-in engine launched, by id, with when it was launched.
 */
package com.leto.game.base.bean;

public class GameModel {
    private final String id;
    private final long lastPlayTime;

    public GameModel(String id, long lastPlayTime) {
        this.id = id;
        this.lastPlayTime = lastPlayTime;
    }

    public String getId() {
        return id;
    }

    public long getLastPlayTime() {
        return lastPlayTime;
    }
}
