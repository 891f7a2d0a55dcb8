package com.game.escoba;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;

public class Activity1 extends recordutils implements MediaPlayer.OnPreparedListener {

    // declaraciones

    int fsumord;                                                     // suma de puntos de las cartas del ordenador al fin de la mano
    int fsumjug;                                                     // suma de puntos de las cartas del jugador al fin de la mano
    boolean finmano;                                               // indicador si se ha acabado la mano o no
    String GanaOp;                                                  // Mensaje Gana oponente
    String Empate;                                                  // Mensaje Empate
    String msg;                                                              // mensaje alert dialog
    tcarta[] cartasm;                                                      // cartas en la mesa
    tcarta[] ucartasm;                                                  // Ultimas cartas de la mesa
    int uncmes;                  // numero de ultimas cartas de la mesa
    Handler HandlerOrd;                                       // timer para jugar el ordenador
    int sumjug;                                                     // suma de puntos de las cartas del jugador de la mano
    int sumord;                                                     // suma de puntos de las cartas del ordenador de la mano
    int voro;                               // Puntuacion de cada carta de oros, ademas de la puntuacion normal
    int v7velo;                         // Puntuacion del 7 velo, ademas de la puntuacion normal
    int vcarta;                                  // Puntuacion de todas las cartas
    int v7;                  // Puntuacion del 7, ademas de la puntuacion normal
    int[] psetenta;  // Puntuacion de cada valor para la setenta
    tcarcom[] carcom = new tcarcom[200];                // cartas disponibles despues de jugar una determinada carta
    tcombinaciones[] combinaciones = new tcombinaciones[200];
    tcarta[] carta;                      // Baraja de cartas
    tcarta[] jugcar;                     // cartas ganadas por el jugador
    tcarta[] ordcar;                     // cartas ganadas por el ordenador
    tcarta[] cartasj;                    // cartas en la mano del jugador
    tcarta[] cartaso;                    // cartas en la mano del ordenador
    tcarta[] carta2;                     // copia de las cartas de la mesa
    ImageView[] Icartasm;
    boolean[] select;
    int[] puntuacionord;
    int[] puntuacionjug;
    int npartidas;                             // numero de manos jugadas
    int ncom;                                 // Numero de combinaciones guardadas
    int cpad;                                // padding de las cartas
    int anchoc;                            // ancho de las cartas escaladas
    int altoc;                              // alto de las cartas escaladas
    int vel;                  // velocidad animacion
    int ncartas;                                  // cartas repartidas de la baraja
    int ncmes;
    int ncj;
    int nco;
    int nj;
    int no;
    int unc;
    String msgonline;
    boolean pausado;
    int animacion;
    boolean oland;
    boolean ordult;
    boolean cartashd;
    int hjug;
    int ojug;
    boolean pescmesa;
    int nec;                             // suma buscada
    boolean ordpri;  // empieza el ordenador
    boolean mospun;
    boolean mospar;
    boolean demostracion;
    int pfinanimacion;
    boolean cont;
    AlertDialog alertDialog;

    public class tcarta {
        int valor;                                 // Valor de la carta, usado para el nombre de la imagen
        int palo;                            // Palo de la carta

        public tcarta(int vl, int plo) {
            super();
            valor = vl;
            palo = plo;
        }

        public String getbitmapname() {

            String m;
            // Any palo other than 1, 2 or 3 falls through to "bas".
            if (palo == 1) m = "oro";
            else if (palo == 2) m = "cop";
            else if (palo == 3) m = "esp";
            else m = "bas";
            int i;
            i = valor;
            // Values above 7 skip two numbers in the image names, so 8, 9 and 10 map to images 10,
            // 11 and 12; for example valor 8 of palo 3 gives "esp10", or "esp10hd" with cartashd.
            if (i > 7) i += 2;
            if (cartashd) return (m + Integer.toString(i) + "hd");
            else return (m + Integer.toString(i));
        }
    }

    public class tcombinaciones {
        int caro;
        int n1;
        int n2;
        int n3;
        int n4;
        int n5;
        int n6;
        int n7;
        int n8;

