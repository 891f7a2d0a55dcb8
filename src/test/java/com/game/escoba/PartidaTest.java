/*
 * Plays Escoba against the computer through Activity1's own card views. Each test gets an activity
 * from Juego, deals example, fixed or random cards, clicks table cards in Icartasm to select them
 * and a hand card in Icartasj to play it, then reads the counters. As the assertions use them, nj
 * and no are the player's and the computer's piles, ncj and nco their hands, ncmes the table, and
 * nej and neo their escobas. Juega.espera lets the computer's delayed move run, and Juego.acepta
 * presses OK on the score dialog; the counts they change are read only after them.
 */
package com.game.escoba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2, 3 and 4: turns, the end of a hand and the end of a game against the computer. */
@RunWith(RobolectricTestRunner.class)
public class PartidaTest {

    @Test
    public void capturaYRespuestaDelOrdenador() {
        Activity1 a = Juego.nueva();
        Juego.reparteEjemplo(a);
        // The first table card is the sota (8) and the first hand card is the 7, so 7 + 8 = 15.
        // Both go to the player's pile (nj 2), the table drops from four cards to three and the
        // hand from three to two.
        a.Icartasm[0].performClick();
        a.Icartasj[0].performClick();
        assertEquals(2, a.nj);
        assertEquals(3, a.ncmes);
        assertEquals(2, a.ncj);
        Juego.espera(a);
        // the computer's 6 takes the caballo (9): 6 + 9 = 15
        assertEquals(2, a.nco);
        assertEquals(2, a.no);
        assertEquals(2, a.ncmes);
        // The total must still be the deck's 40 cards after both captures, so no card was lost or
        // counted twice on its way to a pile.
        assertEquals(40, Juego.cartasEnJuego(a));

        // with the 7 de oros taken, a computer that cannot capture still throws its caballo first
        Juego.reparte(a, new int[][]{{1, 2}, {4, 2}, {6, 2}}, new int[][]{{1, 3}, {3, 3}, {9, 3}},
                new int[][]{{10, 4}, {10, 2}});
        // The player's as (1) meets two reyes and makes only 11, so it stays on the table. The
        // computer then holds 1, 3 and 9 against 10, 10 and 1; its best sum is 3 + 10 + 1 = 14, so
        // it throws, and the caballo becomes the fourth table card, in slot 3.
        a.Icartasj[0].performClick();
        Juego.espera(a);
        assertEquals(4, a.ncmes);
        assertEquals(9, a.cartasm[3].valor);
    }

    @Test
    public void erroresYSeleccion() {
        Activity1 a = Juego.nueva();
        Juego.reparteEjemplo(a);
        a.Icartasm[1].performClick();
        assertTrue(a.select[1]);
        assertTrue(a.Icartasm[1].getBackground() instanceof ColorDrawable);
        // With the second table card selected, the 7 is refused with the noquince toast and the
        // hand keeps all three cards.
        a.Icartasj[0].performClick();
        assertEquals(a.getString(R.string.noquince), ShadowToast.getTextOfLatestToast());
        assertEquals(3, a.ncj);
        a.Icartasm[1].performClick();
        assertFalse(a.select[1]);
        assertNull(a.Icartasm[1].getBackground());
        // throwing the 7 when it can take the sota (8) is refused
        a.Icartasj[0].performClick();
        assertEquals(a.getString(R.string.puedescoger), ShadowToast.getTextOfLatestToast());
        assertEquals(3, a.ncj);
        assertEquals(4, a.ncmes);
        // the 4 cannot take anything: it stays on the table
        a.Icartasj[1].performClick();
        assertEquals(5, a.ncmes);
        assertEquals(0, a.nj);
    }

    @Test
    public void escobaBocaArribaEnSuSitio() {
        Activity1 a = Juego.nueva();
        Juego.reparte(a, new int[][]{{7, 1}, {2, 2}, {4, 2}}, new int[][]{{1, 3}, {1, 4}, {2, 3}},
                new int[][]{{5, 4}, {3, 3}});
        // Both table cards are selected and the 7 makes 7 + 5 + 3 = 15 with nothing left on the
        // table. That is an escoba (nej 1), and all three cards go to the pile (nj 3).
        a.Icartasm[0].performClick();
        a.Icartasm[1].performClick();
        a.Icartasj[0].performClick();
        assertEquals(1, a.nej);
        assertEquals(3, a.nj);
        // the mark is the pile position of the escoba's first card, so dmonj draws it face up
        assertEquals(0, a.jugesc[0]);
        // The played 7 is stored first in jugcar, ahead of the cards it took.
        assertEquals(7, a.jugcar[a.jugesc[0]].valor);
    }

