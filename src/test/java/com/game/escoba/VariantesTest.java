/*
 * Exercises the rule options through the inicio1 launcher. Each test ticks checkboxes or runs
 * under the Italian locale, then starts Activity1 with bJugar. From there it either fills the
 * piles by hand and scores them with puntos, deals fixed cards with Juego.reparte and lets
 * detectamesa check the dealt table, or plays by clicking cards and reads the toasts and counters.
 * Juego.avanza moves the clock on so that delayed moves run before the counts are read.
 */
package com.game.escoba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Job 5: the rule variants chosen on the launcher, and Scopa under an Italian locale. */
@RunWith(RobolectricTestRunner.class)
public class VariantesTest {

    /**
     * Returns the activity's own card object for a value and suit, so piles filled by hand hold
     * the same objects as the deck. A card missing from the deck fails with AssertionError.
     */
    static Activity1.tcarta carta(Activity1 a, int valor, int palo) {
        for (Activity1.tcarta c : a.carta) if (c.valor == valor && c.palo == palo) return c;
        throw new AssertionError();
    }

    @Test
    public void setentaSumaLaMejorCartaDeCadaPalo() {
        inicio1 inicio = Juego.inicio();
        ((CheckBox) inicio.findViewById(R.id.cB_Setenta)).setChecked(true);
        Activity1 a = Juego.pulsa(inicio, R.id.bJugar).get();
        // Drops every pending message on the computer's handler, so no delayed move changes the
        // piles while they are filled directly below.
        a.HandlerOrd.removeCallbacksAndMessages(null);
        // player: 7 oros (21), 6 copas (18) over 2 copas, as de espadas (16), sota de bastos (10)
        int[][] jug = {{7, 1}, {6, 2}, {2, 2}, {1, 3}, {8, 4}};
        // computer: no bastos, so its setenta is 0 whatever the other suits hold
        int[][] ord = {{7, 2}, {7, 3}, {5, 1}};
        // Only the first nj and no entries count as the piles, so the counts are set to match the
        // cards filled in, and both escoba counts are zeroed.
        for (int i = 0; i < jug.length; i++) a.jugcar[i] = carta(a, jug[i][0], jug[i][1]);
        for (int i = 0; i < ord.length; i++) a.ordcar[i] = carta(a, ord[i][0], ord[i][1]);
        a.nj = jug.length; a.no = ord.length; a.nej = 0; a.neo = 0;
        a.puntos(true, false);
        // Setenta adds the best card of each suit: 21 + 18 + 16 + 10 = 65 for the player.
        assertEquals("65", ((TextView) a.findViewById(R.id.TV_SietesJ)).getText().toString());
        assertEquals("0", ((TextView) a.findViewById(R.id.TV_SietesO)).getText().toString());
        // more cards, setenta and the 7 de oros; one oro each
        assertEquals(3, a.sumjug);
        assertEquals(0, a.sumord);
    }

    @Test
    public void escobaYDobleEscobaConLaMesaRepartida() {
        inicio1 inicio = Juego.inicio();
        ((CheckBox) inicio.findViewById(R.id.cB_Escmesa)).setChecked(true);
        ((CheckBox) inicio.findViewById(R.id.cB_Descmesa)).setChecked(true);
        Activity1 a = Juego.pulsa(inicio, R.id.bJugar).get();
        // The four dealt table cards add up to 1 + 2 + 3 + 9 = 15, so the table is an escoba as
        // soon as it is dealt.
        Juego.reparte(a, new int[][]{{7, 1}, {4, 2}, {2, 2}}, new int[][]{{3, 3}, {4, 3}, {6, 3}},
                new int[][]{{1, 4}, {2, 4}, {3, 4}, {9, 4}});
        // With ordpri true, the dealt table goes to the player (nj 4, nej 1). In the later-hand
        // test the same flag also gives the first move to the computer.
        a.ordpri = true;
        a.detectamesa(true);
        assertEquals(a.getString(R.string.pescmesa) + " " + a.getString(R.string.jug), ShadowToast.getTextOfLatestToast());
        // Waits one and a half vel, so the delayed capture of the table has run before the counts
        // are read.
        Juego.avanza((long) (1.5 * a.vel));
        assertEquals(4, a.nj);
        assertEquals(1, a.nej);
        assertEquals(0, a.ncmes);

        a = Juego.pulsa(Juego.inicio(), R.id.bJugar).get();
        // These cards add up to 5 + 10 + 6 + 9 = 30, which splits into 5 + 10 and 6 + 9: two
        // fifteens. The table counts as two escobas (neo 2).
        Juego.reparte(a, new int[][]{{7, 1}, {4, 2}, {2, 2}}, new int[][]{{3, 3}, {4, 3}, {6, 3}},
                new int[][]{{5, 4}, {10, 4}, {6, 4}, {9, 4}});
        a.detectamesa(true);
        assertEquals(a.getString(R.string.pdescmesa) + " " + a.getString(R.string.ord), ShadowToast.getTextOfLatestToast());
        Juego.avanza((long) (1.5 * a.vel));
        assertEquals(4, a.no);
        assertEquals(2, a.neo);
    }

