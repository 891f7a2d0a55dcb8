/*
 * Shows the help layout; its demo button returns RESULT_OK with the demo extra to the starting
 * screen and then closes.
 */
package com.game.escoba;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Help text. The demo button answers the game with "demo" = true; back closes with no answer.
 */
public class Ayuda extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ayuda);
		findViewById(R.id.bDemo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("demo", true);
				// Back never reaches this, so the caller then gets RESULT_CANCELED with no intent.
				setResult(RESULT_OK, intent);
				finish();
			}});
	}
}
