/*
 * Keeps the player's statistics against the CPU in SharedPreferences and merges them, one step at
 * a time, with ten Games leaderboards, unlocking achievements along the way. The static index
 * initcpu drives the chain. For step k, an l method loads a player-centered list, or an i method
 * loads the player's own score as a fallback. The matching processResult method then adds the
 * remote value to the pending local one, submits the total, increments initcpu, calls actualizacpu
 * and starts step k+1. Connected starts or resumes the chain, tim schedules a delayed retry, and
 * onPause cancels that retry and saves.
 */
package com.game.escoba;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Subclasses inherit these lifecycle hooks, so any activity built on this one loads records in
 * onStart, reconnects in onResume and saves in onPause. Most of the state is static, so the
 * counters, the player id, the step index and the retry timer are shared by every instance and
 * outlive a single activity within the process.
 */
public class recordutils extends Activity {

    private GoogleSignInClient mGoogleSignInClient;
    private static final int PLUS_ONE_REQUEST_CODE = 0;
    /**
     * Default returned for missing count keys. The failure path of each count-loading l method
     * compares the local value with it to decide whether the step may continue without remote
     * data.
     */
    int defrec = 0;
    int initonl = 0;
    /**
     * When true, the retry branches of the processResult methods ignore the maxreint cap and keep
     * reloading as long as the user is signed in.
     */
    boolean online = false;
    /**
     * setenta and scopa choose the key prefix juego used by cguardrecords and cargarecords: Sc,
     * Set, or ScSet when both are set. Each variant therefore keeps separate records. onCreate
     * sets both when the idioma resource is it.
     */
    boolean setenta = false;
    boolean scopa = false;
    /**
     * Starts at 21 and becomes 11 in onCreate when the idioma resource is it.
     */
    int pungana=21;
    /**
     * Set by Connected and cleared by onPause. onResume and the silent sign-in callback check it,
     * so Connected runs at most once per resumed session.
     */
    boolean conectado = false;
    /**
     * pargan and parper are totals. The other values on this line are pending values that have not
     * yet reached the leaderboards. Counts reset to 0 once submitted, best pairs (pmej...) to 0
     * and 50, and worst pairs on the next lines to 50 and 0. Those sentinels are what the submit
     * checks test against.
     */
    static int pnpar, pnman, pargan, parper, pmangan, pmanper,ppargan,pparper,pmejparord,pmejparjug,pmejmanord,pmejmanjug;
    /**
     * Local totals and results. In each jug/ord pair the jug field holds the player's points and
     * the ord field the CPU's, matching the score layouts noted in the processResult methods. When
     * nothing is stored, cargarecords starts best pairs at 0/50 and worst pairs at 50/0, so an
     * empty best never beats a real one.
     */
    static int npar,nman,mangan,manper,mejmanjug,mejmanord,mejparord,mejparjug,permanjug,permanord,perparjug,perparord;
    /**
     * Id of the current Games player, or empty until getCurrentPlayer answers. When it is set,
     * guardrecords also writes a copy of every record under this id as a key prefix.
     */
    static String cplayer="";
    /**
     * Remote values read at steps 0 and 3. When the pass started at step 0, actualizacpu subtracts
     * them from wins plus losses to rebuild the pending game and hand counts.
     */
    static int anpar=0,anman=0;
    /**
     * initcpu is the chain step: 0 to 9 select the leaderboard being merged, and 10 means the pass
     * is finished. ppcpu and pmcpu are the pending game and hand sums computed in Connected. Steps
     * 0 to 2 submit only when ppcpu is positive, and steps 3 to 5 only when pmcpu is positive.
     */
    static int ppcpu,pmcpu,initcpu,ppermanjug,ppermanord,pperparjug,pperparord;
    /**
     * -1 until some step reads a remote score for this player. After that it holds the initcpu
     * value of the first such step, and actualizacpu branches on it when the pass reaches step 10.
     */
    int leido=-1;
    /**
     * Shared retry timer. The class lock guards it in onPause and in MyTimerTask2, and it is null
     * whenever no retry is scheduled.
     */
    static Timer timer2;
    MyTimerTask2 myTimerTask2;
    /**
     * maxreint caps the attempts per step (3). minrec is the step index (6) at which actualizacpu
     * rebuilds the counts and flushes pending values.
     */
    public static int maxreint=3,minrec=6;
    /**
     * Attempts made in the current step. actualizacpu resets it after each step, Connected resets
     * it when the chain restarts, and the timer task resets it before retrying.
     */
    int reintentos;
     static int onumrec=6;
    /**
     * Collection argument for every centered list load. It starts at 3 and is switched to 0 for
     * all later loads once a list load fails with a message starting with 26703.
     */
    static int collection=3;

    /**
     * Set in onCreate. Connected uses its scopes to check whether the account may query the
     * current player.
     */
    GoogleSignInOptions signInOptions;
    /**
     * Saves the same values twice. The copy under the empty prefix is what onStart and Connected
     * read before a player is known. The copy under cplayer gives each signed-in account its own
     * records and is skipped while the id is still empty.
     */
    public void guardrecords(){

        cguardrecords("");
        if(!cplayer.equals("")){
            cguardrecords(cplayer);
        }

    }

