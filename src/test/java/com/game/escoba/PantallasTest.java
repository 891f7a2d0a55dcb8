/*
 * Opens the options, colours and help screens for a result, changes their widgets, and checks what
 * pausing them writes to "Escoba". It then checks what the game shows once rebuilt from its own
 * restart intent. Results are fed back by hand with receiveResult.
 */
package com.game.escoba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11 to 14: the options, colours and help screens, and the game drawn with the settings. */
@RunWith(RobolectricTestRunner.class)
public class PantallasTest {

    /**
     * Chooses a menu entry and returns the activity it started for a result, together with its
     * request code.
     */
    static ShadowActivity.IntentForResult pide(Activity1 a, int item) {
        MenuTest.menu(a, item);
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /**
     * The dialog's view holds a NumberPicker as its first child. Its value is set, OK is pressed
     * and the looper runs so the choice lands.
     */
    static void elige(AlertDialog d, int valor) {
        ((NumberPicker) ((ViewGroup) shadowOf(d).getView()).getChildAt(0)).setValue(valor);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Juego.avanza(10);
    }

    @Test
    public void opcionesIdaYVueltaYPartidaReiniciada() {
        Activity1 a = Juego.nueva();
        ShadowActivity.IntentForResult op = pide(a, R.id.opciones);
        ActivityController<opciones1> c = Robolectric.buildActivity(opciones1.class, op.intent).setup();
        opciones1 o = c.get();
        // The defaults on a first visit are 1500 ms and the first radio of group 1.
        assertEquals("1500 ms", ((TextView) o.findViewById(R.id.textVel)).getText().toString());
        assertEquals(R.id.radio0, ((RadioGroup) o.findViewById(R.id.radioGroup1)).getCheckedRadioButtonId());
        o.findViewById(R.id.textVel).performClick();
        elige(ShadowAlertDialog.getLatestAlertDialog(), 800);
        assertEquals("800 ms", ((TextView) o.findViewById(R.id.textVel)).getText().toString());
        o.findViewById(R.id.radio2).performClick();
        elige(ShadowAlertDialog.getLatestAlertDialog(), 80);
        // radio2 opens a picker of its own, and the chosen 80 ends up in the button text as "80
        // %".
        assertTrue(((TextView) o.findViewById(R.id.radio2)).getText().toString().endsWith("80 %"));
        o.findViewById(R.id.radio32).performClick();
        // radio32 disables the big numbers box, which is then saved as false.
        assertFalse(o.findViewById(R.id.cB_Numgrandes).isEnabled());
        o.findViewById(R.id.radio40).performClick();
        o.findViewById(R.id.radio21).performClick();
        o.findViewById(R.id.radio50).performClick();
        o.findViewById(R.id.cB_Sonido).performClick();
        ((EditText) o.findViewById(R.id.eT_n1)).setText("Un nombre demasiado largo");
        // Pausing is what writes the settings.
        c.pause();
        SharedPreferences p = Juego.prefs();
        assertEquals(800, p.getInt("vel", 0));
        // The card size is stored as a string; the other settings are stored as ints and booleans.
        assertEquals("80", p.getString("TCarta", ""));
        assertEquals("LD", p.getString("CartasHD", ""));
        assertEquals(0, p.getInt("mosncartas", -1));
        assertEquals(1, p.getInt("modoint", -1));
        assertEquals(0, p.getInt("animacion", -1));
        assertFalse(p.getBoolean("sonido", true));
        assertFalse(p.getBoolean("numgrandes", true));
        // The name is cut to its first 14 characters.
        assertEquals("Un nombre dema", p.getString("opcnombre0", ""));
        // the next visit shows them
        opciones1 o2 = Robolectric.buildActivity(opciones1.class).setup().get();
        assertEquals(R.id.radio32, ((RadioGroup) o2.findViewById(R.id.radioGroup3)).getCheckedRadioButtonId());
        assertEquals(R.id.radio2, ((RadioGroup) o2.findViewById(R.id.radioGroup1)).getCheckedRadioButtonId());
        assertEquals("Un nombre dema", ((EditText) o2.findViewById(R.id.eT_n1)).getText().toString());
        // back in the game, a new game with them
        shadowOf(a).receiveResult(op.intent, Activity.RESULT_CANCELED, null);
        // Even a cancelled result makes the game close and start itself again, picking up the new
        // settings.
        assertTrue(a.isFinishing());
        // The restart intent sent by the finishing game is what builds the new game screen.
        Activity1 b = Robolectric.buildActivity(Activity1.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals(800, b.vel);
        assertEquals(0, b.animacion);
        assertFalse(b.sonido);
        assertFalse(b.cartashd);
        assertEquals("Un nombre dema", b.Tjug[b.hjug].getText().toString());
        assertEquals(View.VISIBLE, b.findViewById(R.id.TV_NCartas).getVisibility());
        // The counter shows the undealt deck: 40 minus the 10 dealt first.
        assertEquals("30", ((TextView) b.findViewById(R.id.TV_NCartas)).getText().toString());
    }

    @Test
    public void consentimiento() {
        ActivityController<opciones1> c = Robolectric.buildActivity(opciones1.class).setup();
        opciones1 o = c.get();
        assertTrue(o.findViewById(R.id.textGDPR).isEnabled());
        o.findViewById(R.id.textGDPR).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The consent list has two choices; the second is stored as cStatus 1 when the screen
        // pauses.
        assertEquals(2, d.getListView().getCount());
        shadowOf(d).clickOnItem(1);
        c.pause();
        assertEquals(1, Juego.prefs().getInt("cStatus", -1));
    }

    @Test
    public void cartasHDyLDYContador() {
        Juego.prefs().edit().putString("CartasHD", "HD").putInt("mosncartas", 2).commit();
        Activity1 a = Juego.nueva();
        assertTrue(a.cartashd);
        // HD cards use oalto 351 and keep a 229 : 351 shape, so an altoc of 351 gives an anchoc
        // near 229. LD uses 110 and 80.
        assertEquals(351.0, a.oalto, 0);
        Bitmap carta = a.numeros(a.cartasj[0]);
        // numeros draws a card bitmap at the scaled size.
        assertEquals(a.anchoc, carta.getWidth());
        assertEquals(a.altoc, carta.getHeight());
        assertEquals((int) (a.altoc / 351.0 * 229), a.anchoc, 1);
        // mosncartas 2 hides the counter for the whole game.
        assertEquals(View.GONE, a.findViewById(R.id.TV_NCartas).getVisibility());

        Juego.prefs().edit().putString("CartasHD", "LD").putInt("mosncartas", 1).commit();
        a = Juego.nueva();
        assertFalse(a.cartashd);
        assertEquals(110.0, a.oalto, 0);
        assertEquals(a.anchoc, a.numeros(a.cartasj[0]).getWidth());
        assertEquals((int) (a.altoc / 110.0 * 80), a.anchoc, 1);
        // only on the last deal
        assertEquals(View.GONE, a.findViewById(R.id.TV_NCartas).getVisibility());
        // Plays on until the deck is empty, which is when mosncartas 1 shows the counter with the
        // ult text.
        while (a.ncartas < 40) {
            Juego.espera(a);
            Juego.jugada(a);
        }
        assertEquals(View.VISIBLE, a.findViewById(R.id.TV_NCartas).getVisibility());
        assertEquals(a.getString(R.string.ult), ((TextView) a.findViewById(R.id.TV_NCartas)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void coloresDesdeLasOpciones() {
        ActivityController<opciones1> c = Robolectric.buildActivity(opciones1.class).setup();
        opciones1 o = c.get();
        o.findViewById(R.id.imagecarta).performClick();
        ShadowActivity.IntentForResult col = shadowOf(o).getNextStartedActivityForResult();
        // The card preview opens the colours screen with request code 900.
        assertEquals(900, col.requestCode);
        ActivityController<colores1> cc = Robolectric.buildActivity(colores1.class, col.intent).setup();
        colores1 k = cc.get();
        ((RadioGroup) k.findViewById(R.id.radioGroupTapete)).getChildAt(2).performClick();
        ((RadioGroup) k.findViewById(R.id.radioGroupDorso)).getChildAt(1).performClick();
        k.findViewById(R.id.cB_Nofiligrana).performClick();
        k.onBackPressed();
        cc.pause();
        shadowOf(o).receiveResult(col.intent, Activity.RESULT_CANCELED, null);
        // The table colour expected for child 2, and below it the back colour expected at the card
        // centre, both compared as ARGB ints.
        int azul = Color.rgb(35, 67, 118);
        ImageView vista = o.findViewById(R.id.imagecarta);
        assertEquals(azul, ((ColorDrawable) vista.getBackground()).getColor());
        Bitmap dorso = ((BitmapDrawable) vista.getDrawable()).getBitmap();
        assertEquals(0xFFC62828, dorso.getPixel(dorso.getWidth() / 2, dorso.getHeight() / 2));
        // the next game screen is painted with them
        Activity1 a = Juego.nueva();
        assertEquals(azul, ((ColorDrawable) a.findViewById(R.id.LayoutP).getBackground()).getColor());
        // The game's back bitmap rback carries the same colour at its centre.
        assertEquals(0xFFC62828, a.rback.getPixel(a.anchoc / 2, a.altoc / 2));
    }

    @Test
    public void ayudaDesdeElMenu() {
        Activity1 a = Juego.nueva();
        Juego.espera(a);
        ShadowActivity.IntentForResult ay = pide(a, R.id.ayuda);
        assertEquals(101, ay.requestCode);
        Ayuda h = Robolectric.buildActivity(Ayuda.class, ay.intent).setup().get();
        // Walks the content frame, its root layout and that layout's first child, whose own first
        // child is the help text.
        View texto = ((ViewGroup) ((ViewGroup) h.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertTrue(((ViewGroup) texto).getChildAt(0) instanceof TextView);
        assertTrue(((TextView) ((ViewGroup) texto).getChildAt(0)).getText().toString().startsWith("La escoba"));
        // back: no answer, nothing shown
        shadowOf(a).receiveResult(ay.intent, Activity.RESULT_CANCELED, null);
        // A cancelled help screen shows no toast.
        assertNull(ShadowToast.getLatestToast());
        // the demo button answers demo, and the game says so
        h.findViewById(R.id.bDemo).performClick();
        assertTrue(h.isFinishing());
        Intent respuesta = shadowOf(h).getResultIntent();
        shadowOf(a).receiveResult(ay.intent, shadowOf(h).getResultCode(), respuesta);
        // The game answers a demo result with the nodemo toast.
        assertEquals(a.getString(R.string.nodemo), ShadowToast.getTextOfLatestToast());
    }
}
