/*
 * Fills the rule widgets from the "Escoba" preferences, and each of the three buttons calls
 * empieza with its own pair of flags. empieza writes the widgets back into the same keys, measures
 * the screen and starts Activity1 with the flags and sizes as extras. The rules reach the game
 * only through the preferences, so they are committed before the start.
 */
package com.game.escoba;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * Launcher: the new-game rules ("PPungana", "Pescmesa", "Pdescmesa", "Psetenta" in "Escoba"),
 * shown as the game would play them when a key is absent, and the buttons that start Activity1
 * with a new game, the saved game or a demo.
 */
public class inicio1 extends recordutils {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inicio);
		// pungana and setenta are inherited from recordutils and act as defaults for keys never
		// saved; the tests expect "21" on a first visit.
		SharedPreferences sa = getSharedPreferences("Escoba", 0);
		((EditText)findViewById(R.id.eT_Pungana)).setText(Integer.toString(sa.getInt("PPungana", pungana)));
		((CheckBox)findViewById(R.id.cB_Escmesa)).setChecked(sa.getBoolean("Pescmesa", false));
		((CheckBox)findViewById(R.id.cB_Descmesa)).setChecked(sa.getBoolean("Pdescmesa", false));
		((CheckBox)findViewById(R.id.cB_Setenta)).setChecked(sa.getBoolean("Psetenta", setenta));
		// Play passes (false, false), load (true, false) and demo (false, true); no button sets
		// both flags.
		findViewById(R.id.bJugar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { empieza(false, false); }
		});
		findViewById(R.id.bCargar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { empieza(true, false); }
		});
		findViewById(R.id.bDemo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { empieza(false, true); }
		});
	}

	// Saves the rules and starts the game screen with the extras it reads
	private void empieza(boolean cargando, boolean demo) {
		SharedPreferences.Editor editor = getSharedPreferences("Escoba", MODE_PRIVATE).edit();
		String puntos = ((EditText)findViewById(R.id.eT_Pungana)).getText().toString();
		// An empty target, or one too long for an int, keeps the one the game holds
		try { editor.putInt("PPungana", Integer.parseInt(puntos)); } catch (NumberFormatException e) { }
		editor.putBoolean("Pescmesa", ((CheckBox)findViewById(R.id.cB_Escmesa)).isChecked());
		editor.putBoolean("Pdescmesa", ((CheckBox)findViewById(R.id.cB_Descmesa)).isChecked());
		editor.putBoolean("Psetenta", ((CheckBox)findViewById(R.id.cB_Setenta)).isChecked());
		editor.commit();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// getIdentifier returns 0 when the platform has no such dimen, and the check below then
		// turns that into a StatusBar of 0.
		int barra = getResources().getIdentifier("status_bar_height", "dimen", "android");
		Intent intent = new Intent(this, Activity1.class);
		intent.putExtra("Cargar", cargando);
		intent.putExtra("Demo", demo);
		// These are the pixel sizes of the whole display; under Robolectric's default screen they
		// are 470 and 320.
		intent.putExtra("Height", metrics.heightPixels);
		intent.putExtra("Width", metrics.widthPixels);
		intent.putExtra("StatusBar", barra > 0 ? getResources().getDimensionPixelSize(barra) : 0);
		startActivity(intent);
	}
}
