// Stand-in for the Play Games leaderboards (not the real library): one player's score.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public class LeaderboardScore {
    private final long puntos;
    private final Player jugador;

    public LeaderboardScore(long puntos, Player jugador) {
        this.puntos = puntos;
        this.jugador = jugador;
    }

    public long getRawScore() {
        return puntos;
    }

    public Player getScoreHolder() {
        return jugador;
    }
}
