// Stand-in for the Play Games pop-ups (not the real library): there are none to place.
package com.google.android.gms.games;

import android.view.View;

public class GamesClient {
    public void setViewForPopups(View vista) {
    }

    public void setGravityForPopups(int gravedad) {
    }
}
