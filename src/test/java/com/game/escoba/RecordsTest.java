/*
 * Signs a player in by setting the sign-in stub's system property, then seeds the in-memory
 * leaderboards with server totals and the preferences with unsent RecordsP_ totals. It opens the
 * launcher and advances the clock so the record chain in recordutils can run. Afterwards it checks
 * the merged fields of recordutils, the emptied pending fields, what the leaderboards and
 * achievements now hold, and the per-player copies in preferences. The cleanup resets static state
 * that would otherwise carry over into the next test.
 */
package com.game.escoba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 16: signed in, the statistics merge with the leaderboards through the ten-stage chain. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    @After
    public void cierraSesion() {
        // System properties and recordutils' static fields outlive a single test in the same JVM.
        // Clearing them keeps later tests signed out and puts initcpu back to 0.
        System.clearProperty(GoogleSignIn.JUGADOR);
        recordutils.initcpu = 0;
    }

    /**
     * Reads the signed-in player's all-time public score on one leaderboard, unwrapping the Task
     * and then the AnnotatedData.
     */
    static long tabla(Context c, int id) {
        return Games.getLeaderboardsClient(c, GoogleSignIn.getLastSignedInAccount(c))
                .loadCurrentPlayerLeaderboardScore(c.getString(id), LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC).getResult().get().getRawScore();
    }

    @Test
    public void laCadenaMezclaLoLocalConLasTablas() {
        // A fresh id for every run. The leaderboard and achievement stubs keep static maps keyed
        // by player id, and a leaderboard keeps the maximum, so an older, higher score would hide
        // the value sent here.
        String jugador = "jugador" + System.nanoTime();
        System.setProperty(GoogleSignIn.JUGADOR, jugador);
        Context c = RuntimeEnvironment.getApplication();
        LeaderboardsClient tablas = Games.getLeaderboardsClient(c, GoogleSignIn.getLastSignedInAccount(c));
        // Each pair is stored as its margin times 100 plus the higher score. For example, 21-10
        // gives 11 * 100 + 21 = 1121, 5-21 gives 16 * 100 + 21 = 1621 and 0-6 gives 6 * 100 + 6 =
        // 606.
        int[][] servidor = {{R.string.leaderboard_partidas_jugadas_cpu, 10}, {R.string.leaderboard_partidas_ganadas_cpu, 6},
                {R.string.leaderboard_partidas_perdidas_cpu, 4}, {R.string.leaderboard_manos_jugadas_cpu, 50},
                {R.string.leaderboard_manos_ganadas_cpu, 30}, {R.string.leaderboard_manos_perdidas_cpu, 15},
                // best game 21-10, best hand 8-1, worst game 5-21, worst hand 0-6, as the game encodes them
                {R.string.leaderboard_mejor_partida_cpu, 1121}, {R.string.leaderboard_mejor_mano_cpu, 807},
                {R.string.leaderboard_peor_partida_cpu, 1621}, {R.string.leaderboard_peor_mano_cpu, 606}};
        for (int[] s : servidor) tablas.submitScore(c.getString(s[0]), s[1]);
        // played offline and not sent yet: 2 games (1 won), 5 hands (3 won), a best game of 21-3
        Juego.prefs().edit().putInt("RecordsP_Npartidas", 2).putInt("RecordsP_Pganadas", 1)
                .putInt("RecordsP_Pperdidas", 1).putInt("RecordsP_Nmanos", 5).putInt("RecordsP_Mganadas", 3)
                .putInt("RecordsP_Mperdidas", 2).putInt("RecordsP_Mpartidajug", 21).putInt("RecordsP_Mpartidaord", 3)
                .commit();

        inicio1 inicio = Juego.inicio();
        Juego.avanza(100);
        assertEquals(10, recordutils.initcpu);
        // Counts add server and local values: 10 + 2 = 12 games, 6 + 1 = 7 won, 4 + 1 = 5 lost, 50
        // + 5 = 55 hands, 30 + 3 = 33 hands won and 15 + 2 = 17 hands lost.
        assertEquals(12, recordutils.npar);
        assertEquals(7, recordutils.pargan);
        assertEquals(5, recordutils.parper);
        assertEquals(55, recordutils.nman);
        assertEquals(33, recordutils.mangan);
        assertEquals(17, recordutils.manper);
        // The local 21-3 (margin 18) beats the server's 21-10 (margin 11). The best hand and both
        // worst results have no local value, so they come from the server.
        assertEquals(21, recordutils.mejparjug);
        assertEquals(3, recordutils.mejparord);
        assertEquals(8, recordutils.mejmanjug);
        assertEquals(1, recordutils.mejmanord);
        assertEquals(5, recordutils.perparjug);
        assertEquals(21, recordutils.perparord);
        assertEquals(0, recordutils.permanjug);
        assertEquals(6, recordutils.permanord);
        // Once sent, every pending count is zero, and the pending best game goes back to the pair
        // 0 and 50.
        assertEquals(0, recordutils.pnpar + recordutils.ppargan + recordutils.pparper
                + recordutils.pnman + recordutils.pmangan + recordutils.pmanper);
        assertEquals(0, recordutils.pmejparjug);
        assertEquals(50, recordutils.pmejparord);
        // what was sent
        assertEquals(12, tabla(c, R.string.leaderboard_partidas_jugadas_cpu));
        assertEquals(7, tabla(c, R.string.leaderboard_partidas_ganadas_cpu));
        assertEquals(55, tabla(c, R.string.leaderboard_manos_jugadas_cpu));
        assertEquals(17, tabla(c, R.string.leaderboard_manos_perdidas_cpu));
        // Each merged total beats its seeded value, so it survives the leaderboard's
        // keep-the-maximum rule. The best game 21-3 goes out as 18 * 100 + 21.
        assertEquals(21 + 18 * 100, tabla(c, R.string.leaderboard_mejor_partida_cpu));
        assertTrue(AchievementsClient.desbloqueados.contains(jugador + "/" + c.getString(R.string.achievement_ganar_partida_cpu_15_o_ms)));
        assertTrue(AchievementsClient.desbloqueados.contains(jugador + "/" + c.getString(R.string.achievement_ganar_mano_cpu_5_o_ms_puntos)));
        // Achievement keys are player id + "/" + achievement id. The 100-games achievement is set
        // to 7 steps, the merged number of games won.
        assertEquals(Integer.valueOf(7), AchievementsClient.pasos.get(jugador + "/" + c.getString(R.string.achievement_ganar_100_partidas_cpu)));
        // kept for the account and for the shared copy
        assertEquals(12, Juego.prefs().getInt(jugador + "Records_Npartidas", 0));
        assertEquals(0, Juego.prefs().getInt(jugador + "RecordsP_Npartidas", -1));
        assertEquals(jugador, Juego.prefs().getString("cplayer", ""));

        inicio.signOut();
        assertFalse(inicio.isSignedIn());
    }
}
