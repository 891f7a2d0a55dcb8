// Stand-in for the Play Games players (not the real library): the current player is the account
// that is signed in.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public class PlayersClient {
    private final String jugador;

    PlayersClient(String jugador) {
        this.jugador = jugador;
    }

    public Task<Player> getCurrentPlayer() {
        return new Task<>(new Player(jugador), null);
    }
}
