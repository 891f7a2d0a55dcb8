/*
 * Builds both activities the way the app would, handing the intent the launcher recorded to the
 * game screen. It then advances the main looper so queued moves run before the window is rendered
 * into a bitmap. The printed card lists come from the game's own fields, named through two lookup
 * tables indexed by valor and palo.
 */
package com.game.escoba;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command (mvn -q test -Dtest=Arranque): starts the launcher under
 * Robolectric, presses play, lets the computer's first move run, writes target/arranque.png and
 * prints the cards in play. Left out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {
    /**
     * Index 0 is left empty so that valor 1 to 10 and palo 1 to 4 index these tables directly.
     */
    static final String[] VALORES = {"", "as", "dos", "tres", "cuatro", "cinco", "seis", "siete", "sota", "caballo", "rey"};
    static final String[] PALOS = {"", "oros", "copas", "espadas", "bastos"};

    @Test
    public void arranca() throws Exception {
        inicio1 inicio = Robolectric.buildActivity(inicio1.class).setup().get();
        inicio.findViewById(R.id.bJugar).performClick();
        Intent intent = shadowOf(inicio).getNextStartedActivity();
        Activity1 juego = Robolectric.buildActivity(Activity1.class, intent).setup().get();
        // This allows three times vel of simulated time, the same wait InicioTest gives the
        // computer for its first move when it leads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(juego.vel * 3L));
        View raiz = juego.getWindow().getDecorView();
        Bitmap foto = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(foto));
        // The path is relative, so the file lands in the target folder under the working
        // directory.
        try (FileOutputStream salida = new FileOutputStream("target/arranque.png")) {
            foto.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        System.out.println("Empieza: " + (juego.ordpri ? "el ordenador" : "el jugador"));
        System.out.println("Mano del ordenador: " + juego.nco + " cartas boca abajo");
        System.out.println("Mesa: " + cartas(juego.cartasm, juego.ncmes));
        System.out.println("Tu mano: " + cartas(juego.cartasj, juego.ncj));
        System.out.println("Captura del ordenador: " + cartas(juego.ordcar, juego.no));
        System.out.println("Captura: target/arranque.png");
    }

    /**
     * Joins the first n cards as "valor de palo". A card with valor 7 and palo 1 reads "siete de
     * oros", and an n of 0 gives an empty string.
     */
    static String cartas(Activity1.tcarta[] c, int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++)
            s.append(i > 0 ? ", " : "").append(VALORES[c[i].valor]).append(" de ").append(PALOS[c[i].palo]);
        return s.toString();
    }
}
