// Stand-in for the Play Games achievements (not the real library): records, per player, the
// achievements unlocked and the steps set.
package com.google.android.gms.games;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AchievementsClient {
    /** Keys are player id + "/" + achievement id. */
    public static final Set<String> desbloqueados = new HashSet<>();
    public static final Map<String, Integer> pasos = new HashMap<>();
    private final String jugador;

    AchievementsClient(String jugador) {
        this.jugador = jugador;
    }

    /**
     * These return nothing in this stub, while the real calls return a Task.
     */
    public void unlockImmediate(String logro) {
        desbloqueados.add(jugador + "/" + logro);
    }

    public void setStepsImmediate(String logro, int n) {
        pasos.put(jugador + "/" + logro, n);
    }
}
