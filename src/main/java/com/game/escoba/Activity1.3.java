package com.game.escoba;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;

/**
 * Game screen logic that tallies a round's points (puntos), shows running totals (dibmarind),
 * closes a match (ganpar) and redraws a new deal (nuevo3).
 */
public class Activity1 extends recordutils implements
        MediaPlayer.OnPreparedListener {
    boolean mospun, mospar, marind, salir, demostracion, oland;
    int[] psetenta;

    tcarta[] cartaso, cartasj, cartasm;
    int nco;
    int ncj, ncmes, v7velo, voro, vsot, v7, no,
            nj, nej, neo;
    int modoint;
    boolean[] select;
    int vcarta;
    tcarta[] ordcar;
    tcarta[] jugcar;
    String GanaOp;
    int[] puntuacionord;
    int[] puntuacionjug;
    boolean ordpri;
    boolean ordult;
    ImageView marordIv, marjugIv;
    Canvas marordCan, marjugCan;
    TextView[] Tjug;
    int npartidas;
    int sumord, sumjug;
    AlertDialog alertDialog;

    /**
     * Works out the round's points for both sides. Ties on cards, suit 1 count or sevens give
     * nobody the point. When marc and online are both true, only the sums and flags are updated
     * and no views are touched.
     */
    public void puntos(boolean rec, boolean marc) {
        String sord;

        if (online)
            sord = getString(R.string.op);
        else
            sord = getString(R.string.ord);

        if (!marc || !online) {
            ((TextView) findViewById(R.id.TV_Ord)).setText(sord);
            if (ordpri) {
                ((TextView) findViewById(R.id.TV_Ord)).setTextColor(getResources().getColor(R.color.botonrec));
                ((TextView) findViewById(R.id.TV_Jug)).setTextColor(getResources().getColor(R.color.boton));
            } else {
                ((TextView) findViewById(R.id.TV_Ord)).setTextColor(getResources().getColor(R.color.boton));
                ((TextView) findViewById(R.id.TV_Jug)).setTextColor(getResources().getColor(R.color.botonrec));
            }
            if (ordult) {
                ((TextView) findViewById(R.id.TV_Ord)).setPaintFlags(((TextView) findViewById(R.id.TV_Ord)).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                ((TextView) findViewById(R.id.TV_Jug)).setPaintFlags(((TextView) findViewById(R.id.TV_Jug)).getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
            } else {
                ((TextView) findViewById(R.id.TV_Ord)).setPaintFlags(((TextView) findViewById(R.id.TV_Ord)).getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                ((TextView) findViewById(R.id.TV_Jug)).setPaintFlags(((TextView) findViewById(R.id.TV_Jug)).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            }
            ((TextView) findViewById(R.id.TV_CartasO)).setText(Integer
                    .toString(no));
            ((TextView) findViewById(R.id.TV_CartasJ)).setText(Integer
                    .toString(nj));
            ((TextView) findViewById(R.id.TV_EscobasO)).setText(Integer
                    .toString(neo));
            ((TextView) findViewById(R.id.TV_EscobasJ)).setText(Integer
                    .toString(nej));
        }

        // Totals start from the escoba counts, so this runs on every call and nothing carries over
        // from an earlier call.
        sumord = neo;
        sumjug = nej;
        // Once either side's count passes 20, vcarta is cleared: always in modoint 1, and in
        // modoint 2 only when rec is true.
        if (no > 20 || nj > 20) {
            if (modoint == 1)
                vcarta = 0;// Punto de cartas ya decidido
            else if (modoint == 2) {
                if (rec)
                    vcarta = 0;
            }
        }
        if (nj > no)
            sumjug++;// Mas cartas
        if (no > nj)
            sumord++;

        int velogp1 = 0, vcarp1 = 0, npartp1 = 0;
        boolean velo7 = false;
        for (int i = 0; i < no; i++) {
            if (ordcar[i].valor == 7) {
                velogp1++;
                if (ordcar[i].palo == 1)
                    velo7 = true;
            }
            if (ordcar[i].palo == 1)
                vcarp1++;
        }
        // This replaces the count of sevens in velogp1 with a setenta sum, so the thresholds
        // further down differ between the two modes.
        if (setenta) {
            npartp1 = 1;
            velogp1 = 0;
            // Setenta mode: for each suit 1 to 4, take the card with the highest psetenta value
            // and add those values. Ties keep the first card found, because the comparison is
            // strict.
            for (int i = 1; i < 5; i++) {
                int max = -1;
                for (int i1 = 0; i1 < no; i1++) {
                    if (ordcar[i1].palo == i) {
                        if (max == -1)
                            max = i1;
                        else if (psetenta[ordcar[i1].valor] > psetenta[ordcar[max].valor])
                            max = i1;
                    }
                }
                // A suit with no card makes the whole setenta total 0, even if other suits already
                // added to it. For example, with cards in suits 1, 2 and 3 only, npartp1 drops to
                // 0 and velogp1 is reset below.
                if (max == -1)
                    npartp1 = 0;
                else
                    velogp1 += psetenta[ordcar[max].valor];
            }
            if (npartp1 == 0)
                velogp1 = 0;
        }

        // The seven of suit 1 scores its point at once. In modoint 2, v7velo is cleared only when
        // mospun is set.
        if (velo7) {
            if (!marc || !online) {

                ((TextView) findViewById(R.id.TV_SVeloO)).setText("X");
            }
            sumord++;
            if (modoint == 1)
                v7velo = 0;
            else if (modoint == 2) {
                if (mospun)
                    v7velo = 0;
            }
        } else {
            if (!marc || !online)
                ((TextView) findViewById(R.id.TV_SVeloO)).setText("");
        }
        int velogp2 = 0, vcarp2 = 0, npartp2 = 0;
        boolean velo7a = false;
        for (int i = 0; i < nj; i++) {
            if (jugcar[i].valor == 7) {
                velogp2++;
                if (jugcar[i].palo == 1)
                    velo7a = true;
            }
            if (jugcar[i].palo == 1)
                vcarp2++;
        }
        if (setenta) {
            npartp2 = 1;
            velogp2 = 0;
            // Same per-suit setenta rule as above, applied to the player's cards. A missing suit
            // zeroes velogp2.
            for (int i = 1; i < 5; i++) {
                int max = -1;
                for (int i1 = 0; i1 < nj; i1++) {
                    if (jugcar[i1].palo == i) {
                        if (max == -1)
                            max = i1;
                        else if (psetenta[jugcar[i1].valor] > psetenta[jugcar[max].valor])
                            max = i1;
                    }
                }
                if (max == -1)
                    npartp2 = 0;
                else
                    velogp2 += psetenta[jugcar[max].valor];
            }
            if (npartp2 == 0)
                velogp2 = 0;
        }

        if (velo7a) {
            if (!marc || !online) {
                ((TextView) findViewById(R.id.TV_SVeloJ)).setText("X");
            }
            sumjug++;
            if (modoint == 1)
                v7velo = 0;
            else if (modoint == 2) {
                if (mospun)
                    v7velo = 0;
            }
        } else {
            if (!marc || !online)
                ((TextView) findViewById(R.id.TV_SVeloJ)).setText("");
        }
        if (!marc || !online) {
            ((TextView) findViewById(R.id.TV_OrosO)).setText(Integer
                    .toString(vcarp1));
            ((TextView) findViewById(R.id.TV_OrosJ)).setText(Integer
                    .toString(vcarp2));
            ((TextView) findViewById(R.id.TV_SietesO)).setText(Integer
                    .toString(velogp1));
            ((TextView) findViewById(R.id.TV_SietesJ)).setText(Integer
                    .toString(velogp2));
        }
        if (!setenta) {
            // Count mode: v7 is cleared when one side already holds 3 or 4 sevens, or when the two
            // sides hold all 4 between them.
            if (velogp2 > 2 || velogp1 > 2) {
                if (modoint == 1)
                    v7 = 0;
                else if (modoint == 2) {
                    if (mospun)
                        v7 = 0;
                }
            }
            if (velogp2 + velogp1 == 4) {
                if (modoint == 1)
                    v7 = 0;
                else if (modoint == 2) {
                    if (mospun)
                        v7 = 0;
                }
            }

            // vsot is cleared only after both v7 and v7velo have been cleared.
            if (v7 == 0 && v7velo == 0) {
                if (modoint == 1)
                    vsot = 0;
                else if (modoint == 2) {
                    if (mospun)
                        vsot = 0;
                }
            }// Si ya tiene tres o cu. sie. o v7
        } else {
            // Setenta mode uses a sum threshold of 78 instead of a count of sevens. vsot here
            // depends only on v7velo.
            if (velogp2 > 78 || velogp1 > 78) {
                if (modoint == 1)
                    v7 = 0;
                else if (modoint == 2) {
                    if (mospun)
                        v7 = 0;
                }
            }
            if (v7velo == 0) {
                if (modoint == 1)
                    vsot = 0;
                else if (modoint == 2) {
                    if (mospun)
                        vsot = 0;
                }
            }
        }
        // More than five cards of suit 1 on either side clears voro.
        if (vcarp2 > 5 || vcarp1 > 5) {
            if (modoint == 1)
                voro = 0;
            else if (modoint == 2) {
                if (mospun)
                    voro = 0;
            }
        }// Si ya tiene mas de cinco oros
        if (vcarp2 > vcarp1)
            sumjug++;// Mas oros
        if (vcarp1 > vcarp2)
            sumord++;
        if (velogp2 > velogp1)
            sumjug++;// Mas sietes
        if (velogp1 > velogp2)
            sumord++;
        // Must run after every sumord/sumjug increment above, because dibmarind reads those
        // totals.
        if (marind)
            dibmarind();
        if (!marc || !online) {
            ((TextView) findViewById(R.id.TV_TotalO)).setText(Integer
                    .toString(sumord));
            ((TextView) findViewById(R.id.TV_TotalJ)).setText(Integer
                    .toString(sumjug));
            // The summary shows only when rec is set and marind is off. oland picks the table view
            // over the one-line text.
            if (rec && !marind) {
                if (oland) {
                    findViewById(R.id.tableMarc).setVisibility(View.VISIBLE);

                    findViewById(R.id.textViewMarc).setVisibility(View.GONE);
                    findViewById(R.id.textMano).setVisibility(View.GONE);
                } else {

                    findViewById(R.id.tableMarc).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.textViewMarc))
                            .setText(sord + ": " + sumord + " - "
                                    + getString(R.string.jug) + ": " + sumjug);
                    findViewById(R.id.textViewMarc).setVisibility(View.VISIBLE);
                    findViewById(R.id.textMano).setVisibility(View.VISIBLE);
                }
            } else {
                findViewById(R.id.textViewMarc).setVisibility(View.GONE);
                findViewById(R.id.tableMarc).setVisibility(View.GONE);
                findViewById(R.id.textMano).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Writes each side's label. Index 0 is the player and index 1 the opponent. The stored value
     * is the last entry of the score arrays, or "0" before any game is stored. When neither mospun
     * nor mospar is set, the labels are left unchanged.
     */
    public void dibmarind() {
        int i;
        String stpuntgl, stpuntgv;

        for (i = 0; i < 2; i++) {
            if (i == 0)
                stpuntgl = Integer.toString(sumjug);
            else
                stpuntgl = Integer.toString(sumord);
            if (npartidas == 0)
                stpuntgv = "0";
            else {
                if (i == 0)
                    stpuntgv = Integer
                            .toString(puntuacionjug[npartidas - 1]);
                else
                    stpuntgv = Integer
                            .toString(puntuacionord[npartidas - 1]);
            }
            if (mospun && mospar)
                Tjug[i].setText(nombre(i) + ": " + stpuntgv
                        + " (" + stpuntgl + ")");
            else if (mospun)
                Tjug[i].setText(nombre(i) + ": (" + stpuntgl
                        + ")");
            else if (mospar)
                Tjug[i].setText(nombre(i) + ": " + stpuntgv);
        }
    }

    /**
     * part: -1 means the match ended on points and reads the last stored scores, so npartidas must
     * be at least 1. 0 means the opponent wins. 1 and 2 mean the player wins, with the
     * onabandonado or ontiempo text in front of the message.
     */
    public void ganpar(boolean pri, int part, int final2) {
        int pact, lact, pmej2, lmej2, let, pglt, plt, pact2;
        boolean gana;
        String stlafin;

        // A non-zero pact2 means lost or won counts are still held back. While that is true, the
        // totals are not submitted and the pending counters keep growing.
        pact2 = pparper + ppargan;
        // These are the stored differences as they were before this game, taken before any field
        // below is overwritten.
        pact = mejparjug - mejparord;
        lact = perparjug - perparord;
        pmej2 = mejparjug;
        lmej2 = perparord;
        pglt = pmejparjug - pmejparord;
        plt = pperparjug - pperparord;
        if (!demostracion && pri && !online) {
            npar++;
            if (isSignedIn() && initcpu >= minrec && pact2 == 0)
                Games
                        .getLeaderboardsClient(
                                this,
                                GoogleSignIn
                                        .getLastSignedInAccount(this))
                        .submitScore(
                                getString(R.string.leaderboard_partidas_jugadas_cpu),
                                npar);
            else
                pnpar++;
        }// Numero partidas jugadas (leaderboard)
        if (part == -1) {
            let = puntuacionjug[npartidas - 1]
                    - puntuacionord[npartidas - 1];
            // A new best game needs a larger margin, or the same margin with a higher player
            // score.
            if ((let > pact
                    || let == pact && puntuacionjug[npartidas - 1] > pmej2)
                    && !demostracion && pri && !online) {
                mejparjug = puntuacionjug[npartidas - 1];
                mejparord = puntuacionord[npartidas - 1];
            }
            // A new worst game needs a smaller margin, or the same margin with a higher opponent
            // score.
            if ((let < lact
                    || let == lact && puntuacionord[npartidas - 1] > lmej2)
                    && !demostracion && pri && !online) {
                perparjug = puntuacionjug[npartidas - 1];
                perparord = puntuacionord[npartidas - 1];
            }
            if (!online) {
                if ((let > pglt
                        || let == pglt && puntuacionjug[npartidas - 1] > pmejparjug)
                        && !demostracion && pri) {
                    // The score is submitted only while the pending best holds exactly 0 and 50.
                    // Otherwise the game is kept as a pending best. The submitted value encodes
                    // margin*100 plus own score, so 30-12 gives 18*100+30 = 1830. Equal margins
                    // then rank by own score while scores stay below 100.
                    if (isSignedIn() && initcpu >= minrec
                            && pmejparjug == 0 && pmejparord == 50)
                        Games
                                .getLeaderboardsClient(
                                        this,
                                        GoogleSignIn
                                                .getLastSignedInAccount(this))
                                .submitScore(
                                        getString(R.string.leaderboard_mejor_partida_cpu),
                                        (puntuacionjug[npartidas - 1] - puntuacionord[npartidas - 1])
                                                * 100
                                                + puntuacionjug[npartidas - 1]);
                    else {
                        pmejparjug = puntuacionjug[npartidas - 1];
                        pmejparord = puntuacionord[npartidas - 1];
                    }
                }// Mejor partida (leaderboard)
                if ((let < plt
                        || let == plt && puntuacionord[npartidas - 1] > pperparord)
                        && !demostracion && pri) {
                    // Mirror of the best-game rule for the opponent: 12-30 gives 18*100+30 = 1830.
                    if (isSignedIn() && initcpu >= minrec && pperparjug == 50
                            && pperparord == 0)
                        Games
                                .getLeaderboardsClient(
                                        this,
                                        GoogleSignIn
                                                .getLastSignedInAccount(this))
                                .submitScore(
                                        getString(R.string.leaderboard_peor_partida_cpu),
                                        (puntuacionord[npartidas - 1] - puntuacionjug[npartidas - 1])
                                                * 100
                                                + puntuacionord[npartidas - 1]);
                    else {
                        pperparjug = puntuacionjug[npartidas - 1];
                        pperparord = puntuacionord[npartidas - 1];
                    }
                }// Peor partida (leaderboard)
            }
        }
        // gana: la partida la gana el oponente
        if (part == 0)
            gana = true;
        else if (part == -1 && puntuacionord[npartidas - 1] > puntuacionjug[npartidas - 1])
            gana = true;
        else
            gana = false;
        if (gana) {
            stlafin = GanaOp + " "
                    + getString(R.string.lapartida);
            if (part == -1)
                stlafin += ": "
                        + puntuacionord[npartidas - 1]
                        + " - "
                        + puntuacionjug[npartidas - 1];
            if (!demostracion && pri && !online) {
                parper++;

                if (isSignedIn() && initcpu >= minrec && pact2 == 0) {
                    // Both totals are sent, so the won count on the leaderboard stays in step with
                    // every lost game.
                    Games
                            .getLeaderboardsClient(
                                    this,
                                    GoogleSignIn
                                            .getLastSignedInAccount(this))
                            .submitScore(
                                    getString(R.string.leaderboard_partidas_perdidas_cpu),
                                    parper);
                    Games
                            .getLeaderboardsClient(
                                    this,
                                    GoogleSignIn
                                            .getLastSignedInAccount(this))
                            .submitScore(
                                    getString(R.string.leaderboard_partidas_ganadas_cpu),
                                    pargan);
                } else
                    pparper++;
            }
        } else {
            stlafin = getString(R.string.ganaspartida);
            if (part == -1)
                stlafin += ": "
                        + puntuacionord[npartidas - 1]
                        + " - "
                        + puntuacionjug[npartidas - 1];
            else if (part == 1)
                stlafin = getString(R.string.onabandonado)
                        + " " + stlafin;
            else if (part == 2)
                stlafin = getString(R.string.ontiempo) + " "
                        + stlafin;
            if (!demostracion && pri && !online) {
                pargan++;
                if (isSignedIn() && initcpu >= minrec && pact2 == 0) {
                    Games
                            .getLeaderboardsClient(
                                    this,
                                    GoogleSignIn
                                            .getLastSignedInAccount(this))
                            .submitScore(
                                    getString(R.string.leaderboard_partidas_perdidas_cpu),
                                    parper);
                    Games
                            .getLeaderboardsClient(
                                    this,
                                    GoogleSignIn
                                            .getLastSignedInAccount(this))
                            .submitScore(
                                    getString(R.string.leaderboard_partidas_ganadas_cpu),
                                    pargan);
                } else
                    ppargan++;
                if (isSignedIn()) {
                    Games
                            .getAchievementsClient(
                                    this,
                                    GoogleSignIn
                                            .getLastSignedInAccount(this))
                            .unlockImmediate(
                                    getString(R.string.achievement_ganar_partida_contra_cpu));
                    Games
                            .getAchievementsClient(
                                    this,
                                    GoogleSignIn
                                            .getLastSignedInAccount(this))
                            .setStepsImmediate(
                                    getString(R.string.achievement_ganar_100_partidas_cpu),
                                    pargan);
                    // These thresholds are checked on their own, so a margin of 20 or more unlocks
                    // all three achievements.
                    if (puntuacionjug[npartidas - 1]
                            - puntuacionord[npartidas - 1] >= 10)
                        Games
                                .getAchievementsClient(
                                        this,
                                        GoogleSignIn
                                                .getLastSignedInAccount(this))
                                .unlockImmediate(
                                        getString(R.string.achievement_ganar_partida_cpu_10_o_ms));
                    if (puntuacionjug[npartidas - 1]
                            - puntuacionord[npartidas - 1] >= 15)
                        Games
                                .getAchievementsClient(
                                        this,
                                        GoogleSignIn
                                                .getLastSignedInAccount(this))
                                .unlockImmediate(
                                        getString(R.string.achievement_ganar_partida_cpu_15_o_ms));
                    if (puntuacionjug[npartidas - 1]
                            - puntuacionord[npartidas - 1] >= 20)
                        Games
                                .getAchievementsClient(
                                        this,
                                        GoogleSignIn
                                                .getLastSignedInAccount(this))
                                .unlockImmediate(
                                        getString(R.string.achievement_ganar_partida_cpu_20_o_ms));
                }
            }
        }
        // Needs at least 100 games counted in npar and more wins than losses.
        if (!demostracion && pri && isSignedIn() && !online && pargan > parper && npar >= 100)
            Games.getAchievementsClient(this,
                    GoogleSignIn.getLastSignedInAccount(this))
                    .unlockImmediate(
                            getString(R.string.achievement_ganar_a_la_cpu_en_partidas));

        // A demonstration ends straight away: no records are saved and no dialog is shown.
        if (demostracion) {
            salir();
        } else {
            if (pri)
                guardrecords();
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    this);
            builder.setMessage(stlafin).setCancelable(false)
                    .setNegativeButton(getString(R.string.vultbazad),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog, int id) {
                                    Activity1.this.vultbaza(true);
                                }
                            })
                    .setPositiveButton(getString(R.string.aceptar),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog, int id) {
                                    salir();
                                }
                            });
            alertDialog = builder.create();
            // Showing a dialog on a finishing activity throws, so it is skipped in that case.
            if (!isFinishing()) {
                alertDialog.show();
            }
        }
    }

    /**
     * nuevo2 runs when marc is set or the game is offline. The rest redraws the board only for the
     * first pass.
     */
    public void nuevo3(boolean firstp, boolean marc) {
        if (marc || !online)
            nuevo2(true);
        if (firstp) {
            for (int i = 0; i < 2; i++)
                Tjug[i].setText(nombre(i));
            dcarord(cartaso, nco);
            dcarjug(cartasj, ncj);
            dcarmes(cartasm, ncmes, select);
            // CLEAR mode wipes the marker bitmaps to fully transparent. The invalidate calls below
            // make the ImageViews draw them again.
            marordCan.drawColor(Color.TRANSPARENT,
                    android.graphics.PorterDuff.Mode.CLEAR);
            marjugCan.drawColor(Color.TRANSPARENT,
                    android.graphics.PorterDuff.Mode.CLEAR);
            marjugIv.invalidate();
            marordIv.invalidate();
            // rec takes the value of mospun, so the summary appears only when points are shown.
            puntos(mospun, false);
            partida(mospar);
        }
    }

}
