// Stand-in for the Play Games leaderboards (not the real library): each leaderboard keeps every
// player's highest submitted score in memory.
package com.google.android.gms.games;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
    private static final Map<String, Map<String, Long>> tablas = new HashMap<>();
    private final String jugador;

    LeaderboardsClient(String jugador) {
        this.jugador = jugador;
    }

    public void submitScore(String tabla, long puntos) {
        // Always keeps the higher score, whereas real leaderboards can rank lower scores as
        // better.
        tablas.computeIfAbsent(tabla, t -> new HashMap<>()).merge(jugador, puntos, Math::max);
    }

    /**
     * The period, collection, size and reload arguments are ignored: only the caller's own score
     * comes back, never its neighbours.
     */
    public Task<AnnotatedData<LeaderboardScores>> loadPlayerCenteredScores(String tabla, int periodo,
            int coleccion, int maximo, boolean recargar) {
        LeaderboardScore propia = propia(tabla);
        LeaderboardScoreBuffer lista = new LeaderboardScoreBuffer(
                propia == null ? Collections.emptyList() : Collections.singletonList(propia));
        return new Task<>(new AnnotatedData<>(new LeaderboardScores(lista)), null);
    }

    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String tabla, int periodo,
            int coleccion) {
        return new Task<>(new AnnotatedData<>(propia(tabla)), null);
    }

    private LeaderboardScore propia(String tabla) {
        Long puntos = tablas.getOrDefault(tabla, Collections.emptyMap()).get(jugador);
        return puntos == null ? null : new LeaderboardScore(puntos, new Player(jugador));
    }

    public static class LeaderboardScores {
        private final LeaderboardScoreBuffer puntuaciones;

        LeaderboardScores(LeaderboardScoreBuffer puntuaciones) {
            this.puntuaciones = puntuaciones;
        }

        public LeaderboardScoreBuffer getScores() {
            return puntuaciones;
        }

        public void release() {
        }
    }
}
