// Stand-in for the Play Games service (not the real library): leaderboards, achievements and the
// player are kept in this process's memory, for the account that is signed in.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games {
    private Games() {
    }

    public static LeaderboardsClient getLeaderboardsClient(Context contexto, GoogleSignInAccount cuenta) {
        return new LeaderboardsClient(cuenta.getId());
    }

    public static AchievementsClient getAchievementsClient(Context contexto, GoogleSignInAccount cuenta) {
        return new AchievementsClient(cuenta.getId());
    }

    public static GamesClient getGamesClient(Context contexto, GoogleSignInAccount cuenta) {
        return new GamesClient();
    }

    public static PlayersClient getPlayersClient(Context contexto, GoogleSignInAccount cuenta) {
        return new PlayersClient(cuenta.getId());
    }
}
