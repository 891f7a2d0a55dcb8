package com.game.escoba;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.util.Locale;

public class Activity1 extends recordutils implements MediaPlayer.OnPreparedListener 
{
	public class tcarta
	{
		int valor;
		int palo;	//1 oro, 2 copas, 3 espadas, 4 bastos
		public tcarta(int _valor, int _palo)
		{
			valor = _valor; palo = _palo;
		}
		/**
		 * Suits map as 1 "oro", 2 "cop", 3 "esp", and any other value to "bas". Values above 7 are
		 * shifted by two, so the names skip 8 and 9: valor 8 of suit 3 gives "esp10", or "esp10hd"
		 * when cartashd is set.
		 */
		public String getbitmapname()
		{
			String srid;
			if (palo == 1) srid = "oro";
			else if (palo == 2) srid = "cop";
			else if (palo == 3) srid = "esp";
			else srid = "bas";
			int _valor = valor;
			if (_valor > 7) _valor += 2;
			if (cartashd) return srid + Integer.toString(_valor) + "hd";
			else return srid + Integer.toString(_valor);
		}
	}
	
	/**
	 * Falls back to a generic upper-cased label when the stored name is empty. Online, the other
	 * seat always gets the generic opponent label, even if a name is stored for it.
	 */
	protected String nombre(int cual)
	{
		if (nombres[cual].equals("") || (online && (cual != hjug))) 
		{
			if (cual == hjug) return getString(R.string.jug).toUpperCase(Locale.getDefault());
			else 
				if (online) return getString(R.string.op).toUpperCase(Locale.getDefault());
				else return getString(R.string.ord).toUpperCase(Locale.getDefault());
			
		}
		return nombres[cual];
	}
	