    @Test
    public void escobaDeLaMesaRepartidaEnUnaManoPosterior() {
        inicio1 inicio = Juego.inicio();
        ((CheckBox) inicio.findViewById(R.id.cB_Escmesa)).setChecked(true);
        ((CheckBox) inicio.findViewById(R.id.cB_Descmesa)).setChecked(true);
        Activity1 a = Juego.pulsa(inicio, R.id.bJugar).get();
        // short hands, with nothing dealt after the first cards and the score kept from reaching
        // the target, until a later deal gives the table
        for (int i = 0; i < 400 && (i == 0 || !a.pescmesa); i++) {
            a.ncartas = 40;
            a.npartidas = 0;
            Juego.juegaMano(a);
            Juego.acepta(a);
        }
        // The loop plays at least one hand, so the table checked here comes from a later deal. It
        // stops at the first deal that sets pescmesa, and 400 passes bound it.
        assertTrue(a.pescmesa);
        boolean ordpri = a.ordpri;
        Juego.avanza((long) (1.5 * a.vel));
        assertEquals(0, a.ncmes);
        // The table goes to the side that does not move first, and that side's escoba mark points
        // at pile position 0.
        assertEquals(4, ordpri ? a.nj : a.no);
        assertEquals(0, ordpri ? a.jugesc[0] : a.ordesc[0]);
        Juego.avanza(a.vel * 2L);
        // the computer leads when it dealt; otherwise the player is to move
        assertEquals(ordpri ? 2 : 3, a.nco);
        if (!ordpri) assertTrue(Juego.turno(a));
    }

    @Test
    @Config(qualifiers = "it")
    public void scopaEnItaliano() {
        inicio1 inicio = Juego.inicio();
        // Under the it qualifier the launcher starts with a target of 11 and setenta ticked.
        assertEquals("11", ((EditText) inicio.findViewById(R.id.eT_Pungana)).getText().toString());
        assertTrue(((CheckBox) inicio.findViewById(R.id.cB_Setenta)).isChecked());
        // with no target written, the game keeps the one it already holds
        ((EditText) inicio.findViewById(R.id.eT_Pungana)).setText("");
        Activity1 a = Juego.pulsa(inicio, R.id.bJugar).get();
        // An empty field writes nothing under PPungana, and pungana keeps its 11.
        assertFalse(Juego.prefs().contains("PPungana"));
        assertTrue(a.scopa);
        assertEquals(11, a.pungana);
        assertTrue(a.setenta);
        Juego.reparte(a, new int[][]{{5, 1}, {4, 2}, {9, 2}}, new int[][]{{3, 3}, {4, 3}, {6, 3}},
                new int[][]{{5, 2}, {2, 4}, {3, 4}, {10, 4}});
        // 2 + 3 make 5, but a 5 lies on the table: it must be taken alone
        a.Icartasm[1].performClick();
        a.Icartasm[2].performClick();
        // The played 5 can match the 2 and 3 together, but a 5 lies on the table, so the play is
        // refused with the mismovalor toast and the hand keeps its three cards.
        a.Icartasj[0].performClick();
        assertEquals(a.getString(R.string.mismovalor), ShadowToast.getTextOfLatestToast());
        assertEquals(3, a.ncj);
        // The refused play kept the selection, so clicking the 2 and 3 again unselects them. Only
        // the 5 is then taken: two cards go to the pile and three stay on the table.
        a.Icartasm[1].performClick();
        a.Icartasm[2].performClick();
        a.Icartasm[0].performClick();
        a.Icartasj[0].performClick();
        assertEquals(2, a.nj);
        assertEquals(3, a.ncmes);
        a.onPause();
        // onPause writes this game's records under keys with the ScSetRecords_ prefix, not the
        // plain Records_ ones.
        assertTrue(Juego.prefs().contains("ScSetRecords_Npartidas"));
    }
}
