package com.game.escoba;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class Activity1 extends recordutils implements MediaPlayer.OnPreparedListener{

	String Empate, GanaOp;
	Handler HandlerOrd;
	int gnj, gno;
	Canvas marjugCan, marordCan;
	MediaPlayer mp;
	int ncartas, ncj, ncmes, nco, nej, neo, nj, no, npartidas;
	boolean ordpri, ordult;
	int sumjug, sumord, unc, uncmes;
	boolean uordult;
	ttirada tirada = new ttirada(0,new tcarta[8],false);
	tcarta[] carta;
	tcarta[] jugcar;
	tcarta[] ordcar;
	tcarta[] cartasj;
	tcarta[] cartaso;
	tcarta[] cartasm;
	tcarta[] ucartas;
	tcarta[] ucartasm;
	ImageView[] Icartasm;
	ImageView[] Icartaso;
	ImageView[] Icartasj;
	boolean[] select;
	int[] jugesc, ordesc, puntuacionord, puntuacionjug;
	int vel;
	String name;
	boolean sonido, pausado;
	int pfinanimacion;
	boolean pausado2, cargar, salir, demostracion, cartashd, escmesa, descmesa;
	String[] nombres;
	AlertDialog alertDialog;
	Menu omenu;

	public void demo() {
		demostracion = true;
		String string;
		// name is kept across JugDemo and put back afterwards.
		string = name;
		JugDemo(vel);
		name = string;
	}	
	
	/**
	 * Writes the whole game under keys prefixed by string. "" is the slot for a manual save, and
	 * "Root" is the slot onPause writes. Only the filled slots of each array are stored, but all
	 * 40 cards of carta always are. commit() writes synchronously.
	 */
	public void graba(String string) {
		SharedPreferences.Editor sharedPreferences;
		int n;
		int n2;
		sharedPreferences = getSharedPreferences("Escoba", 0).edit();
		sharedPreferences.putBoolean(string + "online", online);
		sharedPreferences.putBoolean(string + "ordpri", ordpri);
		sharedPreferences.putBoolean(string + "ordult", ordult);
		sharedPreferences.putBoolean(string + "uordult", uordult);
		sharedPreferences.putBoolean(string + "pausado", pausado);
		sharedPreferences.putInt(string+"pfinanimacion",pfinanimacion);
		sharedPreferences.putBoolean(string + "demostracion", demostracion);
		sharedPreferences.putInt(string + "ncartas", ncartas);
		sharedPreferences.putInt(string + "ncmes", ncmes);
		sharedPreferences.putInt(string + "uncmes", uncmes);
		sharedPreferences.putInt(string + "unc", unc);
		sharedPreferences.putInt(string + "nco", nco);
		sharedPreferences.putInt(string + "ncj", ncj);
		sharedPreferences.putInt(string + "no", no);
		sharedPreferences.putInt(string + "nj", nj);
		sharedPreferences.putInt(string + "neo", neo);
		sharedPreferences.putInt(string + "nej",nej);
		sharedPreferences.putInt(string + "npartidas", npartidas);
		n = 0;
		while (n < npartidas) {
			n2 = n + 1;
			sharedPreferences.putInt(string + "npartidasord" + n, puntuacionord[n]);
			sharedPreferences.putInt(string + "npartidasjug" + n, puntuacionjug[n]);
			n = n2;
		}
		n = 0;
		while (n < neo) {
			n2 = n + 1;
			sharedPreferences.putInt(string + "ordesc" + n, ordesc[n]);
			n = n2;
		}
		n = 0;
		while (n < nej) {
			n2 = n + 1;
			sharedPreferences.putInt(string + "jugesc" + n, jugesc[n]);
			n = n2;
		}
		// carta must hold 40 non-null cards, or this throws.
		n2 = 0;
		while (n2 < 40) {
			n = n2 + 1;
			sharedPreferences.putInt(string + "cartavalor" + n2, carta[n2].valor);
			sharedPreferences.putInt(string + "cartapalo" + n2, carta[n2].palo);
			n2 = n;
		}
		n = 0;
		while (n < nco) {
			n2 = n + 1;
			sharedPreferences.putInt(string + "cartasovalor" + n, cartaso[n].valor);
			sharedPreferences.putInt(string + "cartasopalo" + n, cartaso[n].palo);
			n = n2;
		}
		n2 = 0;
		while (n2 < ncj) {
			n = n2 + 1;
			sharedPreferences.putInt(string + "cartasjvalor" + n2, cartasj[n2].valor);
			sharedPreferences.putInt(string + "cartasjpalo" + n2, cartasj[n2].palo);
			n2 = n;
		}
		n = 0;
		while (n < ncmes) {
			n2 = n + 1;
			sharedPreferences.putInt(string + "cartasmvalor" + n, cartasm[n].valor);
			sharedPreferences.putInt(string + "cartasmpalo" + n, cartasm[n].palo);
			sharedPreferences.putBoolean(string + "select" + n, select[n]);
			n = n2;
		}
		n = 0;
		while (n < uncmes) {
			n2 = n + 1;
			sharedPreferences.putInt(string + "ucartasmvalor" + n, ucartasm[n].valor);
			sharedPreferences.putInt(string + "ucartasmpalo" + n, ucartasm[n].palo);
			n = n2;
		}
		n2 = 0;
		while (n2 < unc) {
			n = n2 + 1;
			sharedPreferences.putInt(string + "ucartasvalor" + n2, ucartas[n2].valor);
			sharedPreferences.putInt(string + "ucartaspalo" + n2, ucartas[n2].palo);
			n2 = n;
		}
		n = 0;
		while (n < no) {
			n2 = n + 1;
			sharedPreferences.putInt(string + "ordcarvalor" + n, ordcar[n].valor);
			sharedPreferences.putInt(string + "ordcarpalo" + n, ordcar[n].palo);
			n = n2;
		}
		n = 0;
		while (n < nj) {
			n2 = n + 1;
			sharedPreferences.putInt(string + "jugcarvalor" + n, jugcar[n].valor);
			sharedPreferences.putInt(string + "jugcarpalo" + n, jugcar[n].palo);
			n = n2;
		}
		sharedPreferences.putInt(string + "tirada", tirada.caro);
		sharedPreferences.putBoolean(string + "setenta", setenta);
		sharedPreferences.putInt(string + "pungana", pungana);
		sharedPreferences.putBoolean(string+"escmesa", escmesa);
		sharedPreferences.putBoolean(string+"descmesa",descmesa);
		n = 0;
		while (n < 2) {
			n2 = n + 1;
			sharedPreferences.putString(string + "nombre" + n, nombres[n]);
			n = n2;
		}
		sharedPreferences.commit();
	}
	
	public void recomienda() {
		if (!pausado) {
			int i;
			if (ncj != 0) {
				pensar(cartasj, ncj);
				for (i = 0; i < ncmes; ++i)
					select[i] = false;
				// caro != -1 means pensar found a capture. Each table card is highlighted at most
				// once, on its first match in tirada.carm. Otherwise nocoger chooses a card to
				// throw.
				if (tirada.caro != -1)
					for (i = 0; i < ncmes; ++i) {
						boolean z = true;
						for (int i2 = 0; i2 < 8; ++i2)
							if (cartasm[i].valor == tirada.carm[i2].valor && cartasm[i].palo == tirada.carm[i2].palo && z) {
								z = false;
								select[i] = true;
							}
						// -16776961 is 0xFF0000FF, opaque blue, the highlight colour used
						// throughout.
						if (select[i])
							Icartasm[i].setBackgroundColor(-16776961);
						else
							setBackgroundEmpty(Icartasm[i]);
					}
				else
					tirada.caro = nocoger(cartasj, ncj);
				Icartasj[tirada.caro].setBackgroundColor(-16776961);
			}
		}
	}

	protected void salir() {
		if (getIntent().getExtras() == null) {
			fsalir();
		} else {
			fsalir();
		}
	}
	
	protected void fsalir() {
		if (!online) {
			// Sets the "Root" slot's card count to 0 when leaving an offline game.
			SharedPreferences.Editor sharedPreferences = getSharedPreferences("Escoba", 0).edit();
			sharedPreferences.putInt("Rootncartas", 0);
			sharedPreferences.commit();
		}
		salir = true;
		finish();
	}

	@Override
	public void onBackPressed() {
		if (demostracion || online) {
			salir();
		} else if (!pausado) {
			new AlertDialog.Builder(this)
					.setMessage(getString(R.string.grabar))
					.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							graba("");
							salir();
						}
					})
					.setNeutralButton(getString(R.string.cancelar), null)
					.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							salir();
						}
					})
					.show();
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.esperaturno), 0).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	protected void psonido(int i) {
		// Plays only when sound is on and the ringer is in normal mode. MediaPlayer.create returns
		// null on failure, so each use is guarded.
		if (sonido && ((AudioManager) getSystemService(AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			mp = MediaPlayer.create(getApplicationContext(), i);
			if (mp != null) {
				mp.setOnPreparedListener(this);
			}
			if (mp != null) {
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mediaPlayer) {
						// Each sound gets its own player, freed once it finishes.
						mediaPlayer.reset();
						mediaPlayer.release();
					}
				});
				mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
						return true;
					}
				});
				mp.start();
			}
		}
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		if (mp != null) {
			mp.start();
		}
	}

	// Shows the last play again and then replays its end
	private void vultbaza(boolean diag) {
		int i;
		pulsap();
		boolean marcadas[] = new boolean[20];
		// A table card from before the play is marked when it is no longer on the table, meaning
		// it was captured. With ncmes==0 every card stays marked, and with unc==0 none is.
		// marcadas holds 20 slots, so uncmes must not exceed 20.
		for (int i3 = 0; i3 < uncmes; ++i3) {
			boolean enMesa = true;
			if (unc == 0) {
				marcadas[i3] = false;
			} else {
				marcadas[i3] = true;

				for (int i4 = 0; i4 < ncmes; ++i4) {
					if (ucartasm[i3].valor == cartasm[i4].valor && ucartasm[i3].palo == cartasm[i4].palo) {
						enMesa = false;
					}
					marcadas[i3] = enMesa;
				}
			}
		}
		dcarmes(ucartasm,uncmes, marcadas);
		int icarta = -1;
		if (unc != 0) {
			if (uordult) {
				dcarord(ucartas, unc);
				marordCan.drawColor(0, PorterDuff.Mode.CLEAR);
				gno = 0;
				// gno is zeroed before dmono and only then set to the earlier count, so the pile
				// redraws from empty.
				dmono(no - (uncmes - ncmes) - 1);
				// Count of captured cards before the replayed play: no=10 with uncmes=5 and
				// ncmes=2 gives 10-3-1=6, taking away the three table cards and the played card.
				gno = no - (uncmes - ncmes) - 1;
				if (unc == 1) {
					icarta = 0;
				} else {
					icarta = -1;
					// The played card is the first slot where the saved hand differs from the
					// current one. A null current slot counts as a difference.
					for (i = 0; i < unc; i++) {
						if (icarta == -1 && (cartaso[i] == null || ucartas[i].valor != cartaso[i].valor
								|| ucartas[i].palo != cartaso[i].palo)) {
							icarta = i;
						}
					}
				}
				// If no slot differs, the last card of the saved hand is taken as the played one.
				if (icarta == -1) {
					icarta = unc - 1;
				}
				Icartaso[icarta].setImageBitmap(numeros(ucartas[icarta]));
				// When the table grew by exactly one card the play captured nothing, so the card
				// gets no highlight.
				if (ncmes != uncmes + 1) {
					Icartaso[icarta].setBackgroundColor(-16776961);
				}
			} else {
				dcarjug(ucartas, unc);
				marjugCan.drawColor(0, PorterDuff.Mode.CLEAR);
				gnj = 0;
				// Same arithmetic as the opponent's pile: the player's pile is drawn back to its
				// size before the last play.
				dmonj(nj - (uncmes - ncmes) - 1);
				gnj = nj - (uncmes - ncmes) - 1;
				if (unc == 1) {
					icarta = 0;
				} else {
					icarta = -1;
					for (i = 0; i < unc; i++) {
						if (icarta == -1 && (cartasj[i] == null || ucartas[i].valor != cartasj[i].valor
								|| ucartas[i].palo != cartasj[i].palo)) {
							icarta = i;
						}
					}
				}
				if (icarta == -1) {
					icarta = unc - 1;
				}
				Icartasj[icarta].setBackgroundColor(-16776961);
			}
		}
		pausado2 = true;
		final boolean fdiag = diag;
		final int fcaro = icarta;
		HandlerOrd.postDelayed(new Runnable() {
			@Override
			public void run() {
				// onPause clears pausado2 and removes pending callbacks, so a replay interrupted
				// by a pause does nothing here.
				if (pausado2) {
					if (unc == 0) {
						psonido(R.raw.baza);
						animfin(false, true);
					} else {
						if (ncmes != uncmes + 1) {
							// true when the seven of coins was taken
							boolean sieteOros = false;
							if (ucartas[fcaro].valor == 7 && ucartas[fcaro].palo == 1) {
								sieteOros=true;
							}
							for (int j=0;j<uncmes;j++)
								if (ucartasm[j].valor==7 && ucartasm[j].palo==1)
									sieteOros=true;
							// A cleared table sounds as an escoba unless scopa is set. Otherwise
							// taking the seven of coins with the played card or from the table
							// picks its own sound.
							if (ncmes==0 && !scopa) {
								psonido(R.raw.escoba);
							} else if (sieteOros) {
								psonido(R.raw.sietev);
							} else {
								psonido(R.raw.baza);
							}
						} else {
							psonido(R.raw.echar);
						}
						if (uordult) {
							fin(fcaro, true, unc - 1);
						} else {
							finjug(fcaro, true, unc - 1);
						}
					}
					pausado2 = false;
					if (fdiag) {
						cargadialogs();
					}
				}
			}
		},(long) Math.max(vel, Math.min(vel*2,2500)));
	}

	private void cargadialogs() {
		if (!(alertDialog != null && alertDialog.isShowing())) {
			// The game ends only when someone has reached pungana and the two scores differ. A tie
			// at or above pungana falls through and play continues.
			if (puntuacionord[npartidas - 1] >= pungana || puntuacionjug[npartidas - 1] >= pungana) {
				if (puntuacionord[npartidas - 1] != puntuacionjug[npartidas - 1]) {
					ganpar(false, -1, -1);
					if (!online && !demostracion) {
						mostrarmarc();
					}
					return;
				}
			}
			// End of hand: all 40 cards have been dealt and both hands are empty. This dialog is
			// not shown online or in a demo.
			if (ncartas >= 40 && ncj == 0 && nco == 0 && !online && !demostracion) {
				String mensaje = "";
				if (sumord == sumjug) {
					mensaje = Empate + " " + getString(R.string.enestamano) + " " + sumord;
				} else if (sumord > sumjug) {
					mensaje = GanaOp + " " + getString(R.string.lamano) + ": " + sumord + " - " + sumjug;
				} else if (sumord < sumjug) {
					mensaje = getString(R.string.ganasmano) + ": " + sumjug + " - " + sumord;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(mensaje).setCancelable(false)
						.setNegativeButton(getString(R.string.vultbazad), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								vultbaza(true);
							}
						})
						.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								siguientemano(online);
							}
						});
		        alertDialog = builder.create();
		        if (!isFinishing()) {
		            alertDialog.show();
		        }
				mostrarmarc();
			}
		} else if (!online && !demostracion) {
			mostrarmarc();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		int itemId = menuItem.getItemId();
		if (itemId == R.id.grabar) {
			graba("");
		} else if (itemId == R.id.cargar) {
			carga("");
		} else if (itemId == R.id.opciones) {
			Intent intent = new Intent(this, opciones1.class);
			startActivityForResult(intent, 100);
		} else if (itemId == R.id.vultbaza) {
			if (unc > 0) {
				vultbaza(false);
			}
		} else if (itemId == R.id.salir) {
			onBackPressed();
		} else if (itemId == R.id.demo) {
			demo();
		} else if (itemId == R.id.ayuda) {
			if (!pausado || online) {
				if (!demostracion) {
					Intent intent = new Intent(this, Ayuda.class);
					startActivityForResult(intent, 101);
				}
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.esperaturno), 0).show();
			}
		} else if (itemId == R.id.recomienda) {
			if (pausado) {
				psonido(R.raw.error);
				Toast.makeText(getApplicationContext(), getString(R.string.noturno), 0).show();
			} else if (!demostracion) {
				recomienda();
			}
		} else if (itemId == R.id.cancelar) {
			onCancelar();
		}
		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		// Context menu items share the options menu handling.
		onOptionsItemSelected(menuItem);
		return super.onContextItemSelected(menuItem);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 100 is the options screen, and returning from it restarts this activity with a fresh,
		// non-demo game. 101 is the help screen.
		if (requestCode == 100 && !online) {
			// Options changed: restart the game screen
			Intent intent1 = new Intent(this, Activity1.class);
			intent1.putExtra("Cargar", false);
			intent1.putExtra("Demo", false);
			intent1.putExtra("Height", Height());
			intent1.putExtra("Width", Width());
			intent1.putExtra("StatusBar", getStatusBarHeight());
			startActivity(intent1);
			finish();
		} else if (requestCode == 101) {
			if (intent != null && intent.getBooleanExtra("demo", false)) {
				Toast.makeText(getApplicationContext(), getString(R.string.nodemo), 0).show();
			}
		}
	}

	public void confjugador(SharedPreferences sharedPreferences) {
	}

	public void onCancelar() {
	}

	@Override
	public void onPause() {
		super.onPause();
		if (alertDialog != null && !online && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		HandlerOrd.removeCallbacksAndMessages(null);
		// Undoes a replay cut short by the pause: the table is redrawn as it is now and all three
		// hand slots are unhighlighted.
		if (pausado2) {
			dcarmes(cartasm, ncmes, select);
			for (int i = 0; i < 3; i++) {
				setBackgroundEmpty(Icartaso[i]);
			}
			for (int i = 0; i < 3; i++) {
				setBackgroundEmpty(Icartasj[i]);
			}
			pausado2 = false;
		}
		// Autosaves to "Root" unless the screen is exiting or online. cargar makes onResume reload
		// that slot.
		if (!salir && !online) {
			graba("Root");
			cargar = true;
		}
	}

	@Override
	public void onResume() {
		int i;
		super.onResume();
		// Stale animations are cleared before reloading, so restored cards are not moved by a
		// half-run animation. There are 3 hand views per side and 20 table views.
		if (cargar) {
			for (i = 0; i < 3; i++)
				Icartaso[i].setAnimation(null);
			for (i = 0; i < 3; i++)
				Icartasj[i].setAnimation(null);
			for (i = 0; i < 20; i++)
				Icartasm[i].setAnimation(null);
			carga("Root");
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu omenu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		if (!ocultavult()) {
			if (pausado && !online) {
				Toast.makeText(getApplicationContext(), getString(R.string.esperaturno), 0).show();
			} else {
				super.onCreateContextMenu(omenu, view, menuInfo);
				getMenuInflater().inflate(R.menu.menu_partida, omenu);
				omenu.findItem(R.id.recomienda).setVisible(!online);
				omenu.findItem(R.id.opciones).setVisible(!online);
				omenu.findItem(R.id.cancelar).setVisible(online);
				omenu.findItem(R.id.salir).setVisible(!online);
				omenu.findItem(R.id.vultbaza).setVisible(!online);
				this.omenu = omenu;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key opens the game's context menu only while LayoutP is visible. The key is
		// consumed either way.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.LayoutP);
			if (layout.getVisibility() == View.VISIBLE) {
				openContextMenu(layout);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public class ttirada {
		int caro;
		tcarta[] carm = new tcarta[8];
		boolean estar;

		/**
		 * The array passed in replaces the one created by the field initializer.
		 */
		public ttirada(int caro,tcarta[] carm,boolean estar) {
			this.caro = caro;
			this.carm = carm;
			this.estar = estar;
		}
	}
	
	public class tcarcom {
		private int caro, sum;
		private tcarta[] carm = new tcarta[8];

		public tcarcom(int caro,int sum, tcarta[] carm) {
			this.caro = caro;
			this.sum = sum;
			this.carm = carm;
		}
	}

	public class tcombinaciones {
		int caro, n1, n2, n3, n4, n5, n6, n7, n8;

		
		public tcombinaciones(int caro, int n1, int n2, int n3, int n4, int n5, int n6, int n7, int n8) {
			this.caro = caro;
			this.n1 = n1;
			this.n2 = n2;
			this.n3 = n3;
			this.n4 = n4;
			this.n5 = n5;
			this.n6 = n6;
			this.n7 = n7;
			this.n8 = n8;
		}
	}

	
	
	public class tcarta {
		int valor;
		int palo;

		public tcarta(int valor, int palo) {
			this.valor = valor;
			this.palo = palo;
		}

		public String getbitmapname(){
			String cnombre;
			if (palo==1) {
				cnombre = "oro";
			} else if (palo==2) {
				cnombre="cop";
			} else if (palo==3) {
				cnombre="esp";
			} else {
				cnombre="bas";
			}
			// Values above 7 shift by two in the image name: valor 8 of palo 3 gives "esp10", or
			// "esp10hd" with cartashd. Any palo other than 1 to 3 uses "bas".
			int nc=valor;
			if (nc>7) {
				nc=nc+2;
			}
			if (cartashd) {
				cnombre += Integer.toString(nc)+"hd";
			} else {
				cnombre += Integer.toString(nc);
			}
			return cnombre;
		}
	}
}
