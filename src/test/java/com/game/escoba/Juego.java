/*
 * Wraps Robolectric so tests can go through the launcher like a user, replace the random deal with
 * a fixed one, run the main looper clock and play the hinted move. All of this goes through the
 * game's own fields, views and handlers.
 */
package com.game.escoba;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Test helpers: start the game from the launcher, deal known cards, let the clock run, play. */
class Juego {

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Escoba", Context.MODE_PRIVATE);
    }

    static inicio1 inicio() {
        return Robolectric.buildActivity(inicio1.class).setup().get();
    }

    /** Presses a launcher button and starts the game screen with the intent it sent. */
    static ActivityController<Activity1> pulsa(inicio1 inicio, int boton) {
        inicio.findViewById(boton).performClick();
        return Robolectric.buildActivity(Activity1.class, shadowOf(inicio).getNextStartedActivity()).setup();
    }

    static Activity1 nueva() {
        return pulsa(inicio(), R.id.bJugar).get();
    }

    /**
     * Runs every main-looper task due within ms of simulated time; delayed computer moves and
     * dialog work happen only through this.
     */
    static void avanza(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Orders the deck as barajar leaves it, with the given cards (valor, palo) first: the player's
     * hand, the computer's hand, then the table; the player is to move.
     */
    static void reparte(Activity1 a, int[][] jug, int[][] ord, int[][] mesa) {
        // Drops any computer move already queued for the random deal, which would otherwise be
        // played on the new deal.
        a.HandlerOrd.removeCallbacksAndMessages(null);
        int[][] primeras = new int[jug.length + ord.length + mesa.length][];
        // Both hands are copied as exactly three cards, so jug and ord must hold three each; the
        // table may have any length.
        System.arraycopy(jug, 0, primeras, 0, 3);
        System.arraycopy(ord, 0, primeras, 3, 3);
        System.arraycopy(mesa, 0, primeras, 6, mesa.length);
        int n = 0;
        for (int[] c : primeras) { a.carta[n].valor = c[0]; a.carta[n].palo = c[1]; n++; }
        // Fills the rest of the deck in valor, then palo order, skipping the chosen cards, so all
        // 40 stay distinct. With 7 de oros chosen, (7, 1) is skipped here.
        for (int v = 1; v <= 10; v++)
            for (int p = 1; p <= 4; p++) {
                boolean usada = false;
                for (int[] c : primeras) usada |= c[0] == v && c[1] == p;
                if (!usada) { a.carta[n].valor = v; a.carta[n].palo = p; n++; }
            }
        for (int i = 0; i < 3; i++) { a.cartasj[i] = a.carta[i]; a.cartaso[i] = a.carta[i + 3]; }
        for (int i = 0; i < mesa.length; i++) { a.cartasm[i] = a.carta[i + 6]; a.select[i] = false; }
        // ncartas counts the cards taken from the deck: 6 for the hands plus the table, so 10 with
        // four cards on the table.
        a.ncj = 3; a.nco = 3; a.ncmes = mesa.length; a.ncartas = 6 + mesa.length;
        a.ordpri = false; a.pausado = false;
        a.dcarord(a.cartaso, 3);
        a.dcarjug(a.cartasj, 3);
        a.dcarmes(a.cartasm, a.ncmes, a.select);
        a.dncartas();
    }

    /**
     * Hand 7 de oros, 4 and 2 de copas; the computer's 3, 4 and 6 de espadas; on the table sota de
     * copas, 5, caballo and rey de bastos.
     */
    static void reparteEjemplo(Activity1 a) {
        reparte(a, new int[][]{{7, 1}, {4, 2}, {2, 2}}, new int[][]{{3, 3}, {4, 3}, {6, 3}},
                new int[][]{{8, 2}, {5, 4}, {9, 4}, {10, 4}});
    }

    static boolean dialogo(Activity1 a) {
        return a.alertDialog != null && a.alertDialog.isShowing();
    }

    static boolean turno(Activity1 a) {
        // The player may act only when nothing is paused, no card is moving and at least one hand
        // card is left.
        return !a.pausado && a.pfinanimacion == 0 && !a.pausado2 && a.ncj > 0;
    }

    /** Lets the clock run until it is the player's turn, a dialog shows or the screen closes. */
    static void espera(Activity1 a) {
        // Waits at most 400 steps of 100 ms, which is 40 s of game time, so a stuck game ends the
        // wait instead of looping forever.
        for (int i = 0; i < 400 && !turno(a) && !dialogo(a) && !a.isFinishing(); i++) avanza(100);
    }

    /** The player plays the recommended move: the hint's table cards, then its hand card. */
    static void jugada(Activity1 a) {
        a.recomienda();
        a.Icartasj[a.tirada.caro].performClick();
    }

    /** Plays on until a dialog shows or the screen closes. */
    static void juegaMano(Activity1 a) {
        for (int i = 0; i < 100 && !dialogo(a) && !a.isFinishing(); i++) {
            espera(a);
            if (turno(a) && !dialogo(a)) jugada(a);
        }
    }

    static void acepta(Activity1 a) {
        a.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        avanza(10);
    }

    /** Cards of each pile, hand, table and the undealt deck: all 40 must be there. */
    static int cartasEnJuego(Activity1 a) {
        // 40 - ncartas is the undealt deck; after the first deal the sum is 0 + 0 + 4 + 3 + 3 + 30
        // = 40.
        return a.nj + a.no + a.ncmes + a.ncj + a.nco + 40 - a.ncartas;
    }
}