	ttirada tirada = new ttirada(0, new tcarta[8], false);
	boolean numgrandes = true;
	tcarta[] carta, jugcar, ordcar, cartasj, cartaso, cartasm, ucartas, ucartasm;
	ImageView tmpIv, marordIv, marjugIv;
	Canvas marordCan, marjugCan;
	ImageView[] Icartasm, Icartaso, Icartasj;
	boolean[] select;
	int ncartas, uncmes, unc, nj, nco, ncmes, neo, nej, ncj, no, gnj, gno, npartidas;
	int[] jugesc, ordesc, puntuacionord, puntuacionjug; 
	boolean ordpri, ordult, uordult, oland;
	String GanaOp, Empate;
	Handler HandlerOrd;
	TextView[] Tjug;
	String[] nombres;
	int hjug;
	int modoint, vel;
	boolean sonido, pausado, pausado2, pescmesa, demostracion, marind, cargar, mospun, mospar, salir;
	int pfinanimacion, mosncartas, animacion, ctapete, cdorso, cmarcador;
	boolean nofiligrana, escmesa, descmesa;

	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity1);
		
		GanaOp = getString(R.string.ganacpu);
		Empate = getString(R.string.empatecpu);
		
        HandlerOrd = new Handler();

        SharedPreferences su = getSharedPreferences("Escoba", MODE_PRIVATE);
		
        // A nonzero Rootncartas outside online play means only the names are read here. The game
        // is not started; cargar is set instead further down.
        int ncartasroot = su.getInt("Rootncartas", 0);
        Bundle intentextras = getIntent().getExtras();
 
        boolean cargando = intentextras.getBoolean("Cargar", false);
        demostracion = intentextras.getBoolean("Demo",  false);
        RelativeLayout l = (RelativeLayout) findViewById(R.id.LayoutP);
       
        registerForContextMenu(l);
       
        if ((ncartasroot != 0) && !online) for (int i = 0; i < 2; i++) nombres[i] = su.getString("Rootnombre" + i, "");
        else
	        if (!cargando)
	        {
	        	// Online games always use fixed rules: 21 points to win, with escmesa, descmesa
	        	// and setenta off. The saved preferences are ignored.
	        	if (online) { pungana = 21; escmesa = descmesa = setenta = false; }
	        	else
	            {
		        	SharedPreferences sa = getSharedPreferences("Escoba", 0);
		        	pungana = sa.getInt("PPungana", 21);
		        	escmesa = sa.getBoolean("Pescmesa", false);
		        	descmesa = sa.getBoolean("Pdescmesa", false);
		        	setenta = sa.getBoolean("Psetenta", false);
	            
		        	for (int i = 0; i < 2; i++) nombres[i] = sa.getString("opcnombre" + i, "");
	            }
	        }	  
	        else		
			      for (int i = 0; i < 2; i++) nombres[i] = su.getString("nombre" + i, "");
        if (!online) findViewById(R.id.imenu).setVisibility(View.VISIBLE);
        marordIv = new ImageView(this); l.addView(marordIv);
		marjugIv = new ImageView(this); l.addView(marjugIv);
        
        tmpIv = new ImageView(this); l.addView(tmpIv);
        
		//Crear imageviews para las cartas de mesa
		for (int i = 0; i < 20; i++)
		{
			select[i] = false;
			Icartasm[i] = new ImageView(this); 
			Icartasm[i].setVisibility(View.GONE); 
			l.addView(Icartasm[i]);
			ucartasm[i] = new tcarta(0, 0);
		}
		uncmes = 0;
		
		//Crear imageviews para las cartas del ordenador
		for (int i = 0; i < 3; i++)
		{
			Icartaso[i] = new ImageView(this);
			Icartaso[i].setVisibility(View.GONE); l.addView(Icartaso[i]);
			ucartas[i] = new tcarta(0, 0);
			
		}
		unc = 0;

		// Width over height, e.g. 1920 / 1080 gives about 1.78. It is only logged.
		double rel = Width() * 1.0 / ((double) Height());
		Depuracion2("rel:" + rel );
		for (int i = 0; i < 3; i++) { Icartasj[i] = new ImageView(this); Icartasj[i].setVisibility(View.GONE); l.addView(Icartasj[i]); }
		for (int i = 0; i < 2; i++) 
		{ 
			Tjug[i] = new TextView(this); l.addView(Tjug[i]); Tjug[i].setTypeface(Typeface.DEFAULT_BOLD); 
			Tjug[i].setText(nombre(i)); 
		}
		// The 40 deck entries start blank; nuevo or carga fills them. carga looks up saved hand
		// and table cards in this array by value and suit.
		for (int i = 0; i < 40; i++)
		{
			carta[i] = new tcarta(0,0);
		}
		calcalto();
        if ((ncartasroot != 0) && !online) cargar = true;
        else 
        {
        	// -1 means no player card is selected. carga treats any other value as an index into
        	// Icartasj to highlight.
        	tirada.caro = -1;
        	nuevo(cargando);
        	if (cargando) 
        	{
        		carga("");
				// The save's card count is set to 0 once it has been loaded. A later carga("")
				// then shows the nocarga message instead of loading the same save again.
				SharedPreferences.Editor edit = su.edit();
				edit.putInt("ncartas", 0);
				edit.commit();
        	}
        	cargar = false;
        	// The demo only starts on its own when the computer does not lead and no pescmesa
        	// handling is pending.
        	if (demostracion && !ordpri && !pescmesa) JugDemo(vel * 2);
        }
        salir = false;
        //Botones
        //button1
        Icartasm[0].setOnClickListener(new View.OnClickListener() {
        	 
            @Override
            public void onClick(View v) {
            	MesaClick(0);
            }
        });
        //buttonm2
        Icartasm[1].setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				MesaClick(1);
			}
		});
        //buttonm3
        Icartasm[2].setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MesaClick(2);
			}
		});
        //buttonm4
        Icartasm[3].setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MesaClick(3);
			}
		});
        //buttonm5
        Icartasm[4].setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MesaClick(4);
			}
		});
        //buttonm6
        Icartasm[5].setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MesaClick(5);
			}
		});
        //buttonm7
        Icartasm[6].setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MesaClick(6);
			}
		});
        //buttonm8
        Icartasm[7].setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MesaClick(7);
			}
		});
        //buttonm9
        Icartasm[8].setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MesaClick(8);
			}
		});
        //buttonm10
        Icartasm[9].setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MesaClick(9);
			}
		});
        //buttonm11
        Icartasm[10].setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MesaClick(10);
			}
		});
        //buttonm12
        Icartasm[11].setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MesaClick(11);
			}
		});
        //buttonm13
        Icartasm[12].setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MesaClick(12);
			}
		});
        //buttonm14
        Icartasm[13].setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MesaClick(13);
			}
		});
        //buttonm15
        Icartasm[14].setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MesaClick(14);
			}
		});
        //buttonm16
        Icartasm[15].setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MesaClick(15);
			}
		});
        //buttonm17
        Icartasm[16].setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MesaClick(16);
			}
		});
        //buttonm18
        Icartasm[17].setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MesaClick(17);
			}
		});
        //buttonm19
        Icartasm[18].setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MesaClick(18);
			}
		});
        //buttonm20
        Icartasm[19].setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MesaClick(19);
			}
		});
       
        //jugador
        Icartasj[0].setOnClickListener(new View.OnClickListener() {
        	 
            @Override
            public void onClick(View v) { if (!demostracion) JugClick(0); }
        });
        Icartasj[1].setOnClickListener(new View.OnClickListener() {
        	 
            @Override
            public void onClick(View v) { if (!demostracion) JugClick(1); }
        });
        Icartasj[2].setOnClickListener(new View.OnClickListener() {
        	 
            @Override
            public void onClick(View v) { if (!demostracion) JugClick(2);}
        });
        findViewById(R.id.textMano).setOnClickListener(new View.OnClickListener() {
   	 
            @Override
            public void onClick(View v) { if (!pausado && mospun && !pausado2 && (pfinanimacion == 0)) mostrarmarc(); }
        });
        findViewById(R.id.textViewMarc).setOnClickListener(new View.OnClickListener() {
   	 
            @Override
            public void onClick(View v) { if (!pausado && mospun && !pausado2 && (pfinanimacion == 0)) mostrarmarc(); }
        });
        Tjug[0].setOnClickListener(new View.OnClickListener() {
   	 	
            @Override
            public void onClick(View v) { if (!pausado && mospun && !pausado2 && (pfinanimacion == 0)) mostrarmarc(); }
        });
        Tjug[1].setOnClickListener(new View.OnClickListener() {
   	 
            @Override
            public void onClick(View v) { if (!pausado && mospun && !pausado2 && (pfinanimacion == 0)) mostrarmarc(); }
        });
        findViewById(R.id.textPartida).setOnClickListener(new View.OnClickListener() {
   	 
            @Override
            public void onClick(View v) { if (!pausado && mospar && !pausado2 && (pfinanimacion == 0)) mostrarpar(); }
        });
        findViewById(R.id.textViewPartida).setOnClickListener(new View.OnClickListener() {
   	 
            @Override
            public void onClick(View v) { if (!pausado && mospar && !pausado2 && (pfinanimacion == 0)) mostrarpar(); }
        });
        findViewById(R.id.LayoutP).setOnClickListener(new View.OnClickListener() {
        	 
            @Override
            public void onClick(View v) { pulsap(); }
        });
        ((ImageView) findViewById(R.id.imenu)).setOnClickListener(new View.OnClickListener() {   	 
            @Override
            public void onClick(View v) { openContextMenu(findViewById(R.id.LayoutP)); }
        });
    }

	/**
	 * vel defaults to 1500. In a demo it becomes 1.5 times that, e.g. 2250. It is reread from
	 * preferences first, so repeated calls do not compound the factor.
	 */
	public void cargaconf()
    {
    	SharedPreferences su2 = getSharedPreferences("Escoba", MODE_PRIVATE);
	    sonido = su2.getBoolean("sonido", true);
	    mospar = su2.getBoolean("mospar", true);
	    mospun = su2.getBoolean("mospun", true);
	    mosncartas = su2.getInt("mosncartas", 1);
	    vel = su2.getInt("vel", 1500);
	    ctapete = su2.getInt("ctapete", 0);
	    cdorso = su2.getInt("cdorso", 0);
	    nofiligrana = su2.getBoolean("nofiligrana", false);
	    if (demostracion) vel = (int) (((double) vel) * 1.5);
	    modoint = su2.getInt("modoint", 2);
	    numgrandes = su2.getBoolean("numgrandes", true);
	    cmarcador = su2.getInt("cmarcador", 0);
	    animacion = su2.getInt("animacion", 2);
	    marind = su2.getBoolean("marind", false);
	    confjugador(su2);
    } 
    
    public void mostrarmarc()
    {
    	findViewById(R.id.textMano).setVisibility(View.GONE);
		findViewById(R.id.textViewMarc).setVisibility(View.GONE);
        if (!oland) findViewById(R.id.TV_NCartas).setVisibility(View.GONE);
		findViewById(R.id.tableMarc).bringToFront();
		findViewById(R.id.tableMarc).setVisibility(View.VISIBLE);
		RelativeLayout l = (RelativeLayout) findViewById(R.id.LayoutP);
		l.requestLayout();
        l.invalidate();
    }
    public void mostrarpar()
    {
    	if (marind || !oland) findViewById(R.id.textPartida).setVisibility(View.GONE);
    	findViewById(R.id.textViewPartida).setVisibility(View.GONE);
		findViewById(R.id.tablePartida).bringToFront();
		findViewById(R.id.tablePartida).setVisibility(View.VISIBLE);
		RelativeLayout l = (RelativeLayout) findViewById(R.id.LayoutP);
		l.requestLayout();
        l.invalidate();
    }
    /**
     * proot prefixes every key read here, so one preferences file can hold more than one save. A
     * stored ncartas of 0 means no save exists under that prefix.
     */
    public void carga(String proot)
    {
    	SharedPreferences su = getSharedPreferences("Escoba", MODE_PRIVATE);
    	int ncartas2 = su.getInt(proot + "ncartas", 0);
       	
        if (ncartas2 == 0) Toast.makeText(getApplicationContext(), getString(R.string.nocarga), Toast.LENGTH_SHORT).show();
		else
		{
			ncartas = ncartas2;
            online = su.getBoolean(proot + "online", false);
        	ordpri = su.getBoolean(proot + "ordpri", false);
        	ordult = su.getBoolean(proot + "ordult", false);
        	uordult = su.getBoolean(proot + "uordult", false);
        	pausado = su.getBoolean(proot + "pausado", false);
        	demostracion = su.getBoolean(proot + "demostracion", false);
        	pfinanimacion = su.getInt(proot + "pfinanimacion", 0);
        	ncmes = su.getInt(proot + "ncmes", 0);
        	uncmes = su.getInt(proot + "uncmes", 0);
        	unc = su.getInt(proot + "unc", 0);
        	nco = su.getInt(proot + "nco", 0);
            ncj = su.getInt(proot + "ncj", 0);
            no = su.getInt(proot + "no", 0);
            nj = su.getInt(proot + "nj", 0);	        	
            neo = su.getInt(proot + "neo", 0);
        	nej = su.getInt(proot + "nej", 0);
        	npartidas = su.getInt(proot + "npartidas", 0);
        	// Scores of finished games are stored per index 0..npartidas-1.
        	for (int i = 0; i < npartidas; i++)
        	{
        		puntuacionord[i] = su.getInt(proot + "npartidasord" + i, 0);
        		puntuacionjug[i] = su.getInt(proot + "npartidasjug" + i, 0);
        	}
        	for (int i = 0; i < neo; i++) ordesc[i] = su.getInt(proot + "ordesc" + i, 0);
        	for (int i = 0; i < nej; i++) jugesc[i] = su.getInt(proot + "jugesc" + i, 0);
        	for (int i = 0; i < 40; i++)
        	{
        		carta[i].valor = su.getInt(proot + "cartavalor" + i, 0);
        		carta[i].palo = su.getInt(proot + "cartapalo" + i, 0);
        	}
        	//las cartas guardadas se buscan en la baraja por valor y palo
        	for (int i = 0; i < nco; i++)
        	{
        		int value = su.getInt(proot + "cartasovalor" + i, 0);
        		int suit = su.getInt(proot + "cartasopalo" + i, 0);
        		for (int i1 = 0; i1 < 40; i1++)
        		{
        			if ((suit == carta[i1].palo) && (value == carta[i1].valor)) cartaso[i]= carta[i1];
        		}
        		
        	}
        	for (int i = 0; i < ncj; i++)
        	{
        		int value = su.getInt(proot + "cartasjvalor" + i, 0);
        		int suit = su.getInt(proot + "cartasjpalo" + i, 0);
        		for (int i1 = 0; i1 < 40; i1++)
        		{
        			if ((suit == carta[i1].palo) && (value == carta[i1].valor)) cartasj[i] = carta[i1];
        		}
        		
        	}
        	for (int i = 0; i < ncmes; i++)
        	{
        		int val = su.getInt(proot + "cartasmvalor" + i, 0);
        		int pal = su.getInt(proot + "cartasmpalo" + i, 0);
        		for (int i1 = 0; i1 < 40; i1++)
        		{
        			if ((pal == carta[i1].palo) && (val == carta[i1].valor)) cartasm[i] = carta[i1];
        		}
        		select[i] = su.getBoolean(proot + "select" + i, false);
        	}
        	// ucartasm and ucartas hold their own tcarta objects, so only their fields are
        	// overwritten, not the references.
        	for (int i = 0; i < uncmes; i++)
        	{
        		ucartasm[i].valor = su.getInt(proot + "ucartasmvalor" + i, 0);
        		ucartasm[i].palo = su.getInt(proot + "ucartasmpalo" + i, 0);
        	}
        	for (int i = 0; i < unc; i++)
        	{
        		ucartas[i].valor = su.getInt(proot + "ucartasvalor" + i, 0);
        		ucartas[i].palo = su.getInt(proot + "ucartaspalo" + i, 0);
        	}
        	
        	for (int i = 0; i < no; i++)
        	{
        		int val = su.getInt(proot + "ordcarvalor" + i, 0);
        		int pal = su.getInt(proot + "ordcarpalo" + i, 0);
        		for (int i1 = 0; i1 < 40; i1++) if ((pal == carta[i1].palo) && (val == carta[i1].valor)) ordcar[i] = carta[i1];
        	}
        	for (int i = 0; i < nj; i++)
        	{
        		int val = su.getInt(proot + "jugcarvalor" + i, 0);
        		int pal = su.getInt(proot + "jugcarpalo" + i, 0);
        		for (int i1 = 0; i1 < 40; i1++) if ((pal == carta[i1].palo) && (val == carta[i1].valor)) jugcar[i] = carta[i1];
        	}
        	for (int i = 0; i < 2; i++) nombres[i] = su.getString(proot + "nombre" + i, "");
        	for (int i = 0; i < 2; i++) Tjug[i].setText(nombre(i));
        	tirada.caro = su.getInt(proot + "tirada", -1);
			// The selected player card is highlighted in blue unless the game is paused.
			if ((tirada.caro != -1) && !pausado) Icartasj[tirada.caro].setBackgroundColor(0xFF0000FF);
			setenta = su.getBoolean(proot + "setenta", false);
			if (setenta) ((TextView) findViewById(R.id.TV_Sietes)).setText(getString(R.string.setenta));
			pungana = su.getInt(proot + "pungana", 21);
        	escmesa = su.getBoolean(proot + "escmesa", false);
        	descmesa = su.getBoolean(proot + "descmesa", false);
        	initcarpun();
        	dcarord(cartaso, nco);
        	dcarjug(cartasj, ncj);
        	dcarmes(cartasm, ncmes, select);
        	dncartas();
        	puntos(mospun, online);
        	partida(mospar);
			gnj = 0;
			gno = 0;
			// The captured-pile canvases are cleared and gnj/gno zeroed before dmonj and dmono
			// draw. The counters take the loaded totals only after drawing.
			marordCan.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			marjugCan.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			marjugIv.invalidate();
			marordIv.invalidate();
			dmonj(nj);
			dmono(no);
			gnj = nj;
			gno = no;
        	
        	// Ten cards dealt with four on the table is the state right after the opening deal: 3
        	// + 3 + 4 = 10. Only then is the initial table checked.
        	if (ncmes == 4 && ncartas == 10) detectamesa(false);
        	if (npartidas > 0) cargadialogs();
        	// Resuming follows the saved pfinanimacion. 3 finishes the end-of-hand animation. 13
        	// clears the pause and reopens the result dialogs. Otherwise the turn continues.
        	if (!pescmesa)
        	{
	            if (pfinanimacion == 3) finanimfin(online, false);
	            else
	            if (pfinanimacion == 13)
	            {
	            	pfinanimacion = 0;
	            	pausado = false;
	            	cargadialogs();
	            }
	      	    else 
                	if (pausado && !online)
	            	{
                		if ((ncartas < 40) || (ncj != 0) || (nco != 0)) 
                		{
                			if (pfinanimacion == 1) finanimacionord(false); else ordenador(vel * 2);
                		}
	            	} else
                	{
                    	// On the player's turn a pending animation (2) is finished, otherwise a
                    	// card is selected for hjug. In a demo play then continues automatically.
                    	if (pfinanimacion == 2) finanimacionjug(false);
                    	else
                    		selactjug(hjug, -1);
                    	if (demostracion) JugDemo(vel * 2);
                    	else pfinanimacion = 0;
                	}
        	}
		} 
    }
}