    /**
     * Builds every key as player + variant prefix + name. For player id abc with both variant
     * flags set, the games count key is abcScSetRecords_Npartidas. Records_ keys hold totals and
     * RecordsP_ keys hold pending values.
     */
    public void cguardrecords(String player){

        String juego="";
        if(scopa==true){
            juego="Sc";
        }
        if(setenta==true){
            juego=juego+"Set";
        }
        SharedPreferences preferences = getSharedPreferences("Escoba", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(player+juego+"Records_Npartidas", npar);
        editor.putInt(player+juego+"Records_Pganadas", pargan);
        editor.putInt(player+juego+"Records_Pperdidas", parper);
        editor.putInt(player+juego+"Records_Nmanos", nman);
        editor.putInt(player+juego+"Records_Mganadas", mangan);
        editor.putInt(player+juego+"Records_Mperdidas", manper);
        editor.putInt(player+juego+"Records_Mmanoord", mejmanord);

        editor.putInt(player+juego+"Records_Mmanojug", mejmanjug);
        editor.putInt(player+juego+"Records_Mpartidajug", mejparjug);
        editor.putInt(player+juego+"Records_Mpartidaord", mejparord);
        editor.putInt(player+juego+"Records_pmanojug", permanjug);
        editor.putInt(player+juego+"Records_pmanoord", permanord);
        editor.putInt(player+juego+"Records_ppartidajug", perparjug);
        editor.putInt(player+juego+"Records_ppartidaord", perparord);

        editor.putInt(player+juego+"RecordsP_Npartidas", pnpar);
        editor.putInt(player+juego+"RecordsP_Pganadas", ppargan);
        editor.putInt(player+juego+"RecordsP_Pperdidas", pparper);
        editor.putInt(player+juego+"RecordsP_Nmanos", pnman);
        editor.putInt(player+juego+"RecordsP_Mganadas", pmangan);
        editor.putInt(player+juego+"RecordsP_Mperdidas", pmanper);
        editor.putInt(player+juego+"RecordsP_Mmanoord", pmejmanord);

        editor.putInt(player+juego+"RecordsP_Mmanojug", pmejmanjug);
        editor.putInt(player+juego+"RecordsP_Mpartidajug", pmejparjug);
        editor.putInt(player+juego+"RecordsP_Mpartidaord", pmejparord);
        editor.putInt(player+juego+"RecordsP_pmanojug", ppermanjug);
        editor.putInt(player+juego+"RecordsP_pmanoord", ppermanord);
        editor.putInt(player+juego+"RecordsP_ppartidajug", pperparjug);
        editor.putInt(player+juego+"RecordsP_ppartidaord", pperparord);

        // commit writes synchronously, so the records are on disk when onPause returns.
        editor.commit();

    }

    /**
     * Reads totals, then possibly pending values, for the given player prefix. An empty player
     * reads the anonymous copy. cargaPJ false stops the method from calling actualizacpu, which
     * lets actualizacpu reload records without re-entering itself.
     */
    public void cargarecords(SharedPreferences preferences, String player,boolean cargaPJ){

        String juego="";
        if(scopa==true){
            juego="Sc";
        }
        if(setenta==true){
            juego=juego+"Set";
        }

        npar = preferences.getInt(player+juego+"Records_Npartidas", defrec);
        nman = preferences.getInt(player+juego+"Records_Nmanos", defrec);
        pargan = preferences.getInt(player+juego+"Records_Pganadas", defrec);
        parper = preferences.getInt(player+juego+"Records_Pperdidas", defrec);
        mangan = preferences.getInt(player+juego+"Records_Mganadas", defrec);
        manper = preferences.getInt(player+juego+"Records_Mperdidas", defrec);
        // Best pairs default to player 0 and CPU 50, and worst pairs to player 50 and CPU 0. The
        // comparisons in the merge steps rely on these defaults losing to any real result.
        mejmanjug = preferences.getInt(player+juego+"Records_Mmanojug", 0);
        mejmanord = preferences.getInt(player+juego+"Records_Mmanoord", 50);
        mejparjug = preferences.getInt(player+juego+"Records_Mpartidajug", 0);
        mejparord = preferences.getInt(player+juego+"Records_Mpartidaord", 50);
        permanjug = preferences.getInt(player+juego+"Records_pmanojug", 50);
        permanord = preferences.getInt(player+juego+"Records_pmanoord", 0);
        perparjug = preferences.getInt(player+juego+"Records_ppartidajug", 50);
        perparord = preferences.getInt(player+juego+"Records_ppartidaord", 0);


        // Id that Connected stored after the last successful player lookup, or empty if none was
        // ever stored.
        String player2=preferences.getString("cplayer","");

        // Pending values are reloaded for the anonymous load, or for a player other than the
        // stored one. Each defaults to the total just read, so with no RecordsP key pnpar starts
        // equal to npar. When the player matches the stored id, the pending values from the
        // earlier anonymous load stay in memory.
        if(player.equals("")||(!player.equals(player2)&&!player2.equals(""))) {

            Depuracion2("CargaP:"+player+"/"+player2+" "+player.equals(""));
            pnpar = preferences.getInt(player + juego + "RecordsP_Npartidas", npar);
            pnman = preferences.getInt(player + juego + "RecordsP_Nmanos", nman);
            ppargan = preferences.getInt(player + juego + "RecordsP_Pganadas", pargan);
            pparper = preferences.getInt(player + juego + "RecordsP_Pperdidas", parper);
            pmangan = preferences.getInt(player + juego + "RecordsP_Mganadas", mangan);
            pmanper = preferences.getInt(player + juego + "RecordsP_Mperdidas", manper);
            pmejmanjug = preferences.getInt(player + juego + "RecordsP_Mmanojug", mejmanjug);
            pmejmanord = preferences.getInt(player + juego + "RecordsP_Mmanoord", mejmanord);
            pmejparjug = preferences.getInt(player + juego + "RecordsP_Mpartidajug", mejparjug);
            pmejparord = preferences.getInt(player + juego + "RecordsP_Mpartidaord", mejparord);
            ppermanjug = preferences.getInt(player + juego + "RecordsP_pmanojug", permanjug);
            ppermanord = preferences.getInt(player + juego + "RecordsP_pmanoord", permanord);
            pperparjug = preferences.getInt(player + juego + "RecordsP_ppartidajug", perparjug);
            pperparord = preferences.getInt(player + juego + "RecordsP_ppartidaord", perparord);
        }
        // A player not seen before runs actualizacpu, unless the pass already ended at step 10 or
        // the caller passed cargaPJ false. With initcpu at 0, as when called from Connected, that
        // call only resets reintentos.
        if(!player.equals("")&&!player.equals(player2)&&initcpu!=10&&cargaPJ){
            actualizacpu();
        }

    }
    /**
     * Checks only that a last signed-in account exists. The steps recheck it before every Games
     * request, so a sign-out between callbacks stops the chain instead of issuing calls without an
     * account.
     */
    protected boolean isSignedIn() {
        return GoogleSignIn.getLastSignedInAccount(this) != null;
    }

    /**
     * Entry point after sign-in. It loads the anonymous records, sets up Games popups, asks for
     * the current player id, and then either resets the chain to step 0 or resumes it at the
     * current step.
     */
    public void Connected(){
        final SharedPreferences preferences = getSharedPreferences("Escoba", Context.MODE_PRIVATE);
        // Only before the chain has progressed. This gives the pending sums computed below values
        // to work with before the player id arrives.
        if(initcpu==0) {
            cargarecords(preferences, "",true);
        }
        conectado=true;

        // Games popups, such as achievement banners, are shown at the top center of this
        // activity's content view.
        GamesClient gamesClient = Games.getGamesClient(this,GoogleSignIn.getLastSignedInAccount(this));
        gamesClient.setViewForPopups(findViewById(android.R.id.content));
        gamesClient.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // Cleared until the lookup succeeds, so any guardrecords call in between writes only the
        // anonymous copy.
        cplayer="";
        GoogleSignInAccount signedInAccount = GoogleSignIn.getLastSignedInAccount(this);
            // The player lookup needs the scopes of DEFAULT_GAMES_SIGN_IN. Without them cplayer
            // stays empty and no chain is started here.
            if (GoogleSignIn.hasPermissions(signedInAccount, signInOptions.getScopeArray())) {
                Games.getPlayersClient(this, signedInAccount);

            Games.getPlayersClient(this, signedInAccount).getCurrentPlayer().addOnSuccessListener(new OnSuccessListener<Player>() {
                @Override
                public void onSuccess(Player player) {
                    // The listener runs later on the main thread, after the reset block below, so
                    // lPJ_CPU starts with initcpu 0, leido -1 and a fresh retry budget. Storing
                    // cplayer makes the next cargarecords for this same id keep the pending values
                    // already in memory.
                    cplayer=player.getPlayerId();
                    if(initcpu==0){
                        cargarecords(preferences, cplayer,true);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("cplayer",cplayer);
                        editor.commit();
                        // A SecurityException from the Games client signs the user out through
                        // desconectabotones instead of propagating.
                        try {
                            lPJ_CPU();
                        } catch (SecurityException e) {
                            desconectabotones();
                        }
                    }
                }
            });
        }

        // At step 0 the chain state is reset and the counts of pending changes are computed. At
        // any later step the chain resumes with a centered list load for that step through
        // recactl.
        if(initcpu==0){
            initcpu=0;
            initonl=0;
            leido=-1;
            // Example: pnpar 2, ppargan 1 and pparper 1 give ppcpu 4. With nothing pending it
            // stays 0, and steps 0 to 2 then submit only in the case handled by their own checks.
            if(pnpar>0){
                ppcpu=pnpar+ppargan+pparper;
            }else{
                ppcpu=ppargan+pparper;
            }
            // Same sum for hands. For example, pnman 3, pmangan 2 and pmanper 1 give 6, which lets
            // steps 3 to 5 submit.
            pmcpu=pnman+pmangan+pmanper;
            reintentos=0;
        }else{
            recactl();
        }

    }
    /**
     * Step 0 load. It asks for one all-time entry of the leaderboard_partidas_jugadas_cpu board,
     * centered on the player, from the current collection, with forceReload true so cached data is
     * not used. The success listener is tied to this activity and is removed when the activity
     * stops.
     */
    private void lPJ_CPU() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_partidas_jugadas_cpu),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME, collection, 1, true)
                .addOnSuccessListener(this,
                        new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                            @Override
                            public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> dataAnnotatedData) {
                                processResultPJ_CPU(dataAnnotatedData,null, true, false);
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // A message starting with 26703 logs no_friends, sets collection to 0 for
                        // every later list load, and retries at once without counting an attempt.
                        if(e.getMessage().startsWith(Integer.toString(26703))){
                            Depuracion2("no_friends:"+initcpu);
                            collection=0;
                            if(isSignedIn()) {
                                lPJ_CPU();
                            }
                        }else {
                            // Other failures count toward maxreint. With maxreint 3, the first two
                            // retry. On the third, a message starting with 26504 lets the step
                            // continue with no remote data, but only while npar is still defrec.
                            // Any other message ends the chain at this step.
                            reintentos++;
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos == maxreint) {
                                if (isSignedIn() && npar == defrec) {
                                    processResultPJ_CPU(null, null, false, false);
                                }
                            } else if (isSignedIn() && reintentos < maxreint) {
                                lPJ_CPU();
                            }
                        }
                    }
                });
    }
    /**
     * Fallback for step 0. It loads the player's own all-time public score instead of a centered
     * list. A null result or a failure counts an attempt: below maxreint it tries again, otherwise
     * tim schedules another attempt after 10 seconds.
     */
    private void iPJ_CPU() { Games.getLeaderboardsClient(this,
            GoogleSignIn.getLastSignedInAccount(this))
            .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_partidas_jugadas_cpu),
                    LeaderboardVariant.TIME_SPAN_ALL_TIME,
                    LeaderboardVariant.COLLECTION_PUBLIC)
            .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                @Override
                public void onSuccess(AnnotatedData<LeaderboardScore> dataAnnotatedData) {
                    if (dataAnnotatedData != null) {
                        Depuracion2("iPJ_0");
                        processResultPJ_CPU(null,dataAnnotatedData,false, true);
                    } else {
                        Depuracion2("iPJ_1:"+reintentos);
                        reintentos++;
                        if(isSignedIn() && reintentos < maxreint){
                            iPJ_CPU();
                        } else{
                            tim();
                        }
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Depuracion2("iPJ_2:"+reintentos);
                    reintentos++;
                    if(isSignedIn() && reintentos < maxreint){
                        iPJ_CPU();
                    } else{
                        tim();
                    }
                }
            });
    }
    /**
     * Resets only the shared retry counter.
     */
    public void actualizaonl(){
        reintentos=0;
    }

    /**
     * Called by every step after it increments initcpu. At most steps it only resets reintentos.
     * At minrec it rebuilds the game and hand totals, then flushes and saves. At 10 it uses leido
     * to choose between another full pass, a final flush, or a reload of the player's records.
     */
    public void actualizacpu(){
        reintentos=0;
        if(initcpu==10){
            Depuracion2("init10:"+leido);
            // The first remote read came after step 0, so step 0 ran without remote data. The pass
            // restarts from step 0 with leido 0, so every step rebuilds its total as pending plus
            // remote.
            if(leido>0){
                initcpu=0;
                initonl=0;
                reintentos=0;
                leido=0;
                try {
                    lPJ_CPU();
                } catch (SecurityException e) {
                    desconectabotones();
                }
            }else if(leido==0){
                actpend();
                guardrecords();
            }else if(leido==-1) {
                SharedPreferences preferences = getSharedPreferences("Escoba", Context.MODE_PRIVATE);
                cargarecords(preferences, cplayer,false);
            }
        }else if (initcpu==minrec){
            if(leido==0){
                pnpar=pargan+parper-anpar;
                npar=pargan+parper;
                if(nman<mangan+manper){
                    pnman=mangan+manper-anman;
                    nman=mangan+manper;
                }
            }
            // Needs a remote read, more wins than losses, and at least 100 games.
            if(leido!=-1&&pargan>parper&&npar>=100) {
                if (isSignedIn()) {
                    Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                            .unlockImmediate(getString(R.string.achievement_ganar_a_la_cpu_en_partidas));
                }
            }
       // Flushes what is still pending and saves before step 6 starts.
       actpend();
       guardrecords();
        }
    }
    /**
     * Submits each pending leaderboard value and clears it. Counts are submitted as full totals
     * (npar rather than pnpar), and only when their pending part is positive. Best and worst
     * results are packed into a single score each and reset to their sentinels.
     */
    protected void actpend(){


      if(isSignedIn()) {
          if (pnpar > 0) {
              Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                      .submitScore(getString(R.string.leaderboard_partidas_jugadas_cpu), npar);
              pnpar = 0;
          }
          if (ppargan > 0) {
              Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                      .submitScore(getString(R.string.leaderboard_partidas_ganadas_cpu), pargan);
              ppargan = 0;
          }
          if (pparper > 0) {
              Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                      .submitScore(getString(R.string.leaderboard_partidas_perdidas_cpu), parper);
              pparper = 0;
          }
          if (pnman > 0) {
              Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                      .submitScore(getString(R.string.leaderboard_manos_jugadas_cpu), nman);
              pnman = 0;
          }
          if (pmangan > 0) {
              Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                      .submitScore(getString(R.string.leaderboard_manos_ganadas_cpu), mangan);
              pmangan = 0;
          }
          if (pmanper > 0) {
              Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                      .submitScore(getString(R.string.leaderboard_manos_perdidas_cpu), manper);
              pmanper = 0;
          }
            // Packs the best game as jug + (jug - ord) * 100. For example, 21 to 15 gives 621, and
            // 10 to 21 gives -1090. processResultMejP_CPU unpacks both back into the original
            // pair.
            if(pmejparjug!=0&&pmejparord!=50) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_mejor_partida_cpu), pmejparjug + (pmejparjug - pmejparord) * 100);
                pmejparjug = 0;
                pmejparord = 50;
            }
            // Packs the best hand as jug - ord + jug * 100. For example, 8 to 3 gives 805, and 2
            // to 6 gives 196.
            if(pmejmanjug!=0&&pmejmanord!=50) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_mejor_mano_cpu), pmejmanjug - pmejmanord + pmejmanjug * 100);
                pmejmanjug = 0;
                pmejmanord = 50;
            }
            // Packs the worst game with the CPU points in the role the player has for the best
            // game: ord + (ord - jug) * 100. CPU 21 to player 12 gives 921.
            if(pperparjug!=50&&pperparord!=0) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_peor_partida_cpu), pperparord + (pperparord - pperparjug) * 100);
                pperparjug = 50;
                pperparord = 0;
            }
            // Packs the worst hand as ord - jug + ord * 100. CPU 9 to player 4 gives 905.
            if(ppermanjug!=50&&ppermanord!=0) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_peor_mano_cpu), ppermanord - ppermanjug + ppermanord * 100);
                ppermanjug = 50;
                ppermanord = 0;
            }
        }

    }
    /**
     * Called wherever a Games call throws SecurityException. It signs out only when an account is
     * present.
     */
    protected void desconectabotones(){
        if (isSignedIn()) {
            signOut();
        }
    }

    /**
     * Uses a separate client built from the default games options. Nothing runs on completion, and
     * the records in memory and initcpu are left as they are.
     */
    protected void signOut() {
        GoogleSignInOptions signInOptions =
                GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
        GoogleSignInClient signInClient = GoogleSignIn.getClient(this,
                signInOptions);
        signInClient.signOut().addOnCompleteListener(this,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // at this point, the user is signed out.
                    }
                });
    }

    /**
     * Step 4 load, for leaderboard_manos_ganadas_cpu, with the same centered list request and
     * retry rules as lPJ_CPU.
     */
    private void lMG_CPU() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_manos_ganadas_cpu),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME, collection, 1, true)
                .addOnSuccessListener(this,
                        new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                            @Override
                            public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> dataAnnotatedData) {
                                processResultMG_CPU(dataAnnotatedData,null, true, false);
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if(e.getMessage().startsWith(Integer.toString(26703))){
                            Depuracion2("no_friends:"+initcpu);
                            collection=0;
                            if(isSignedIn()) {
                                lMG_CPU();
                            }
                        }else {
                            reintentos++;
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos == maxreint) {
                                // After the third failure with a 26504 message, the step continues
                                // without remote data only while mangan is still defrec.
                                if (isSignedIn() && mangan == defrec) {
                                    processResultMG_CPU(null, null, false, false);
                                }
                            } else if (isSignedIn() && reintentos < maxreint) {
                                lMG_CPU();
                            }
                        }
                    }
                });
    }
    /**
     * Step 4 fallback, loading the player's own score. It follows the same retry and tim rules as
     * iPJ_CPU.
     */
    private void iMG_CPU() {
        Games.getLeaderboardsClient(this,
                GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_manos_ganadas_cpu),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> dataAnnotatedData) {
                        if (dataAnnotatedData != null) {
                            processResultMG_CPU(null,dataAnnotatedData,false, true);
                        } else {
                            reintentos++;
                            if(isSignedIn() && reintentos < maxreint){
                                iMG_CPU();
                            } else{
                                tim();
                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                reintentos++;
                if(isSignedIn() && reintentos < maxreint){
                    iMG_CPU();
                } else{
                    tim();
                }
            }
        });
    }
    /**
     * Step 3 load, for leaderboard_manos_jugadas_cpu, with the same request and retry rules as
     * lPJ_CPU.
     */
    private void lMJ_CPU() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_manos_jugadas_cpu),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME, collection, 1, true)
                .addOnSuccessListener(this,
                        new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                            @Override
                            public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> dataAnnotatedData) {
                                processResultMJ_CPU(dataAnnotatedData,null, true, false);
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if(e.getMessage().startsWith(Integer.toString(26703))){
                            Depuracion2("no_friends:"+initcpu);
                            collection=0;
                            if(isSignedIn()) {
                                lMJ_CPU();
                            }
                        }else {
                            reintentos++;
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos == maxreint) {
                                // Here the step continues without remote data only while nman is
                                // still defrec.
                                if (isSignedIn() && nman == defrec) {
                                    processResultMJ_CPU(null, null, false, false);
                                }
                            } else if (isSignedIn() && reintentos < maxreint) {
                                lMJ_CPU();
                            }
                        }
                    }
                });
    }
    /**
     * Step 3 fallback, loading the player's own score, with the same retry and tim rules as
     * iPJ_CPU.
     */
    private void iMJ_CPU() { Games.getLeaderboardsClient(this,
            GoogleSignIn.getLastSignedInAccount(this))
            .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_manos_jugadas_cpu),
                    LeaderboardVariant.TIME_SPAN_ALL_TIME,
                    LeaderboardVariant.COLLECTION_PUBLIC)
            .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                @Override
                public void onSuccess(AnnotatedData<LeaderboardScore> dataAnnotatedData) {
                    if (dataAnnotatedData != null) {
                        processResultMJ_CPU(null,dataAnnotatedData,false, true);
                    } else {
                        reintentos++;
                        if(isSignedIn() && reintentos < maxreint){
                            iMJ_CPU();
                        } else{
                            tim();
                        }
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    reintentos++;
                    if(isSignedIn() && reintentos < maxreint){
                        iMJ_CPU();
                    } else{
                        tim();
                    }
                }
            });
    }
    /**
     * Step 5 load, for leaderboard_manos_perdidas_cpu, with the same request and retry rules as
     * lPJ_CPU.
     */
    private void lMP_CPU() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_manos_perdidas_cpu),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME, collection, 1, true)
                .addOnSuccessListener(this,
                        new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                            @Override
                            public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> dataAnnotatedData) {
                                processResultMP_CPU(dataAnnotatedData,null, true, false);
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if(e.getMessage().startsWith(Integer.toString(26703))){
                            Depuracion2("no_friends:"+initcpu);
                            collection=0;
                            if(isSignedIn()) {
                                lMP_CPU();
                            }
                        }else {
                            reintentos++;
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos == maxreint) {
                                // Here the step continues without remote data only while manper is
                                // still defrec.
                                if (isSignedIn() && manper == defrec) {
                                    processResultMP_CPU(null, null, false, false);
                                }
                            } else if (isSignedIn() && reintentos < maxreint) {
                                lMP_CPU();
                            }
                        }
                    }
                });
    }
    /**
     * Step 5 fallback, loading the player's own score, with the same retry and tim rules as
     * iPJ_CPU.
     */
    private void iMP_CPU() { Games.getLeaderboardsClient(this,
            GoogleSignIn.getLastSignedInAccount(this))
            .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_manos_perdidas_cpu),
                    LeaderboardVariant.TIME_SPAN_ALL_TIME,
                    LeaderboardVariant.COLLECTION_PUBLIC)
            .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                @Override
                public void onSuccess(AnnotatedData<LeaderboardScore> dataAnnotatedData) {
                    if (dataAnnotatedData != null) {
                        processResultMP_CPU(null,dataAnnotatedData,false, true);
                    } else {
                        reintentos++;
                        if(isSignedIn() && reintentos < maxreint){
                            iMP_CPU();
                        } else{
                            tim();
                        }
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    reintentos++;
                    if(isSignedIn() && reintentos < maxreint){
                        iMP_CPU();
                    } else{
                        tim();
                    }
                }
            });
    }
    /**
     * Step 1 load, for leaderboard_partidas_ganadas_cpu, with the same request and retry rules as
     * lPJ_CPU.
     */
    private void lPG_CPU() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_partidas_ganadas_cpu),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME, collection, 1, true)
                .addOnSuccessListener(this,
                        new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                            @Override
                            public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> dataAnnotatedData) {
                                processResultPG_CPU(dataAnnotatedData,null, true, false);
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if(e.getMessage().startsWith(Integer.toString(26703))){
                            Depuracion2("no_friends:"+initcpu);
                            collection=0;
                            if(isSignedIn()) {
                                lPG_CPU();
                            }
                        }else {
                            reintentos++;
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos == maxreint) {
                                // Here the step continues without remote data only while pargan is
                                // still defrec.
                                if (isSignedIn() && pargan == defrec) {
                                    processResultPG_CPU(null, null, false, false);
                                }
                            } else if (isSignedIn() && reintentos < maxreint) {
                                lPG_CPU();
                            }
                        }
                    }
                });
    }
    /**
     * Step 1 fallback, loading the player's own score, with the same retry and tim rules as
     * iPJ_CPU.
     */
    private void iPG_CPU() { Games.getLeaderboardsClient(this,
            GoogleSignIn.getLastSignedInAccount(this))
            .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_partidas_ganadas_cpu),
                    LeaderboardVariant.TIME_SPAN_ALL_TIME,
                    LeaderboardVariant.COLLECTION_PUBLIC)
            .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                @Override
                public void onSuccess(AnnotatedData<LeaderboardScore> dataAnnotatedData) {
                    if (dataAnnotatedData != null) {
                        processResultPG_CPU(null,dataAnnotatedData,false, true);
                    } else {
                        reintentos++;
                        if(isSignedIn() && reintentos < maxreint){
                            iPG_CPU();
                        } else{
                            tim();
                        }
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    reintentos++;
                    if(isSignedIn() && reintentos < maxreint){
                        iPG_CPU();
                    } else{
                        tim();
                    }
                }
            });
    }
    /**
     * Step 2 load, for leaderboard_partidas_perdidas_cpu, with the same request and retry rules as
     * lPJ_CPU.
     */
    private void lPP_CPU() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_partidas_perdidas_cpu),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME, collection, 1, true)
                .addOnSuccessListener(this,
                        new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                            @Override
                            public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> dataAnnotatedData) {
                                processResultPP_CPU(dataAnnotatedData,null, true, false);
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if(e.getMessage().startsWith(Integer.toString(26703))){
                            Depuracion2("no_friends:"+initcpu);
                            collection=0;
                            if(isSignedIn()) {
                                lPP_CPU();
                            }
                        }else {
                            reintentos++;
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos == maxreint) {
                                // Here the step continues without remote data only while parper is
                                // still defrec.
                                if (isSignedIn() && parper == defrec) {
                                    processResultPP_CPU(null, null, false, false);
                                }
                            } else if (isSignedIn() && reintentos < maxreint) {
                                lPP_CPU();
                            }
                        }
                    }
                });
    }

    /**
     * Step 2 fallback, loading the player's own score, with the same retry and tim rules as
     * iPJ_CPU.
     */
    private void iPP_CPU() { Games.getLeaderboardsClient(this,
            GoogleSignIn.getLastSignedInAccount(this))
            .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_partidas_perdidas_cpu),
                    LeaderboardVariant.TIME_SPAN_ALL_TIME,
                    LeaderboardVariant.COLLECTION_PUBLIC)
            .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                @Override
                public void onSuccess(AnnotatedData<LeaderboardScore> dataAnnotatedData) {
                    if (dataAnnotatedData != null) {
                        processResultPP_CPU(null,dataAnnotatedData,false, true);
                    } else {
                        reintentos++;
                        if(isSignedIn() && reintentos < maxreint){
                            iPP_CPU();
                        } else{
                            tim();
                        }
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    reintentos++;
                    if(isSignedIn() && reintentos < maxreint){
                        iPP_CPU();
                    } else{
                        tim();
                    }
                }
            });
    }
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // This must run before any records are read, because the variant flags change every key
        // prefix to ScSet.
        if (getString(R.string.idioma).equals("it")) {
            pungana = 11;
            scopa = true;
            setenta = true;
        }
        // Kept for Connected, whose player lookup checks the account against these scopes.
        signInOptions =
                GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
        mGoogleSignInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());

        // A user who is already signed in connects at once. Otherwise onResume tries a silent
        // sign-in, but only after the chain has made progress.
        if (isSignedIn()) {
            Connected();
        }

    }

    /**
     * Schedules at most one retry. While timer2 is set, further calls do nothing.
     */
    private void tim(){
        if(timer2==null) {
            Depuracion2("itim:"+initcpu);
            timer2 = new Timer();
            myTimerTask2 = new MyTimerTask2();
            // The first run comes after 10 seconds. That run cancels the timer itself, so the
            // 10-second period does not lead to repeated runs.
            timer2.schedule(myTimerTask2, 10000, 10000);
        }
    }
    /**
     * Tries a silent sign-in only when the last account lacks the games scopes.
     */
    protected void signInSilently() {
        GoogleSignInOptions signInOptions =
                GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
        if (!GoogleSignIn.hasPermissions(
                GoogleSignIn.getLastSignedInAccount(this),
                signInOptions.getScopeArray())) {

            GoogleSignInClient signInClient = GoogleSignIn.getClient(this,
                    signInOptions);
            // The listener is bound to this activity. A successful result connects unless
            // Connected already ran in this session.
            signInClient.silentSignIn().addOnCompleteListener(this,
                    new OnCompleteListener<GoogleSignInAccount>() {
                        @Override
                        public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                            if (task.isSuccessful()) {
                                // The signed in account is stored in the task's result.
                                GoogleSignInAccount signedInAccount = task.getResult();
                                if(isSignedIn()&&!conectado){
                                    Connected();
                                 }
                            }
                        }
                    });
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        // Reconnects after a pause, because onPause cleared conectado. Connected then resumes the
        // chain at the step where it stopped.
        if (isSignedIn()) {
            if(!conectado){
                Connected();
            }
        }else if(initcpu>0){
            signInSilently();
        }

    }
    @Override
    public void onPause(){
        super.onPause();
        // Takes the same class lock as MyTimerTask2, so a timer run that is already in progress
        // finishes before the timer is dropped.
        synchronized (recordutils.class) {
            if (timer2 != null) {
                timer2.cancel();
                timer2 = null;
            }
        }
        // Saves totals and pending values, then clears conectado so the next onResume runs
        // Connected again. initcpu is kept, so the merge resumes at the same step.
        guardrecords();
        conectado=false;
    }
    /**
     * While the chain is still at step 0, reloads the anonymous records so the totals match what
     * was last saved.
     */
    @Override
    public void onStart(){
        super.onStart();
        SharedPreferences preferences = getSharedPreferences("Escoba", Context.MODE_PRIVATE);
        if(initcpu==0) {
            cargarecords(preferences, "",true);
        }
    }
    /**
     * Logs every message under a fixed tag, and also shows it as a toast, but only when the
     * package name is com.game.escoba_on.
     */
    protected void Depuracion2(String Texto){

        if(this.getPackageName().equals("com.game.escoba_on")){
            Toast.makeText(getApplicationContext(),Texto,Toast.LENGTH_SHORT).show();
        }
        Log.d("Melele", Texto);
    }
    /**
     * Merges step 0. listado means dataOrNull holds a centered list, and iniciando means
     * playerScore holds the player's own score. When both are false, the list load kept failing
     * and the step goes on with no remote value. The initcpu check ignores results that arrive for
     * any step other than the current one.
     */
    private void processResultPJ_CPU(AnnotatedData<LeaderboardsClient.LeaderboardScores> dataOrNull,AnnotatedData<LeaderboardScore> playerScore, boolean listado, boolean iniciando) {
        try {
            if(initcpu==0){
                // A null list counts an attempt and is reloaded, or is retried from the direct
                // load when iniciando is set. online lifts the maxreint cap.
                if(dataOrNull==null && listado==true){
                    if(iniciando){
                        reintentos++;
                        if(isSignedIn() && (reintentos < maxreint||online)) {
                            iPJ_CPU();
                        }else{
                            tim();
                        }
                    }else{
                        reintentos++;
                        if(isSignedIn() && (reintentos < maxreint||online))  {
                            lPJ_CPU();
                        }
                    }
                }else{
                    // anpar becomes the remote count, or stays 0 when nothing is read.
                    anpar=0;
                    long puntuac=0;
                    if(listado==true) {
                        if(dataOrNull.get().getScores().getCount()>0){
                            // If the first entry of a centered list belongs to another player, the
                            // direct score load is used instead. The buffer is released here
                            // because the early return skips the release at the end.
                            if(!dataOrNull.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)){
                                if(isSignedIn()){
                                    iPJ_CPU();
                                }
                                dataOrNull.get().release();
                                return;
                            }
                            puntuac=dataOrNull.get().getScores().get(0).getRawScore();
                            anpar=(int)puntuac;
                            // leido records the first step that read a remote score for this
                            // player.
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                    }else if(iniciando){
                        // A null score object means the player has no score on this board. anpar
                        // stays 0, but the load still counts as a read for leido.
                        if(playerScore.get()!=null) {
                            puntuac = playerScore.get().getRawScore();
                            anpar =(int)puntuac;
                        }
                        if (leido == -1) {
                            leido = initcpu;
                        }

                    }
                    // The total is remote plus pending. With remote 40 and pnpar 3, npar is 43, it
                    // is submitted, and anpar is raised to 43.
                    npar=anpar+pnpar;
                    // Submission needs some pending game change, and either a remote read or no
                    // remote value at all, which is the case when npar equals pnpar.
                    if(ppcpu>0&&(leido!=-1||npar==pnpar )) {
                        if (isSignedIn()) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_partidas_jugadas_cpu), npar);
                            if(npar>anpar){
                                anpar=npar;
                            }
                            if(pnpar>0){
                                pnpar=0;
                                guardrecords();
                            }
                        }
                    }
                    // initcpu becomes 1. For this step actualizacpu only resets the retry budget
                    // before step 1 starts.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn()) {
                        lPG_CPU();
                    }
                }
            }
            // This also releases the buffer of a list that arrived while another step was current.
            if(listado){
                dataOrNull.get().release();
            }
        } catch (SecurityException e) {
            desconectabotones();
        }
    }
    /**
     * Merges step 1 (wins) in the same way. Here the remote value is added to the pending ppargan
     * to form pargan.
     */
    private void processResultPG_CPU(AnnotatedData<LeaderboardsClient.LeaderboardScores> dataOrNull,AnnotatedData<LeaderboardScore> playerScore, boolean listado, boolean iniciando) {
        try {
            if(initcpu==1){
                if(dataOrNull==null && listado==true){
                    if(iniciando){
                        reintentos++;
                        if(isSignedIn() && (reintentos < maxreint||online)) {
                            iPG_CPU();
                        }else{
                            tim();
                        }
                    }else{
                        reintentos++;
                        if(isSignedIn() && (reintentos < maxreint||online))  {
                            lPG_CPU();
                        }
                    }
                }else{
                    // Remembers the current total so it can be restored if the list turns out to
                    // belong to another player.
                    long puntuac=pargan;
                    // Once some step has read remote data, the total is rebuilt from the pending
                    // part. For example, pending 2 plus remote 12 gives 14. Before any read, a
                    // list with no entries leaves the loaded total unchanged.
                    if(leido!=-1) {
                        pargan=ppargan;
                    }
                    if(listado==true) {
                        if(dataOrNull.get().getScores().getCount()>0){
                            if(!dataOrNull.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)){
                                pargan=(int)puntuac;
                                if(isSignedIn()){
                                    iPG_CPU();
                                }
                                dataOrNull.get().release();
                                return;
                            }
                            puntuac=dataOrNull.get().getScores().get(0).getRawScore();
                            pargan=(int) (ppargan+puntuac);
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                    }else if(iniciando){
                        if(playerScore.get()!=null) {
                            puntuac = playerScore.get().getRawScore();
                            pargan =(int)( ppargan+puntuac);
                        }
                        if (leido == -1) {
                            leido = initcpu;
                        }

                    }

                    // Same check as step 0. The no-remote case shows up as pargan equal to
                    // ppargan.
                    if(ppcpu>0&&(leido!=-1||pargan== ppargan)) {

                        if (isSignedIn()) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_partidas_ganadas_cpu), pargan);

                            if(ppargan>0){
                                ppargan=0;
                                guardrecords();
                            }
                        }
                    }

                    initcpu++;
                    actualizacpu();
                    // Only after a remote read: any win unlocks the first achievement and sets the
                    // progress of the incremental one to the merged win total.
                    if(leido!=-1) {
                        if(pargan>0) {
                            if (isSignedIn()) {
                                Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                        .unlockImmediate(getString(R.string.achievement_ganar_partida_contra_cpu));
                                Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                        .setStepsImmediate(getString(R.string.achievement_ganar_100_partidas_cpu), pargan);
                            }
                        }
                    }
                    if (isSignedIn()) {
                        lPP_CPU();
                    }
                }
            }
            if(listado){
                dataOrNull.get().release();
            }
        } catch (SecurityException e) {
            desconectabotones();
        }
    }
    /**
     * Merges step 2 (losses) with pparper, in the same pattern as step 1 but without achievements,
     * and then starts the hands steps.
     */
    private void processResultPP_CPU(AnnotatedData<LeaderboardsClient.LeaderboardScores> dataOrNull,AnnotatedData<LeaderboardScore> playerScore, boolean listado, boolean iniciando) {
        try {
            if(initcpu==2){
                if(dataOrNull==null && listado==true){
                    if(iniciando){
                        reintentos++;
                        if(isSignedIn() && (reintentos < maxreint||online)) {
                            iPP_CPU();
                        }else{
                            tim();
                        }
                    }else{
                        reintentos++;
                        if(isSignedIn() && (reintentos < maxreint||online))  {
                            lPP_CPU();
                        }
                    }
                }else{
                    // Same restore-and-rebuild handling as step 1. If the list belongs to another
                    // player, parper returns to the remembered value.
                    long puntuac=parper;
                    if(leido!=-1) {
                        parper=pparper;
                    }
                    if(listado==true) {
                        if(dataOrNull.get().getScores().getCount()>0){
                            if(!dataOrNull.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)){
                                parper=(int)puntuac;
                                if(isSignedIn()){
                                    iPP_CPU();
                                }
                                dataOrNull.get().release();
                                return;
                            }
                            puntuac=dataOrNull.get().getScores().get(0).getRawScore();
                            parper=(int) (pparper+puntuac);
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                    }else if(iniciando){
                        if(playerScore.get()!=null) {
                            puntuac = playerScore.get().getRawScore();
                            parper = (int)(pparper+puntuac);
                        }
                        if (leido == -1) {
                            leido = initcpu;
                        }

                    }
                    // Same submit check as step 1, with the no-remote case seen as parper equal to
                    // pparper.
                    if(ppcpu>0&&(leido!=-1||parper== pparper)) {
                        if (isSignedIn()) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_partidas_perdidas_cpu), parper);
                            if(pparper>0){
                                pparper=0;
                                guardrecords();
                            }
                        }
                    }
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn()) {
                        lMJ_CPU();
                    }
                }
            }
            if(listado){
                dataOrNull.get().release();
            }
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * Merges step 3 (hands) in the same way as step 0, using anman, pnman and the pmcpu check.
     */
    private void processResultMJ_CPU(AnnotatedData<LeaderboardsClient.LeaderboardScores> dataOrNull,AnnotatedData<LeaderboardScore> playerScore, boolean listado, boolean iniciando) {
        try {
            if(initcpu==3){
                if(dataOrNull==null && listado==true){
                    if(iniciando){
                        reintentos++;
                        if(isSignedIn() && (reintentos < maxreint||online)) {
                            iMJ_CPU();
                        }else{
                            tim();
                        }
                    }else{
                        reintentos++;
                        if(isSignedIn() && (reintentos < maxreint||online))  {
                            lMJ_CPU();
                        }
                    }
                }else{
                    anman=0;
                    long puntuac=0;
                    if(listado==true) {
                        if(dataOrNull.get().getScores().getCount()>0){
                            if(!dataOrNull.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)){
                                if(isSignedIn()){
                                    iMJ_CPU();
                                }
                                dataOrNull.get().release();
                                return;
                            }
                            puntuac=dataOrNull.get().getScores().get(0).getRawScore();
                            anman=(int) puntuac;
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                    }else if(iniciando){
                        if(playerScore.get()!=null) {
                            puntuac = playerScore.get().getRawScore();
                            anman =(int)puntuac;
                        }
                        if (leido == -1) {
                            leido = initcpu;
                        }

                    }
                    // For example, remote 120 plus pnman 5 gives nman 125, which is submitted, and
                    // anman is raised to match.
                    nman=anman+pnman;
                    if(pmcpu>0&&(leido!=-1||nman== pnman)) {
                        if (isSignedIn()) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_manos_jugadas_cpu), nman);
                            if(nman>anman){
                                anman=nman;
                            }
                            if(pnman>0){
                                pnman=0;
                                guardrecords();
                            }
                        }
                    }
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn()) {
                        lMG_CPU();
                    }
                }
            }
            if(listado){
                dataOrNull.get().release();
            }
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * Merges step 4 (hands won) in the same pattern as step 1, using pmangan and the pmcpu check.
     */
    private void processResultMG_CPU(AnnotatedData<LeaderboardsClient.LeaderboardScores> dataOrNull,AnnotatedData<LeaderboardScore> playerScore, boolean listado, boolean iniciando) {
        try {
            if(initcpu==4){
                if(dataOrNull==null && listado==true){
                    if(iniciando){
                        reintentos++;
                        if(isSignedIn() && (reintentos < maxreint||online)) {
                            iMG_CPU();
                        }else{
                            tim();
                        }
                    }else{
                        reintentos++;
                        if(isSignedIn() && (reintentos < maxreint||online))  {
                            lMG_CPU();
                        }
                    }
                }else{
                    long puntuac=mangan;
                    if(leido!=-1) {
                        mangan=pmangan;
                    }
                    if(listado==true) {
                        if(dataOrNull.get().getScores().getCount()>0){
                            if(!dataOrNull.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)){
                                mangan=(int)puntuac;
                                if(isSignedIn()){
                                    iMG_CPU();
                                }
                                dataOrNull.get().release();
                                return;
                            }
                            puntuac=dataOrNull.get().getScores().get(0).getRawScore();
                            mangan=(int) (pmangan+puntuac);
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                    }else if(iniciando){
                        if(playerScore.get()!=null) {
                            puntuac = playerScore.get().getRawScore();
                            mangan = (int)(pmangan+ puntuac);
                        }
                        if (leido == -1) {
                            leido = initcpu;
                        }

                    }

                    if(pmcpu>0&&(leido!=-1||mangan== pmangan)) {
                        if (isSignedIn()) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_manos_ganadas_cpu), mangan);
                            if(pmangan>0){
                                pmangan=0;
                                guardrecords();
                            }
                        }
                    }
                    initcpu++;
                    actualizacpu();
                    // Only after a remote read, any won hand unlocks the hand achievement.
                    if(leido!=-1) {
                        if(mangan>0) {
                            if (isSignedIn()) {
                                Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))           .unlockImmediate(getString(R.string.achievement_ganar_mano_cpu));
                            }
                        }
                    }
                    if (isSignedIn()) {
                        lMP_CPU();
                    }
                }
            }
            if(listado){
                dataOrNull.get().release();
            }
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * Merges step 5 (hands lost) in the same pattern as step 1, using pmanper and the pmcpu check.
     */
    private void processResultMP_CPU(AnnotatedData<LeaderboardsClient.LeaderboardScores> dataOrNull,AnnotatedData<LeaderboardScore> playerScore, boolean listado, boolean iniciando) {
        try {
            if(initcpu==5){
                if(dataOrNull==null && listado==true){
                    if(iniciando){
                        reintentos++;
                        if(isSignedIn() && (reintentos < maxreint||online)) {
                            iMP_CPU();
                        }else{
                            tim();
                        }
                    }else{
                        reintentos++;
                        if(isSignedIn() && (reintentos < maxreint||online))  {
                            lMP_CPU();
                        }
                    }
                }else{
                    long puntuac=manper;
                    if(leido!=-1) {
                        manper=pmanper;
                    }

                    if(listado==true) {
                        if(dataOrNull.get().getScores().getCount()>0){
                            if(!dataOrNull.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)){
                                manper=(int)puntuac;
                                if(isSignedIn()){
                                    iMP_CPU();
                                }
                                dataOrNull.get().release();
                                return;
                            }
                            puntuac=dataOrNull.get().getScores().get(0).getRawScore();
                            manper=(int) (pmanper+puntuac);
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                    }else if(iniciando){
                        if(playerScore.get()!=null) {
                            puntuac = playerScore.get().getRawScore();
                            manper = (int)(pmanper+ puntuac);
                        }
                        if (leido == -1) {
                            leido = initcpu;
                        }

                    }

                    if(pmcpu>0&&(leido!=-1||manper== pmanper)) {
                        if (isSignedIn()) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_manos_perdidas_cpu), manper);
                            if(pmanper>0){
                                pmanper=0;
                                guardrecords();
                            }
                        }
                    }
                    // initcpu becomes 6 (minrec), so actualizacpu now rebuilds the counts, flushes
                    // pending values and saves before the best-game step begins.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn()) {
                        lMejP_CPU();
                    }
                }
            }
            if(listado){
                dataOrNull.get().release();
            }
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * Step 6 load, for leaderboard_mejor_partida_cpu, with the same request and retry rules as
     * lPJ_CPU.
     */
    private void lMejP_CPU() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_mejor_partida_cpu),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME, collection, 1, true)
                .addOnSuccessListener(this,
                        new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                            @Override
                            public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> dataAnnotatedData) {
                                processResultMejP_CPU(dataAnnotatedData,null, true, false);
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if(e.getMessage().startsWith(Integer.toString(26703))){
                            Depuracion2("no_friends:"+initcpu);
                            collection=0;
                            if(isSignedIn()) {
                                lMejP_CPU();
                            }
                        }else {
                            reintentos++;
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos == maxreint) {
                                // Here the step continues without remote data only while the best
                                // game pair still has its 0/50 defaults.
                                if (isSignedIn() && mejparjug == 0 && mejparord == 50) {
                                    processResultMejP_CPU(null, null, false, false);
                                }
                            } else if (isSignedIn() && reintentos < maxreint) {
                                lMejP_CPU();
                            }
                        }
                    }
                });
    }
    /**
     * Step 6 fallback, loading the player's own score, with the same retry and tim rules as
     * iPJ_CPU.
     */
    private void iMejP_CPU() { Games.getLeaderboardsClient(this,
            GoogleSignIn.getLastSignedInAccount(this))
            .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_mejor_partida_cpu),
                    LeaderboardVariant.TIME_SPAN_ALL_TIME,
                    LeaderboardVariant.COLLECTION_PUBLIC)
            .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                @Override
                public void onSuccess(AnnotatedData<LeaderboardScore> dataAnnotatedData) {
                    if (dataAnnotatedData != null) {
                        processResultMejP_CPU(null,dataAnnotatedData,false, true);
                    } else {
                        reintentos++;
                        if(isSignedIn() && reintentos < maxreint){
                            iMejP_CPU();
                        } else{
                            tim();
                        }
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    reintentos++;
                    if(isSignedIn() && reintentos < maxreint){
                        iMejP_CPU();
                    } else{
                        tim();
                    }
                }
            });
    }
    /**
     * Merges step 6. It unpacks the remote best game into player and CPU points, keeps the better
     * of it and the pending best, submits the pending best when allowed, and unlocks the margin
     * achievements.
     */
    private void processResultMejP_CPU(AnnotatedData<LeaderboardsClient.LeaderboardScores> dataOrNull,AnnotatedData<LeaderboardScore> playerScore, boolean listado, boolean iniciando) {
        try {
            if(initcpu==6){
                if(dataOrNull==null && listado==true){
                    if(iniciando){
                        reintentos++;
                        if(isSignedIn() && (reintentos < maxreint||online)) {
                            iMejP_CPU();
                        }else{
                            tim();
                        }
                    }else{
                        reintentos++;
                        if(isSignedIn() && (reintentos < maxreint||online))  {
                            lMejP_CPU();
                        }
                    }
                }else{
                    // The loaded pair is kept so it can be restored if the list belongs to another
                    // player.
                    int puntuacord=mejparord;
                    int puntuacjug=mejparjug;
                    // After a remote read the merge starts from the pending best, so the remote
                    // pair has to beat it to replace it.
                    if(leido!=-1) {
                        mejparjug=pmejparjug;
                        mejparord=pmejparord;
                    }


                    if(listado==true) {
                        if(dataOrNull.get().getScores().getCount()>0){
                            if(!dataOrNull.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)){
                                mejparjug=puntuacjug;
                                mejparord=puntuacord;

                                if(isSignedIn()){
                                    iMejP_CPU();
                                }
                                dataOrNull.get().release();
                                return;
                            }
                            // score = (player - cpu) * 100 + player points
                            puntuacjug=(int)(dataOrNull.get().getScores().get(0).getRawScore()%100);
                            // Unpacks the packed score. For example, 621 gives jug 21 and ord 21 -
                            // 6 = 15.
                            puntuacord=(int)(puntuacjug-(dataOrNull.get().getScores().get(0).getRawScore()-puntuacjug)/100);
                            // Java's remainder keeps the sign of a negative score, so the pair is
                            // corrected. For example, -1090 first gives jug -90 and ord -80, which
                            // the correction turns into 10 and 21.
                            if(puntuacjug<0){
                                puntuacjug=puntuacjug+100;
                                puntuacord=puntuacord+100+1;
                            }
                            // The remote pair wins when its margin is larger, or when the margins
                            // are equal and it has more player points. For example, 21-15 (margin
                            // 6) beats 18-14 (margin 4).
                            if (puntuacjug-puntuacord>pmejparjug-pmejparord||(puntuacjug-puntuacord==pmejparjug-pmejparord&&puntuacjug>pmejparjug)){
                                mejparjug=puntuacjug;
                                mejparord=puntuacord;
                            }
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                    }else if(iniciando){
                        if(playerScore.get()!=null) {
                            puntuacjug = (int) (playerScore.get().getRawScore() % 100);
                            puntuacord = (int) (puntuacjug - (playerScore.get().getRawScore() - puntuacjug) / 100);
                            if(puntuacjug<0){
                                puntuacjug=puntuacjug+100;
                                puntuacord=puntuacord+100+1;
                            }
                            if (puntuacjug-puntuacord>pmejparjug-pmejparord||(puntuacjug-puntuacord==pmejparjug-pmejparord&&puntuacjug>pmejparjug)) {
                                mejparjug = puntuacjug;
                                mejparord = puntuacord;
                            }
                        }
                        if (leido == -1) {
                            leido = initcpu;
                        }
                    }
                    // The pending best is submitted when one exists and either a remote read
                    // happened or the merged pair is still the pending one. It is then reset to
                    // 0/50 and saved.
                    if(pmejparjug!=0&&pmejparord!=50&&(leido!=-1||(mejparjug== pmejparjug&&mejparord==pmejparord))) {
                        if (isSignedIn()) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_mejor_partida_cpu), pmejparjug+(pmejparjug-pmejparord)*100);
                            pmejparjug=0;
                            pmejparord=50;
                            guardrecords();
                        }
                    }

                    // Uses the merged best pair. For example, 21 to 10 (margin 11) unlocks only
                    // the first of the three achievements.
                    if(leido!=-1) {
                        if(mejparjug-mejparord>=10) {
                            if (isSignedIn()) {
                                Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                        .unlockImmediate(getString(R.string.achievement_ganar_partida_cpu_10_o_ms));
                            }
                        }
                        if(mejparjug-mejparord>=15) {
                            if (isSignedIn()) {
                                Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                        .unlockImmediate(getString(R.string.achievement_ganar_partida_cpu_15_o_ms));
                            }
                        }
                        if(mejparjug-mejparord>=20) {
                            if (isSignedIn()) {
                                Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                        .unlockImmediate(getString(R.string.achievement_ganar_partida_cpu_20_o_ms));
                            }
                        }
                    }

                    // Advances to step 7 and starts the best-hand load.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn()) {
                        lMejM_CPU();
                    }
                }
            }
            if(listado){
                dataOrNull.get().release();
            }
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * Step 7 load, for leaderboard_mejor_mano_cpu, with the same request and retry rules as
     * lPJ_CPU.
     */
    private void lMejM_CPU() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_mejor_mano_cpu),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME, collection, 1, true)
                .addOnSuccessListener(this,
                        new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                            @Override
                            public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> dataAnnotatedData) {
                                processResultMejM_CPU(dataAnnotatedData,null, true, false);
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if(e.getMessage().startsWith(Integer.toString(26703))){
                            Depuracion2("no_friends:"+initcpu);
                            collection=0;
                            if(isSignedIn()) {
                                lMejM_CPU();
                            }
                        }else {
                            reintentos++;
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos == maxreint) {
                                // Here the step continues without remote data only while the best
                                // hand pair still has its 0/50 defaults.
                                if (isSignedIn() && mejmanjug==0&& mejmanord==50) {
                                    processResultMejM_CPU(null, null, false, false);
                                }
                            } else if (isSignedIn() && reintentos < maxreint) {
                                lMejM_CPU();
                            }
                        }
                    }
                });
    }
    /**
     * Step 7 fallback, loading the player's own score, with the same retry and tim rules as
     * iPJ_CPU.
     */
    private void iMejM_CPU() { Games.getLeaderboardsClient(this,
            GoogleSignIn.getLastSignedInAccount(this))
            .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_mejor_mano_cpu),
                    LeaderboardVariant.TIME_SPAN_ALL_TIME,
                    LeaderboardVariant.COLLECTION_PUBLIC)
            .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                @Override
                public void onSuccess(AnnotatedData<LeaderboardScore> dataAnnotatedData) {
                    if (dataAnnotatedData != null) {
                        processResultMejM_CPU(null,dataAnnotatedData,false, true);
                    } else {
                        reintentos++;
                        if(isSignedIn() && reintentos < maxreint){
                            iMejM_CPU();
                        } else{
                            tim();
                        }
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    reintentos++;
                    if(isSignedIn() && reintentos < maxreint){
                        iMejM_CPU();
                    } else{
                        tim();
                    }
                }
            });
    }
    /**
     * Merges step 7 for the best hand. Unlike step 6, the remote pair and the pending pair are
     * both checked for achievements, and the pending pair is submitted after those checks.
     */
    private void processResultMejM_CPU(AnnotatedData<LeaderboardsClient.LeaderboardScores> dataOrNull,AnnotatedData<LeaderboardScore> playerScore, boolean listado, boolean iniciando) {
        try {
            if(initcpu==7){
                if(dataOrNull==null && listado==true){
                    if(iniciando){
                        reintentos++;
                        if(isSignedIn() && (reintentos < maxreint||online)) {
                            iMejM_CPU();
                        }else{
                            tim();
                        }
                    }else{
                        reintentos++;
                        if(isSignedIn() && (reintentos < maxreint||online))  {
                            lMejM_CPU();
                        }
                    }
                }else{

                    // The loaded pair is kept so it can be restored if the list belongs to another
                    // player.
                    int puntuacjug=mejmanjug;
                    int puntuacord=mejmanord;
                    if(leido!=-1) {
                        mejmanjug=pmejmanjug;
                        mejmanord=pmejmanord;
                    }


                    if(listado==true) {
                        if(dataOrNull.get().getScores().getCount()>0){
                            if(!dataOrNull.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)){

                                mejmanjug=puntuacjug;
                                mejmanord=puntuacord;
                                if(isSignedIn()){
                                    iMejM_CPU();
                                }
                                dataOrNull.get().release();
                                return;
                            }

                            // score = player points * 100 + (player - cpu)
                            puntuacjug=(int)(dataOrNull.get().getScores().get(0).getRawScore()/100);
                            // For example, 805 gives jug 8 and ord 8 - 5 = 3.
                            puntuacord=(int)(puntuacjug-(dataOrNull.get().getScores().get(0).getRawScore()-puntuacjug*100));
                            // When the CPU scored more, the packed value falls below jug * 100.
                            // For example, 196 first gives jug 1 and ord -95, which the correction
                            // turns into jug 2 and ord 6.
                            if(puntuacord<0){
                                puntuacord=puntuacord+100+1;
                                puntuacjug++;
                            }
                            // The remote hand wins when it has more player points, or as many with
                            // fewer CPU points.
                            if (puntuacjug>pmejmanjug||(puntuacjug==pmejmanjug&&puntuacord<pmejmanord)){
                                mejmanjug=puntuacjug;
                                mejmanord=puntuacord;
                            }

                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }else{
                            // When there is no entry, the 0/50 sentinels make the remote side of
                            // the achievement checks below fail.
                            puntuacord=50;
                            puntuacjug=0;
                        }
                    }else if(iniciando){

                        puntuacord=50;
                        puntuacjug=0;

                        if(playerScore.get()!=null) {
                            puntuacjug = (int) (playerScore.get().getRawScore() / 100);
                            puntuacord = (int) (puntuacjug - (playerScore.get().getRawScore() - puntuacjug * 100));
                            if(puntuacord<0){
                                puntuacord=puntuacord+100+1;
                                puntuacjug++;
                            }
                            if (puntuacjug>pmejmanjug||(puntuacjug==pmejmanjug&&puntuacord<pmejmanord)) {
                                mejmanjug = puntuacjug;
                                mejmanord = puntuacord;
                            }
                        }
                        if (leido == -1) {
                            leido = initcpu;
                        }
                    }else{
                        puntuacord=50;
                        puntuacjug=0;
                    }
                    // Achievements use both the remote pair and the pending pair. They are read
                    // before the submit block below resets the pending pair to 0/50.
                    if(leido!=-1) {
                        if(pmejmanord==0||puntuacord==0){
                            if (isSignedIn()) {
                                Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                        .unlockImmediate(getString(R.string.achievement_dejar_cpu_a_0_en_una_mano));
                            }
                        }
                        // For example, a remote hand of 8 to 3 (margin 5) unlocks the first margin
                        // achievement but not the one needing 10.
                        if(puntuacjug-puntuacord>=5||pmejmanjug-pmejmanord>=5) {
                            if (isSignedIn()) {
                                Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                        .unlockImmediate(getString(R.string.achievement_ganar_mano_cpu_5_o_ms_puntos));
                            }
                        }
                        if(puntuacjug-puntuacord>=10||pmejmanjug-pmejmanord>=10) {
                            if (isSignedIn()) {
                                Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                        .unlockImmediate(getString(R.string.achievement_ganar_mano_cpu_10_o_ms));
                            }
                        }
                    }

                    // The pending best hand is submitted under the same rule as step 6, then reset
                    // and saved.
                    if(pmejmanjug!=0&&pmejmanord!=50&&(leido!=-1||(mejmanjug== pmejmanjug&&mejmanord==pmejmanord))) {
                        if (isSignedIn()) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_mejor_mano_cpu), pmejmanjug-pmejmanord+pmejmanjug*100);
                            pmejmanjug=0;
                            pmejmanord=50;
                            guardrecords();
                        }
                    }
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn()) {
                        lPerP_CPU();
                    }

                }
            }
            if(listado){
                dataOrNull.get().release();
            }
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * Step 8 load, for leaderboard_peor_partida_cpu, with the same request and retry rules as
     * lPJ_CPU.
     */
    private void lPerP_CPU() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_peor_partida_cpu),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME, collection, 1, true)
                .addOnSuccessListener(this,
                        new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                            @Override
                            public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> dataAnnotatedData) {
                                processResultPerP_CPU(dataAnnotatedData,null, true, false);
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if(e.getMessage().startsWith(Integer.toString(26703))){
                            Depuracion2("no_friends:"+initcpu);
                            collection=0;
                            if(isSignedIn()) {
                                lPerP_CPU();
                            }
                        }else {
                            reintentos++;
                            //puntuation for worst.
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos == maxreint) {


                                // Here the step continues without remote data only while the worst
                                // game pair still has its 50/0 defaults.
                                if (isSignedIn() && perparjug== 50 &&perparord == 0) {
                                    processResultPerP_CPU(null, null, false, false);
                                }
                            } else if (isSignedIn() && reintentos < maxreint) {
                                lPerP_CPU();
                            }
                        }
                    }
                });
    }
    /**
     * Step 8 fallback, loading the player's own score, with the same retry and tim rules as
     * iPJ_CPU.
     */
    private void iPerP_CPU() { Games.getLeaderboardsClient(this,
            GoogleSignIn.getLastSignedInAccount(this))
            .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_peor_partida_cpu),
                    LeaderboardVariant.TIME_SPAN_ALL_TIME,
                    LeaderboardVariant.COLLECTION_PUBLIC)
            .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                @Override
                public void onSuccess(AnnotatedData<LeaderboardScore> dataAnnotatedData) {
                    if (dataAnnotatedData != null) {
                        processResultPerP_CPU(null,dataAnnotatedData,false, true);
                    } else {
                        reintentos++;
                        if(isSignedIn() && reintentos < maxreint){
                            iPerP_CPU();
                        } else{
                            tim();
                        }
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    reintentos++;
                    if(isSignedIn() && reintentos < maxreint){
                        iPerP_CPU();
                    } else{
                        tim();
                    }
                }
            });
    }
    /**
     * Merges step 8 for the worst game. It mirrors step 6 with the roles swapped: the CPU points
     * take the player's place in the packing and the comparison.
     */
    private void processResultPerP_CPU(AnnotatedData<LeaderboardsClient.LeaderboardScores> dataOrNull,AnnotatedData<LeaderboardScore> playerScore, boolean listado, boolean iniciando) {
        try {
            if(initcpu==8){
                if(dataOrNull==null && listado==true){
                    if(iniciando){
                        reintentos++;
                        if(isSignedIn() && (reintentos < maxreint||online)) {
                            iPerP_CPU();
                        }else{
                            tim();
                        }
                    }else{
                        reintentos++;
                        if(isSignedIn() && (reintentos < maxreint||online))  {
                            lPerP_CPU();
                        }
                    }
                }else{

                    // The loaded pair is kept so it can be restored if the list belongs to another
                    // player.
                    int puntuacjug=perparjug;
                    int puntuacord=perparord;
                    if(leido!=-1) {
                        perparjug=pperparjug;
                        perparord=pperparord;
                    }


                    if(listado==true) {
                        if(dataOrNull.get().getScores().getCount()>0){
                            if(!dataOrNull.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)){


                                perparjug=puntuacjug;
                                perparord=puntuacord;
                                if(isSignedIn()){
                                    iPerP_CPU();
                                }
                                dataOrNull.get().release();
                                return;
                            }
                            // score = (cpu - player) * 100 + cpu points
                            puntuacord=(int)(dataOrNull.get().getScores().get(0).getRawScore()%100);
                            // For example, 921 gives ord 21 and jug 21 - 9 = 12.
                            puntuacjug=(int)(puntuacord-(dataOrNull.get().getScores().get(0).getRawScore()-puntuacord)/100);
                            // When the player scored more, the packed value is negative. For
                            // example, -888 first gives ord -88 and jug -80, which the correction
                            // turns into 12 and 21.
                            if(puntuacord<0){
                                puntuacord=puntuacord+100;
                                puntuacjug=puntuacjug+100+1;
                            }
                            // The remote pair wins when the CPU's margin is larger, or when the
                            // margins are equal and the CPU has more points.
                            if (puntuacord-puntuacjug>pperparord-pperparjug||(puntuacord-puntuacjug==pperparord-pperparjug&&puntuacord>pperparord)){
                                perparjug=puntuacjug;
                                perparord=puntuacord;
                            }
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                    }else if(iniciando){
                        if(playerScore.get()!=null) {
                            puntuacord = (int) (playerScore.get().getRawScore() % 100);
                            puntuacjug = (int) (puntuacord - (playerScore.get().getRawScore() - puntuacord) / 100);
                            if(puntuacord<0){
                                puntuacord=puntuacord+100;
                                puntuacjug=puntuacjug+100+1;
                            }
                            if (puntuacord-puntuacjug>pperparord-pperparjug||(puntuacord-puntuacjug==pperparord-pperparjug&&puntuacord>pperparord)) {
                                perparjug = puntuacjug;
                                perparord = puntuacord;
                            }
                        }
                        if (leido == -1) {
                            leido = initcpu;
                        }
                    }
                    // The pending worst game is submitted when one exists and either a remote read
                    // happened or the merged pair is still the pending one. It is then reset to
                    // 50/0 and saved.
                    if(pperparjug!=50&&pperparord!=0&&(leido!=-1||(perparjug== pperparjug&&perparord==pperparord))) {
                        if (isSignedIn()) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_peor_partida_cpu), pperparord+(pperparord-pperparjug)*100);
                            pperparjug=50;
                            pperparord=0;
                            guardrecords();
                        }
                    }
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn()) {
                        lPerM_CPU();
                    }

                }
            }
            if(listado){
                dataOrNull.get().release();
            }
        } catch (SecurityException e) {
            desconectabotones();
        }
    }
    /**
     * Step 9 load, for leaderboard_peor_mano_cpu, with the same request and retry rules as
     * lPJ_CPU.
     */
    private void lPerM_CPU() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_peor_mano_cpu),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME, collection, 1, true)
                .addOnSuccessListener(this,
                        new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                            @Override
                            public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> dataAnnotatedData) {
                                processResultPerM_CPU(dataAnnotatedData,null, true, false);
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if(e.getMessage().startsWith(Integer.toString(26703))){
                            Depuracion2("no_friends:"+initcpu);
                            collection=0;
                            if(isSignedIn()) {
                                lPerM_CPU();
                            }
                        }else {
                            reintentos++;
                            //puntuation for worst.
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos == maxreint) {

                                // Here the step continues without remote data only while the worst
                                // hand pair still has its 50/0 defaults.
                                if (isSignedIn() && permanjug== 50 && permanord == 0) {
                                    processResultPerM_CPU(null, null, false, false);
                                }
                            } else if (isSignedIn() && reintentos < maxreint) {
                                lPerM_CPU();
                            }
                        }
                    }
                });
    }
    /**
     * Step 9 fallback, loading the player's own score, with the same retry and tim rules as
     * iPJ_CPU.
     */
    private void iPerM_CPU() { Games.getLeaderboardsClient(this,
            GoogleSignIn.getLastSignedInAccount(this))
            .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_peor_mano_cpu),
                    LeaderboardVariant.TIME_SPAN_ALL_TIME,
                    LeaderboardVariant.COLLECTION_PUBLIC)
            .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                @Override
                public void onSuccess(AnnotatedData<LeaderboardScore> dataAnnotatedData) {
                    if (dataAnnotatedData != null) {
                        processResultPerM_CPU(null,dataAnnotatedData,false, true);
                    } else {
                        reintentos++;
                        if(isSignedIn() && reintentos < maxreint){
                            iPerM_CPU();
                        } else{
                            tim();
                        }
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    reintentos++;
                    if(isSignedIn() && reintentos < maxreint){
                        iPerM_CPU();
                    } else{
                        tim();
                    }
                }
            });
    }


    /**
     * Merges the last step, the worst hand, then ends the pass by moving initcpu to 10.
     */
    private void processResultPerM_CPU(AnnotatedData<LeaderboardsClient.LeaderboardScores> dataOrNull,AnnotatedData<LeaderboardScore> playerScore, boolean listado, boolean iniciando) {
        try {
            if(initcpu==9){
                if(dataOrNull==null && listado==true){
                    if(iniciando){
                        reintentos++;
                        if(isSignedIn() && (reintentos < maxreint||online)) {
                            iPerM_CPU();
                        }else{
                            tim();
                        }
                    }else{
                        reintentos++;
                        if(isSignedIn() && (reintentos < maxreint||online))  {
                            lPerM_CPU();
                        }
                    }
                }else{

                    // The loaded pair is kept so it can be restored if the list belongs to another
                    // player.
                    int puntuacjug=permanjug;
                    int puntuacord=permanord;
                    if(leido!=-1) {
                        permanjug=ppermanjug;
                        permanord=ppermanord;
                    }


                    if(listado==true) {
                        if(dataOrNull.get().getScores().getCount()>0){
                            if(!dataOrNull.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)){
                                permanjug=puntuacjug;
                                permanord=puntuacord;
                                if(isSignedIn()){
                                    iPerM_CPU();
                                }
                                dataOrNull.get().release();
                                return;
                            }

                            // score = cpu points * 100 + (cpu - player); the cpu points land in puntuacjug here
                            puntuacjug=(int)(dataOrNull.get().getScores().get(0).getRawScore()/100);
                            // Here puntuacjug holds the CPU points and puntuacord the player
                            // points. For example, 905 gives 9 and 9 - 5 = 4.
                            puntuacord=(int)(puntuacjug-(dataOrNull.get().getScores().get(0).getRawScore()-puntuacjug*100));
                            // Same correction as step 7 when the packed value falls below the
                            // hundreds.
                            if(puntuacord<0){
                                puntuacord=puntuacord+100+1;
                                puntuacjug++;
                            }
                            // The remote hand wins when the CPU scored more than in the pending
                            // worst hand, or as much with fewer player points. The assignments
                            // swap the two values back, so permanord receives the CPU points.
                            if (puntuacjug>ppermanord||(puntuacjug==ppermanord&&puntuacord<ppermanjug)){
                                permanjug=puntuacord;
                                permanord=puntuacjug;
                            }

                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                    }else if(iniciando){

                        if(playerScore.get()!=null) {
                            puntuacjug = (int) (playerScore.get().getRawScore() / 100);
                            puntuacord = (int) (puntuacjug - (playerScore.get().getRawScore() - puntuacjug * 100));
                            if(puntuacord<0){
                                puntuacord=puntuacord+100+1;
                                puntuacjug++;
                            }
                            if (puntuacjug>ppermanord||(puntuacjug==ppermanord&&puntuacord<ppermanjug)) {
                                permanjug = puntuacord;
                                permanord = puntuacjug;
                            }
                        }
                        if (leido == -1) {
                            leido = initcpu;
                        }
                    }
                    // The pending worst hand is submitted under the same rule as step 8, then
                    // reset to 50/0 and saved.
                    if(ppermanjug!=50&&ppermanord!=0&&(leido!=-1||(permanjug== ppermanjug&&permanord==ppermanord))) {
                        if (isSignedIn()) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_peor_mano_cpu), ppermanord-ppermanjug+ppermanord*100);
                            ppermanjug=50;
                            ppermanord=0;
                            guardrecords();
                        }
                    }
                    // initcpu becomes 10, so actualizacpu now uses leido to decide between another
                    // pass, a final flush, or a reload. No further load is started here.
                    initcpu++;
                    actualizacpu();
                }
            }
            if(listado){
                dataOrNull.get().release();
            }
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * Restarts the current step with a direct score load. The timer task calls it after a retry
     * pause. Any initcpu outside 0 to 9 does nothing.
     */
    private void recact() {
        if (isSignedIn()) {
            if(initcpu==0){
                iPJ_CPU();
            }else if(initcpu==1){
                iPG_CPU();
            }else if(initcpu==2){
                iPP_CPU();
            }else if(initcpu==3){
                iMJ_CPU();
            }else if(initcpu==4){
                iMG_CPU();
            }else if(initcpu==5){
                iMP_CPU();
            }else if(initcpu==6){
                iMejP_CPU();
            }else if(initcpu==7){
                iMejM_CPU();
            }else if(initcpu==8){
                iPerP_CPU();
            }else if(initcpu==9){
                iPerM_CPU();
            }
        }
    }
    /**
     * Same dispatch using centered list loads. Connected uses it when the chain had already
     * advanced before a pause.
     */
    private void recactl() {

        if (isSignedIn()) {
            if (initcpu == 0) {
                lPJ_CPU();
            } else if (initcpu == 1) {
                lPG_CPU();
            } else if (initcpu == 2) {
                lPP_CPU();
            } else if (initcpu == 3) {
                lMJ_CPU();
            } else if (initcpu == 4) {
                lMG_CPU();
            } else if (initcpu == 5) {
                lMP_CPU();
            } else if (initcpu == 6) {
                lMejP_CPU();
            } else if (initcpu == 7) {
                lMejM_CPU();
            } else if (initcpu == 8) {
                lPerP_CPU();
            } else if (initcpu == 9) {
                lPerM_CPU();
            }
        }

    }

    /**
     * Runs on the Timer's own background thread, not the main thread. It gives the current step a
     * fresh retry budget and clears the timer so tim can schedule again.
     */
    class MyTimerTask2 extends TimerTask {
        @Override
        public void run() {
            // onPause nulls timer2, so a run that starts after that does nothing. Both hold the
            // class lock, so timer2 cannot be nulled between the check and the cancel.
            synchronized (recordutils.class) {
                if(timer2!=null) {
                    reintentos = 0;
                    recact();
                    timer2.cancel();
                    timer2 = null;
                }
            }
        }
    }
}
