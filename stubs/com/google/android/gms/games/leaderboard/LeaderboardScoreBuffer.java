// Stand-in for the Play Games leaderboards (not the real library): a list of scores.
package com.google.android.gms.games.leaderboard;

import java.util.List;

/**
 * Holds a plain list and has no release(), unlike the real data buffer.
 */
public class LeaderboardScoreBuffer {
    private final List<LeaderboardScore> puntuaciones;

    public LeaderboardScoreBuffer(List<LeaderboardScore> puntuaciones) {
        this.puntuaciones = puntuaciones;
    }

    public int getCount() {
        return puntuaciones.size();
    }

    public LeaderboardScore get(int i) {
        return puntuaciones.get(i);
    }
}
