// Stand-in for the Play Games players (not the real library).
package com.google.android.gms.games;

public class Player {
    private final String id;

    public Player(String id) {
        this.id = id;
    }

    public String getPlayerId() {
        return id;
    }
}