        public tcombinaciones(int carn, int valor1, int valor2, int valor3, int valor4, int valor5, int valor6,
                              int valor7, int valor8) {
            super();
            caro = carn;
            n1 = valor1;
            n2 = valor2;
            n3 = valor3;
            n4 = valor4;
            n5 = valor5;
            n6 = valor6;
            n7 = valor7;
            n8 = valor8;
        }
    }

    public String ganmano(boolean on) {
        String mens = "";
        // Taken before any counter below changes. Scores go to the leaderboards only while all
        // three pending counters are zero; otherwise the matching pending counter grows instead.
        int pres = pnman + pmanper + pmangan;

        pausado = true;    // para que no juegue el ordenador
        if (!demostracion) {
            if (online) {
                if (isSignedIn() && sumord == 0)
                    Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate
                            (getString(R.string.achievement_dejar_oponente_online_a_0_en_una_mano));
            } else {
                nman++;
                if (isSignedIn() && initcpu >= minrec && pres == 0)
                    Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                            .submitScore(getString(R.string.leaderboard_manos_jugadas_cpu), nman);
                else
                    pnman++;
                if (isSignedIn() && sumord == 0)
                    Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate
                            (getString(R.string.achievement_dejar_cpu_a_0_en_una_mano));
            }
        }

        if (sumord == sumjug) {
            mens = Empate + " " + getString(R.string.enestamano) + " " + sumord;
        }
        if (sumord > sumjug) {
            mens = GanaOp + " " + getString(R.string.lamano) + ": " + sumord + " - " + sumjug;
            if (!demostracion)
                if (!online) {
                    manper++;
                    if (isSignedIn() && initcpu >= minrec && pres == 0) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_manos_perdidas_cpu), manper);
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_manos_ganadas_cpu), mangan);
                    } else pmanper++;
                }
        }
        if (sumord < sumjug) {
            mens = getString(R.string.ganasmano) + ": " + sumjug + " - " + sumord;
            if (!demostracion)
                if (!online) {
                    mangan++;
                    if (isSignedIn()) {
                        Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .unlockImmediate(getString(R.string.achievement_ganar_mano_cpu));
                        if (sumjug - sumord >= 5)
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .unlockImmediate(getString(R.string.achievement_ganar_mano_cpu_5_o_ms_puntos));
                        if (sumjug - sumord >= 10)
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .unlockImmediate(getString(R.string.achievement_ganar_mano_cpu_10_o_ms));
                    }
                    if (isSignedIn() && initcpu >= minrec && pres == 0) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_manos_perdidas_cpu), manper);
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_manos_ganadas_cpu), mangan);
                    } else pmangan++;
                }
        }

        if (online && !on || demostracion)
            Toast.makeText(getApplicationContext(), mens, Toast.LENGTH_SHORT).show();

        if (!online) {
            // Equal points count as a better hand when the opponent scored less.
            if (sumjug > mejmanjug || (sumjug == mejmanjug && sumord < mejmanord))
                if (!demostracion) {
                    mejmanjug = sumjug;
                    mejmanord = sumord;
                }                      // mejor mano ganada por el jugador
            if (sumord > permanord || (sumord == permanord && sumjug < permanjug))
                if (!demostracion) {  // peor mano, cedida al ordenador
                    permanord = sumord;
                    permanjug = sumjug;
                }

            if (sumjug > pmejmanjug || (sumjug == pmejmanjug && sumord < pmejmanord))
                if (!demostracion) {  // mejor mano ganada por el jugador
                    // Submits only while the pending best hand still holds 0 and 50; in that case
                    // the pending record itself is left unchanged.
                    if (isSignedIn() && initcpu >= minrec && pmejmanjug == 0 && pmejmanord == 50)
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_mejor_mano_cpu), sumjug - sumord + sumjug * 100);
                    else {
                        pmejmanjug = sumjug;
                        pmejmanord = sumord;
                    }
                }
            if (sumord > ppermanord || (sumord == ppermanord && sumjug < ppermanjug))
                if (!demostracion) {// peor mano, cedida al ordenador
                    if (isSignedIn() && initcpu >= minrec && ppermanjug == 50 && ppermanord == 0)
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_peor_mano_cpu), sumord - sumjug + sumord * 100);
                    else {
                        ppermanjug = sumjug;
                        ppermanord = sumord;
                    }
                }
        }
        if (!demostracion) guardrecords();

        return mens;
    }

    public void siguientemano(boolean on) {

        ordpri = !ordpri; // se alterna quien empieza
        if (!on && online) nuevo3(true, on);
        else
            nuevo3(!online, on);
        initcarpun();

        // When the computer starts, the player is paused and the computer moves after half the
        // animation time.
        if (ordpri && !pescmesa) {
            pausado = true;
            selactjug(ojug, -1);  // Señalizacion movimiento ordenador
            HandlerOrd.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delayed move is dropped if the player has been given the turn in the
                    // meantime, or in online play.
                    if (pausado && !online)
                        ordenador(vel);
                }
            }, vel / 2);
        } else {
            pausado = false;
            selactjug(hjug, -1);
            if (demostracion) JugDemo(vel * 2);
        }
    }

    public void animfin(boolean on, boolean verant) {  // lleva las ultimas cartas de la mesa al monton de quien se llevo la ultima baza
        int i;
        // uncmes must be above zero, since Atraslacion[0] carries the listener.
        if (animacion != 0 && !online && uncmes > 0) {
            if (verant) pfinanimacion = 13;
            else pfinanimacion = 3;
            TranslateAnimation[] Atraslacion = new TranslateAnimation[uncmes];
            double p;
            if (oland) p = 2.0;
            else p = 0.5;
            if (cartashd) p = p * 5 / 3.5;
            // Vertical centre of the middle third of the screen below the status bar: with 1200 px
            // usable and a card of 300 px with padding, tposy = 400 + 50 = 450.
            int tposy = (int) ((Height() - getStatusBarHeight()) / 3.0 + ((Height() - getStatusBarHeight()) / 3.0 - (altoc + cpad * 2)) / 2.0);
            for (i = 0; i < uncmes; i++) {

                int tposx;
                // Centres the row when it fits, with a gap of cpad * p between cards; otherwise
                // spreads the cards so the first touches the left edge and the last the right
                // edge.
                if ((int) (Math.round((double) ((Width() - ((anchoc + cpad * 2) * uncmes + Math.round(cpad * p * (uncmes - 1)))) / 2.0))) > 0)
                    tposx = (int) ((int) (Math.round((double) ((Width() - ((anchoc + cpad * 2) * uncmes + Math.round(cpad * p * (uncmes - 1)))) / 2.0)))
                            + i * Math.round(anchoc + cpad * (p + 2)));
                else
                    tposx = Math.round((Width() - (anchoc + cpad * 2)) * i / (uncmes - 1));
                // Offsets are relative to each card's place, so every card ends at the same point:
                // top left for the computer's pile, bottom right for the player's.
                if (ordult)
                    Atraslacion[i] = new TranslateAnimation(0, -anchoc - cpad - tposx, 0, -altoc - cpad - tposy);
                else
                    Atraslacion[i] = new TranslateAnimation(0, Width() - cpad - tposx, 0, Height() - getStatusBarHeight() - cpad - tposy);
                Atraslacion[i].setInterpolator(new LinearInterpolator());
                // Keeps each card at its end point until the listener calls setAnimation(null).
                Atraslacion[i].setFillAfter(true);
                Atraslacion[i].setRepeatCount(0);
                Atraslacion[i].setDuration((int) (vel / 4.5));        //in milliseconds
            }

            // Only the first animation has a listener. All share the same duration, so its end
            // stands for all of them: it clears every card's animation and goes on exactly once.
            Atraslacion[0].setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    for (int i = 0; i < uncmes; i++)
                        Icartasm[i].setAnimation(null);
                    finanimfin(on, verant);
                }
            });
            // So the moving cards are drawn above the other views.
            for (i = 0; i < uncmes; i++)
                Icartasm[i].bringToFront();
            RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.LayoutP);
            rlayout.requestLayout();
            rlayout.invalidate();
            for (i = 0; i < uncmes; i++)
                Icartasm[i].startAnimation(Atraslacion[i]);
        } else {
            finanimfin(on, verant);
        }
    }

    public void finanimfin(boolean on, boolean verant) {
        pfinanimacion = 0;
        pausado = false;
        if (ordult) {
            if (!on || !online) dcarmes(cartasm, ncmes, select);
            if (!on || !online) dmono(no);
        } else {
            if (!on || !online) dcarmes(cartasm, ncmes, select);
            if (!on || !online) dmonj(nj);
        }
        // With verant only the cards are moved; scoring, the result and the next hand are skipped.
        if (!verant) {
            puntos(mospun, on);
            if (on || !online) {    // puntuacion acumulada por mano
                if (npartidas == 0) {
                    puntuacionord[0] = sumord;
                    puntuacionjug[0] = sumjug;
                } else {
                    // Running total per hand: a previous total of 7 plus 4 this hand stores 11.
                    puntuacionord[npartidas] = puntuacionord[npartidas - 1] + sumord;
                    puntuacionjug[npartidas] = puntuacionjug[npartidas - 1] + sumjug;
                }
            }
            if (on || !online) npartidas++;
            if (!on || !online) partida(mospar);
            if (on || !online) {
                finmano = true;
                fsumjug = sumjug;
                fsumord = sumord;
            }
            if (!on && online)
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            else
                msg = ganmano(on);

            // fin de partida si alguno llega a los puntos y no hay empate
            if ((puntuacionord[npartidas - 1] >= pungana || puntuacionjug[npartidas - 1] >= pungana)
                    && puntuacionord[npartidas - 1] != puntuacionjug[npartidas - 1]) {
                if (!online && !demostracion)
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                if (!online) ganpar(true, -1, -1);
                if (!online && !demostracion) mostrarmarc();
                return;
            }
            if (!online && !demostracion) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(msg).setCancelable(false)
                        .setNegativeButton(getString(R.string.vultbazad), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                vultbaza(true);
                            }
                        })
                        .setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                siguientemano(on);
                            }
                        });
                alertDialog = builder.create();
                // Showing a dialog on an activity that is closing would fail, so it is skipped.
                if (!isFinishing()) alertDialog.show();
                mostrarmarc();
            } else
                siguientemano(on);
        }
    }

    public boolean dar(boolean on) {   // reparte tres cartas a cada uno; devuelve true si se acabo la baraja
        int i;
        // ncartas counts the cards already dealt from 40, so this warns on the deal that uses the
        // last cards.
        if (ncartas > 32 && ncartas < 40 && (on || !online)) {
            msgonline = getString(R.string.ultimas);
            psonido(R.raw.ultimas);
            Toast.makeText(getApplicationContext(), msgonline, Toast.LENGTH_SHORT).show();
        }
        // End of deck. Online, the side without on also ends when both hands and the table are
        // empty, or when ncartas is 10.
        if (ncartas >= 40 && (!online || on || ncmes == 0 && ncj == 0 && nco == 0)
                || online && ncartas == 10 && !on) {
            // Values are copied into ucartasm rather than references, so the last table can still
            // be shown after cartasm is emptied.
            uncmes = ncmes;
            for (i = 0; i < ncmes; i++) {
                ucartasm[i].valor = cartasm[i].valor;
                ucartasm[i].palo = cartasm[i].palo;
            }
            unc = 0;
            // las cartas que quedan en la mesa son para quien se llevo la ultima baza
            if (ordult) {
                if (on || !online) {
                    for (i = 0; i < ncmes; i++) ordcar[no++] = cartasm[i];
                    ncmes = 0;
                }
            } else if (on || !online) {
                for (i = 0; i < ncmes; i++) jugcar[nj++] = cartasm[i];
                ncmes = 0;
            }
            animfin(on, false);
            return true;
        }
        if (on || !online) {
            ncj = 3;
            nco = 3;
            // The player takes the next three cards and the computer the three after; this needs
            // ncartas + 6 <= 40.
            for (i = 0; i < ncj; i++) cartasj[i] = carta[ncartas + i];
            for (i = 0; i < nco; i++) cartaso[i] = carta[ncartas + 3 + i];
        }
        if (!on || !online) dcarord(cartaso, nco);
        if (!on || !online) dcarjug(cartasj, ncj);
        if (on || !online) ncartas += 6;
        if (!on || !online) dncartas();
        return false;
    }

    /**
     * No bounds check: ncom must stay below 200, and combinaciones[ncom] must already hold an
     * object, since its fields are written in place.
     */
    public void guarda(int caro, int n1, int n2, int n3, int n4, int n5, int n6, int n7, int n8) {
        combinaciones[ncom].caro = caro;
        combinaciones[ncom].n1 = n1;
        combinaciones[ncom].n2 = n2;
        combinaciones[ncom].n3 = n3;
        combinaciones[ncom].n4 = n4;
        combinaciones[ncom].n5 = n5;
        combinaciones[ncom].n6 = n6;
        combinaciones[ncom].n7 = n7;
        combinaciones[ncom].n8 = n8;
        ncom++;
    }

    public void ordenar() {   // ordena carta2 por valor, con los oros delante entre cartas del mismo valor
        int i, j;
        tcarta aux;
        // Bubble sort by valor over carta2[0..ncmes); copiar must fill carta2 first.
        for (i = 1; i < ncmes; i++)
            for (j = ncmes - 1; j >= i; j--)
                if (carta2[j - 1].valor > carta2[j].valor) {
                    aux = carta2[j - 1];
                    carta2[j - 1] = carta2[j];
                    carta2[j] = aux;
                }
        // Then each oro swaps with earlier cards of the same valor, so it ends up first among its
        // equals.
        for (i = 0; i < ncmes; i++)
            if (carta2[i].palo == 1)
                for (j = 0; j < i; j++)
                    if (carta2[j].valor == carta2[i].valor) {
                        aux = carta2[j];
                        carta2[j] = carta2[i];
                        carta2[i] = aux;
                    }
    }

    public void copiar() {
        for (int i = 0; i < ncmes; i++) carta2[i] = cartasm[i];
    }

    public void iguala(int jugada, int origen, int destino) {
        carcom[jugada].carm[destino].palo = carta2[origen].palo;
        carcom[jugada].carm[destino].valor = carta2[origen].valor;
        cont = false;
    }

    public int puntua(tcarta tc) {   // valor de una carta para el ordenador
        int v = vcarta;
        if (tc.palo == 1) v += voro;
        // psetenta is indexed by valor, so it needs an entry for every valor. Example: with
        // setenta off, the 7 of oros scores vcarta + voro + v7 + v7velo.
        if (setenta) v += psetenta[tc.valor] * 3;
        else if (tc.valor == 7) v += v7;
        if (tc.valor == 7 && tc.palo == 1) return v + v7velo;
        return v;
    }

    // comprueba si con las cartas de la mesa se puede sumar nec con hasta seis cartas
    private boolean ocho(int jugada, int nec, boolean carm) {
        int i, j, k, l, m, n, c;
        // max starts at 1 and min at 10, so on an empty table min > max, the loops never run and
        // false is returned.
        int max = 1;
        int min = 10;
        boolean posi;
        if (nec <= 0) return false;

        for (i = 0; i < ncmes; i++) {
            if (cartasm[i].valor > max) max = cartasm[i].valor;
            if (cartasm[i].valor < min) min = cartasm[i].valor;
        }

        todas();
        if (carm) for (c = 0; c < 8; c++) estar(carcom[jugada].carm[c].valor);
        // The parameter is copied into the field nec.
        this.nec = nec; posi = false;
        // Each index starts at the one before it, so every set of values is tried once whatever
        // its order.
        for (i = min; i <= max; i++) {
            if (i == this.nec && estar(i)) posi = true;
            for (j = i; j <= max; j++) {
                if (i + j == this.nec && estar(i) && estar(j)) posi = true;
                for (k = j; k <= max; k++) {
                    if (i + j + k == this.nec && estar(i) && estar(j) && estar(k)) posi = true;
                    for (l = k; l <= max; l++) {
                        if (i + j + k + l == this.nec && estar(i) && estar(j) && estar(k) && estar(l)) posi = true;
                        for (m = l; m <= max; m++) {
                            if (i + j + k + l + m == this.nec && estar(i) && estar(j) && estar(k) && estar(l) && estar(m))
                                posi = true;
                            for (n = m; n <= max; n++) {
                                if (i + j + k + l + m + n == this.nec && estar(i) && estar(j) && estar(k) && estar(l) && estar(m) && estar(n))
                                    posi = true;
                                // todas and the estar calls over carm are repeated after each
                                // innermost try, so every try starts from the same state.
                                todas();
                                if (carm) for (c = 0; c < 8; c++) estar(carcom[jugada].carm[c].valor);
                                if (posi) return (true);
                            }
                        }
                    }
                }
            }
        }
        return (posi);
    }
}
