/*
 * Each test reaches the game's menu entries through onContextItemSelected and fixes the deal with
 * Juego.reparte wherever card values matter. Whole game states are compared through a text
 * fingerprint. Pausing and closing are checked by cutting in while a card moves and then reopening
 * from the launcher.
 */
package com.game.escoba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Jobs 6 to 10: the game menu, saving and loading, pausing, the last play, the hint, the demo. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Passes a bare menu item with that id, so the entry's action runs without the menu being
     * shown.
     */
    static void menu(Activity1 a, int item) {
        a.onContextItemSelected(new RoboMenuItem(item));
    }

    /**
     * Two games give the same text only when hands, table, both piles, nej, neo, ncartas and every
     * game's score all agree.
     */
    static String estado(Activity1 a) {
        StringBuilder s = new StringBuilder();
        s.append(Arranque.cartas(a.cartasj, a.ncj)).append('|').append(Arranque.cartas(a.cartaso, a.nco)).append('|')
                .append(Arranque.cartas(a.cartasm, a.ncmes)).append('|').append(Arranque.cartas(a.jugcar, a.nj)).append('|')
                .append(Arranque.cartas(a.ordcar, a.no)).append('|').append(a.nej).append(a.neo).append(a.ncartas)
                .append('|').append(a.npartidas);
        for (int i = 0; i < a.npartidas; i++) s.append(' ').append(a.puntuacionjug[i]).append('-').append(a.puntuacionord[i]);
        return s.toString();
    }

    /**
     * With reparteEjemplo, table card 0 is the sota de copas and hand card 0 is the 7 de oros, so
     * 8 + 7 = 15 takes it. The wait then lets the computer answer.
     */
    static Activity1 primeraJugada(Activity1 a) {
        Juego.reparteEjemplo(a);
        a.Icartasm[0].performClick();
        a.Icartasj[0].performClick();
        Juego.espera(a);
        return a;
    }

    @Test
    public void elMenuSeAbreYCadaEntradaLlegaASuAccion() {
        Activity1 a = Juego.nueva();
        Juego.espera(a);
        a.findViewById(R.id.imenu).performClick();
        // omenu is set when the menu is built and cleared between tries, so the button, the long
        // press and the menu key are each checked on their own.
        assertNotNull(a.omenu);
        assertTrue(a.omenu.findItem(R.id.recomienda).isVisible());
        assertFalse(a.omenu.findItem(R.id.cancelar).isVisible());
        a.omenu = null;
        a.findViewById(R.id.LayoutP).performLongClick();
        assertNotNull(a.omenu);
        a.omenu = null;
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertNotNull(a.omenu);

        menu(a, R.id.grabar);
        assertEquals(a.ncartas, Juego.prefs().getInt("ncartas", 0));
        menu(a, R.id.opciones);
        assertEquals(100, shadowOf(a).getNextStartedActivityForResult().requestCode);
        menu(a, R.id.ayuda);
        assertEquals(Ayuda.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
        menu(a, R.id.salir);
        AlertDialog salir = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.grabar), shadowOf(salir).getMessage().toString());
        salir.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Juego.avanza(10);
        assertFalse(a.isFinishing());
        menu(a, R.id.demo);
        assertTrue(a.demostracion);

        // on the computer's turn the menu does not open
        Activity1 b = primeraJugada(Juego.nueva());
        // After primeraJugada it is the player's turn; playing the first hand card passes the turn
        // to the computer.
        b.Icartasj[0].performClick();
        b.omenu = null;
        b.findViewById(R.id.imenu).performClick();
        assertEquals(null, b.omenu);
        assertEquals(b.getString(R.string.esperaturno), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void grabarCargarYSalirGrabando() {
        Activity1 a = Juego.nueva();
        menu(a, R.id.cargar);
        // A fresh test has no saved game, so load only shows the nocarga toast.
        assertEquals(a.getString(R.string.nocarga), ShadowToast.getTextOfLatestToast());
        primeraJugada(a);
        menu(a, R.id.grabar);
        String grabado = estado(a);
        Juego.jugada(a);
        Juego.espera(a);
        assertNotEquals(grabado, estado(a));
        menu(a, R.id.cargar);
        // Loading puts back exactly the state saved one full exchange earlier.
        assertEquals(grabado, estado(a));
        Juego.jugada(a);
        Juego.espera(a);
        String salida = estado(a);
        // back: yes saves and leaves; the launcher's load brings the same game back
        a.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Juego.avanza(10);
        assertTrue(a.isFinishing());
        Activity1 b = Juego.pulsa(Juego.inicio(), R.id.bCargar).get();
        assertEquals(salida, estado(b));
        Juego.juegaMano(b);
        assertEquals(40, b.nj + b.no);
    }

    /**
     * The game screen closed in the middle of a move comes back from the launcher's next start.
     * (onResume drops the cards' animations with setAnimation(null), which a device never draws
     * again; Robolectric's animation runner would still end them, so moving cards are not paused
     * in place here.)
     */
    static ActivityController<Activity1> cierraYVuelve(ActivityController<Activity1> c) {
        // The old screen is torn down fully before the launcher starts a new one, and the
        // assertions expect that new one to continue the interrupted game.
        c.pause().stop().destroy();
        c = Juego.pulsa(Juego.inicio(), R.id.bJugar);
        Juego.espera(c.get());
        return c;
    }

    @Test
    public void unaPausaEnCualquierMomentoSigueLaPartida() {
        // animation frames follow the clock, so a moving card can be caught
        ShadowChoreographer.setPaused(true);
        Juego.prefs().edit().putInt("animacion", 2).commit();
        ActivityController<Activity1> c = Juego.pulsa(Juego.inicio(), R.id.bJugar);
        // Deals again until the computer leads, clearing each discarded screen's queued move so it
        // cannot play on.
        while (!c.get().ordpri) {
            c.get().HandlerOrd.removeCallbacksAndMessages(null);
            c = Juego.pulsa(Juego.inicio(), R.id.bJugar);
        }
        Activity1 a = c.get();
        // The computer leads, so two rounds of waiting and then playing, plus one more wait, leave
        // the player one card and the computer none.
        for (int n = 0; n < 2; n++) {
            Juego.espera(a);
            Juego.jugada(a);
        }
        Juego.espera(a);
        // the player's last card of the round still moving, the computer's hand empty: the
        // move ends, three more cards are dealt and the computer leads again
        Juego.jugada(a);
        assertEquals(2, a.pfinanimacion);
        assertEquals(0, a.ncj + a.nco);
        c = cierraYVuelve(c);
        a = c.get();
        assertEquals(3, a.ncj);
        // Each side has three new cards, and the computer has already led one.
        assertEquals(2, a.nco);
        // the computer about to play
        Juego.jugada(a);
        // Waits up to 400 steps of 10 ms for the player's card to stop moving; the game is then
        // paused before the computer's reply.
        for (int i = 0; i < 400 && a.pfinanimacion != 0; i++) Juego.avanza(10);
        assertTrue(a.pausado);
        // Pausing and then resuming must let the computer play on, leaving 2 and 1.
        c.pause().resume();
        Juego.espera(a);
        assertEquals(2, a.ncj);
        assertEquals(1, a.nco);
        // the computer's card still moving
        Juego.jugada(a);
        for (int i = 0; i < 400 && a.pfinanimacion != 1; i++) Juego.avanza(10);
        assertEquals(1, a.pfinanimacion);
        a = cierraYVuelve(c).get();
        // After reopening, both the player's card and the computer's moving card count as played.
        assertEquals(1, a.ncj);
        assertEquals(0, a.nco);
        Juego.juegaMano(a);
        assertEquals(40, a.nj + a.no);
    }

    @Test
    public void ultimaBaza() {
        Activity1 a = primeraJugada(Juego.nueva());
        String antes = estado(a);
        menu(a, R.id.vultbaza);
        assertTrue(a.pausado2);
        // the table is shown as it was before the computer's play
        int vistas = 0;
        for (View v : a.Icartasm) if (v.getVisibility() == View.VISIBLE) vistas++;
        // uncmes holds the table size from before the computer's last play, and that many table
        // views show while pausado2 holds.
        assertEquals(a.uncmes, vistas);
        Juego.espera(a);
        assertFalse(a.pausado2);
        assertEquals(antes, estado(a));
        vistas = 0;
        for (View v : a.Icartasm) if (v.getVisibility() == View.VISIBLE) vistas++;
        assertEquals(a.ncmes, vistas);

        // the computer's 2 takes rey and 3 (2 + 10 + 3 = 15) and leaves the 7 de oros: a plain capture
        List<ShadowMediaPlayer> sonidos = new ArrayList<>();
        // A media info provider lets each MediaPlayer be created under Robolectric, and the
        // listener records the sound resource each one loads.
        ShadowMediaPlayer.setMediaInfoProvider(d -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((m, s) -> sonidos.add(s));
        // The player holds 3, 4 and 6 de copas, the computer 2, 1 and 9 de espadas, and the table
        // 7 de oros and rey de bastos. The player's 3 goes down with nothing selected.
        Juego.reparte(a, new int[][]{{3, 2}, {4, 2}, {6, 2}}, new int[][]{{2, 3}, {1, 3}, {9, 3}},
                new int[][]{{7, 1}, {10, 4}});
        a.Icartasj[0].performClick();
        Juego.espera(a);
        assertEquals(1, a.ncmes);
        sonidos.clear();
        menu(a, R.id.vultbaza);
        Juego.espera(a);
        List<Integer> ids = new ArrayList<>();
        for (ShadowMediaPlayer s : sonidos) ids.add(s.getSourceResId());
        assertTrue(ids.contains(R.raw.baza));
        assertFalse(ids.contains(R.raw.sietev));
    }

    @Test
    public void recomendacion() {
        Activity1 a = Juego.nueva();
        Juego.reparte(a, new int[][]{{4, 2}, {7, 1}, {2, 2}}, new int[][]{{3, 3}, {4, 3}, {6, 3}},
                new int[][]{{1, 4}, {8, 2}, {9, 4}, {10, 4}});
        menu(a, R.id.recomienda);
        // the 7 de oros with the sota: 7 + 8 = 15
        assertEquals(1, a.tirada.caro);
        assertTrue(a.select[1]);
        assertFalse(a.select[0] || a.select[2] || a.select[3]);
        assertNotNull(a.Icartasj[1].getBackground());
        a.Icartasj[1].performClick();
        menu(a, R.id.recomienda);
        assertEquals(a.getString(R.string.noturno), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void demostracionHastaElFinal() {
        Activity1 a = Juego.pulsa(Juego.inicio(), R.id.bDemo).get();
        assertTrue(a.demostracion);
        // Allows up to 20000 steps of 100 ms of game time for the demo to play to its end and
        // close.
        for (int i = 0; i < 20000 && !a.isFinishing(); i++) Juego.avanza(100);
        assertTrue(a.isFinishing());
        assertTrue(a.npartidas > 0);
        assertEquals(0, Juego.prefs().getInt("Records_Npartidas", 0));
        assertEquals(0, Juego.prefs().getInt("Records_Nmanos", 0));
    }
}