    @Test
    public void manoCompletaPuntuaSusMontones() {
        Activity1 a = Juego.nueva();
        Juego.juegaMano(a);
        assertTrue(Juego.dialogo(a));
        assertEquals(40, a.nj + a.no);
        int orosJ = 0, orosO = 0, sietesJ = 0, sietesO = 0, veloJ = 0, veloO = 0;
        for (int i = 0; i < a.nj; i++) {
            if (a.jugcar[i].palo == 1) orosJ++;
            if (a.jugcar[i].valor == 7) { sietesJ++; if (a.jugcar[i].palo == 1) veloJ = 1; }
        }
        for (int i = 0; i < a.no; i++) {
            if (a.ordcar[i].palo == 1) orosO++;
            if (a.ordcar[i].valor == 7) { sietesO++; if (a.ordcar[i].palo == 1) veloO = 1; }
        }
        // A side scores one point per escoba, plus one point each for more cards, more oros, more
        // sevens and the 7 de oros. A tie gives nobody that point, so 20 cards each adds nothing
        // to either side.
        int jug = a.nej + (a.nj > a.no ? 1 : 0) + (orosJ > orosO ? 1 : 0) + (sietesJ > sietesO ? 1 : 0) + veloJ;
        int ord = a.neo + (a.no > a.nj ? 1 : 0) + (orosO > orosJ ? 1 : 0) + (sietesO > sietesJ ? 1 : 0) + veloO;
        assertEquals(jug, a.puntuacionjug[0]);
        assertEquals(ord, a.puntuacionord[0]);
        // npartidas counts the hands scored in this game, and puntuacionjug and puntuacionord hold
        // the running totals after each hand. After one hand, index 0 therefore equals that hand's
        // points.
        assertEquals(1, a.npartidas);
        // OK deals the next hand, and the other side starts it
        boolean empezo = a.ordpri;
        Juego.acepta(a);
        assertEquals(!empezo, a.ordpri);
        assertEquals(0, a.nj + a.no);
        assertEquals(40, Juego.cartasEnJuego(a));
    }

    /**
     * Games to 11 points, set on the launcher, with each animation mode: the game ends at the first
     * hand that takes a side to 11 untied, and the statistics count every hand and game.
     */
    @Test
    public void partidaHastaElFinYEstadisticas() {
        // These track the best hand over all three games: more player points win, and at equal
        // player points fewer computer points win. Starting from 0 and 50, the first hand replaces
        // them unless the computer scored 50 or more in it.
        int manos = 0, mejorJug = 0, mejorOrd = 50, ganadas = 0;
        for (int anim = 0; anim <= 2; anim++) {
            // Preferences last through the three games of this test, so the Records_ counters add
            // up: after game anim they show anim + 1 games.
            Juego.prefs().edit().putInt("animacion", anim).commit();
            inicio1 inicio = Juego.inicio();
            ((EditText) inicio.findViewById(R.id.eT_Pungana)).setText("11");
            Activity1 a = Juego.pulsa(inicio, R.id.bJugar).get();
            assertEquals(11, a.pungana);
            assertEquals(anim, a.animacion);
            boolean fin = false;
            while (!fin) {
                Juego.juegaMano(a);
                assertEquals(40, a.nj + a.no);
                manos++;
                int n = a.npartidas;
                int jug = a.puntuacionjug[n - 1], ord = a.puntuacionord[n - 1];
                int manoJug = a.sumjug, manoOrd = a.sumord;
                if (manoJug > mejorJug || manoJug == mejorJug && manoOrd < mejorOrd) { mejorJug = manoJug; mejorOrd = manoOrd; }
                // The game ends only when a side has 11 or more and the totals differ: 11-11 plays
                // on, 12-11 ends.
                fin = (jug >= 11 || ord >= 11) && jug != ord;
                if (fin && jug > ord) ganadas++;
                Juego.acepta(a);
                // After OK the activity finishes exactly at the end of a game and stays open
                // between hands.
                assertEquals(fin, a.isFinishing());
            }
            SharedPreferences p = Juego.prefs();
            assertEquals(anim + 1, p.getInt("Records_Npartidas", -1));
            assertEquals(ganadas, p.getInt("Records_Pganadas", -1));
            assertEquals(anim + 1 - ganadas, p.getInt("Records_Pperdidas", -1));
            assertEquals(manos, p.getInt("Records_Nmanos", -1));
            assertEquals(mejorJug, p.getInt("Records_Mmanojug", -1));
            assertEquals(mejorOrd, p.getInt("Records_Mmanoord", -1));
        }

        // a game to a high target goes on past 20 hands: short hands, with nothing dealt after
        // the first cards
        inicio1 inicio = Juego.inicio();
        ((EditText) inicio.findViewById(R.id.eT_Pungana)).setText("999");
        Activity1 a = Juego.pulsa(inicio, R.id.bJugar).get();
        // Loops until the 21st hand is scored. The cap of 30 passes makes a stuck game fail the
        // assertion instead of hanging.
        for (int i = 0; i < 30 && a.npartidas <= 20; i++) {
            a.ncartas = 40;
            Juego.juegaMano(a);
            Juego.acepta(a);
        }
        assertEquals(21, a.npartidas);
        // and loads again once saved
        MenuTest.menu(a, R.id.grabar);
        // A new launcher's bCargar loads the game saved from the menu, still with its 21 hands.
        assertEquals(21, Juego.pulsa(Juego.inicio(), R.id.bCargar).get().npartidas);
    }
}
