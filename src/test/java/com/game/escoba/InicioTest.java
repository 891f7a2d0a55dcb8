/*
 * Presses the launcher's play button with edited rules, then builds the game screen from the
 * intent it sent. It checks that the rules reached the game, that the deal is right and that the
 * first move happens. A second case shows that a target too long to parse leaves the saved key
 * unwritten.
 */
package com.game.escoba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/** Job 1: the launcher starts the game with its rules, and the game deals. */
@RunWith(RobolectricTestRunner.class)
public class InicioTest {

    @Test
    public void elLanzadorEmpiezaLaPartidaConSusReglas() {
        inicio1 inicio = Juego.inicio();
        assertEquals("21", ((EditText) inicio.findViewById(R.id.eT_Pungana)).getText().toString());
        ((EditText) inicio.findViewById(R.id.eT_Pungana)).setText("11");
        ((CheckBox) inicio.findViewById(R.id.cB_Setenta)).setChecked(true);
        inicio.findViewById(R.id.bJugar).performClick();
        Intent intent = shadowOf(inicio).getNextStartedActivity();
        assertEquals(Activity1.class.getName(), intent.getComponent().getClassName());
        assertFalse(intent.getBooleanExtra("Cargar", true));
        assertFalse(intent.getBooleanExtra("Demo", true));
        // Robolectric's default display in pixels, as empieza reads it.
        assertEquals(470, intent.getIntExtra("Height", 0));
        assertEquals(320, intent.getIntExtra("Width", 0));
        assertTrue(intent.getIntExtra("StatusBar", 0) > 0);

        Activity1 a = Robolectric.buildActivity(Activity1.class, intent).setup().get();
        assertEquals(11, a.pungana);
        assertTrue(a.setenta);
        assertEquals(11, Juego.prefs().getInt("PPungana", 0));
        // 3 cards each and 4 on the table, from a deck of 40 different cards
        assertEquals(3, a.ncj);
        assertEquals(3, a.nco);
        assertEquals(4, a.ncmes);
        // Ten cards have left the deck: 3 + 3 + 4.
        assertEquals(10, a.ncartas);
        Set<Integer> baraja = new HashSet<>();
        // valor*10+palo is unique because palo stays below 10: 7 de oros gives 71 and rey de
        // bastos gives 104. So 40 distinct keys mean no card repeats.
        for (Activity1.tcarta c : a.carta) baraja.add(c.valor * 10 + c.palo);
        assertEquals(40, baraja.size());
        // the computer moves first when it starts
        boolean ordpri = a.ordpri;
        Juego.avanza(a.vel * 3L);
        // If the computer leads, it has played one card by now, leaving it 2.
        assertEquals(ordpri ? 2 : 3, a.nco);
        assertEquals(40, Juego.cartasEnJuego(a));
    }

    @Test
    public void unObjetivoDemasiadoLargoNoCambiaElDeLaPartida() {
        inicio1 inicio = Juego.inicio();
        ((EditText) inicio.findViewById(R.id.eT_Pungana)).setText("99999999999");
        Activity1 a = Juego.pulsa(inicio, R.id.bJugar).get();
        assertFalse(Juego.prefs().contains("PPungana"));
        assertEquals(21, a.pungana);
    }
}
