/*
 * Copies the display settings from the "Escoba" preferences onto three radio groups and a checkbox
 * when the screen is built. In onPause it reads the same widgets back into the same keys, so every
 * way of leaving keeps the choices.
 */
package com.game.escoba;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.RadioGroup;

/**
 * Colours of the table (ctapete 0..5), the card back (cdorso 0..6), the plain back
 * (nofiligrana) and the scoreboard text (cmarcador 0 white, 1 black). Each radio button's
 * position in its group is the stored value; all are saved in "Escoba" when the screen is left.
 */
public class colores1 extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.colores);
		SharedPreferences settings = getSharedPreferences("Escoba", 0);
		marca(R.id.radioGroupTapete, settings.getInt("ctapete", 0));
		marca(R.id.radioGroupDorso, settings.getInt("cdorso", 0));
		marca(R.id.radioGroupMarcador, settings.getInt("cmarcador", 0));
		((CheckBox)findViewById(R.id.cB_Nofiligrana)).setChecked(settings.getBoolean("nofiligrana", false));
	}

	/**
	 * Checks the valor-th child of the group. valor must be a valid child index, since getChildAt
	 * gives null past the end and getId would then throw.
	 */
	private void marca(int grupo, int valor) {
		RadioGroup rg = (RadioGroup)findViewById(grupo);
		rg.check(rg.getChildAt(valor).getId());
	}

	/**
	 * Inverse of marca: it returns the position of the checked button among the group's children,
	 * so the third button gives 2.
	 */
	private int marcado(int grupo) {
		RadioGroup rg = (RadioGroup)findViewById(grupo);
		return rg.indexOfChild(findViewById(rg.getCheckedRadioButtonId()));
	}

	@Override
	public void onPause() {
		super.onPause();
		SharedPreferences.Editor editor = getSharedPreferences("Escoba", MODE_PRIVATE).edit();
		editor.putInt("ctapete", marcado(R.id.radioGroupTapete));
		editor.putInt("cdorso", marcado(R.id.radioGroupDorso));
		editor.putInt("cmarcador", marcado(R.id.radioGroupMarcador));
		editor.putBoolean("nofiligrana", ((CheckBox)findViewById(R.id.cB_Nofiligrana)).isChecked());
		editor.commit();
	}
}
