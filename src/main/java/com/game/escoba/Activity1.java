/*
 * Runs one screen of a two-player fishing card game with a 40-card deck, against the computer or,
 * when online is set, another player. It has an escoba mode, where the played card and the taken
 * table cards must total 15, and a scopa mode, where the taken cards must total the played card. A
 * play starts in JugClick or ordenador. These check or choose the capture (the computer through
 * pensar, asignar and nocoger), snapshot the table, move cards between the hand, table and pile
 * arrays, and pass control to finjug or fin for the animation. finanimacionjug or finanimacionord
 * then redraw, score through puntos, deal through dar and pass the turn. The flags pausado,
 * pausado2 and pfinanimacion gate input and record the stage in progress, so graba and carga can
 * save the state to shared preferences and resume that stage.
 */
package com.game.escoba;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;

import java.util.Arrays;
import java.util.Locale;

/**
 * Game logic and drawing live in one activity; it also receives MediaPlayer preparation callbacks
 * for the players psonido creates.
 */
public class Activity1 extends recordutils implements MediaPlayer.OnPreparedListener {
	
	// ==================== Nested game types ====================
	public class tcarta{
		/**
		 * valor runs 1 to 10 and palo 1 to 4 once barajar has filled the deck; a card with both
		 * fields at 0 marks an empty slot, which is how barajar finds free positions and how
		 * unused capture slots look.
		 */
		int valor; int palo;
		public tcarta(int valor, int palo) {super(); this.valor = valor; this.palo = palo;}
		/**
		 * Builds the drawable name from a suit prefix and a face number, where values above 7 are
		 * shifted by 2; for example valor 8 of palo 2 gives cop10, or cop10hd when the HD set is
		 * in use.
		 */
		public String getbitmapname() { String aux; int val;
			switch (palo){case 1: aux = "oro"; break;
			case 2: aux = "cop"; break;case 3: aux = "esp"; break;default: aux = "bas"; break;}		
			if (valor > 7) val = valor + 2; else val = valor;
			if (cartashd) return aux + Integer.toString(val) + "hd"; else return aux + Integer.toString(val);
	}}
	
	// Card combination (carcom)
	public class tcarcom{
		/**
		 * caro is the index in the hand of the card that would be played, sum the score asignar
		 * gives the play, and carm the up to eight table cards it would take, with value 0 in
		 * unused slots.
		 */
		private int caro;
        private int sum;
		private tcarta[] carm = new tcarta[8];  
		public tcarcom(int caro,int sum,tcarta[] carm) {	super();
			this.caro=caro; this.sum=sum; this.carm=carm;}
	};	tcarcom[] carcom = new tcarcom[200];                // cartas disponibles despues de jugar una determinada carta
    
	/**
	 * One capture found by pensar: caro is the hand index and n1 to n8 are table values in
	 * nondecreasing order, 0 where fewer than eight cards are taken; asignar turns each into real
	 * table cards in carcom at the same index.
	 */
	public class tcombinaciones{int caro;int n1;int n2;int n3;int n4;int n5;int n6;int n7;int n8;
		public tcombinaciones(int caro, int n1, int n2, int n3, int n4, int n5, int n6, int n7, int n8)
		{	this.caro=caro; this.n1=n1; this.n2=n2; this.n3=n3;	this.n4=n4; this.n5=n5;
		    this.n6=n6; this.n7=n7; this.n8=n8;}
	} tcombinaciones[] combinaciones = new tcombinaciones[200]; boolean numgrandes=true;
	
	// Cards played
	public class ttirada{int caro;tcarta[] carm = new tcarta[8];boolean estar;
		/**
		 * caro is the hand card chosen by pensar or nocoger, -1 when no capture was found, and
		 * carm holds the table cards to take; recomienda and JugClick use this same object for the
		 * player's hint.
		 */
		public ttirada(int caro,tcarta[] carm,boolean estar){super();this.caro = caro;this.carm=carm;this.estar=estar;}
	} ttirada tirada = new ttirada(0,new tcarta[8],false);// tirada del ordenador
	
	/**
	 * Starting length of the per-hand score arrays; finanimfin doubles them when a match runs
	 * longer.
	 */
	static final int maxpart = 20;
	// ==================== Instance fields ====================
	// Cached card bitmaps
	Bitmap[][] bcarta = new Bitmap[10][4];
	// Picture controls
	ImageView marordIv; Bitmap marordBmp; Canvas marordCan;
	ImageView marjugIv; Bitmap marjugBmp; Canvas marjugCan;
	ImageView tmpIv; Bitmap tmpBmp; Canvas tmpCan;
	Bitmap rback, rmback;
	Handler HandlerOrd;                                       // timer para jugar el ordenador
	// Size of cards
	// altoc: alto de las cartas escaladas; anchoc: ancho de las cartas escaladas
	int altoc, anchoc;
	// Original size of the card images in use
	double oalto, oancho;
	/**
	 * Filled in dealing order by barajar; hands, table and piles hold references to these same
	 * objects, which is why carga looks up each saved card here by value and suit.
	 */
	tcarta[] carta = new tcarta[40];                      // Baraja de cartas
	tcarta[] jugcar = new tcarta[40];                     // cartas ganadas por el jugador
	tcarta[] ordcar = new tcarta[40];                     // cartas ganadas por el ordenador
	// Player, computer and table cards
	tcarta[] cartasj = new tcarta[3];                    // cartas en la mano del jugador
	tcarta[] cartaso = new tcarta[3];                    // cartas en la mano del ordenador
	tcarta[] cartasm = new tcarta[20];	//array con las cartas de la mesa
	/**
	 * Snapshot of the hand of whoever played last, taken by almacenaulto or almacenajug before the
	 * card left it; vultbaza redraws it to replay the play.
	 */
	tcarta[] ucartas = new tcarta[3];
	tcarta[] ucartasm = new tcarta[20];                                                  // Ultimas cartas de la mesa
	tcarta[] carta2 = new tcarta[20];	//copia de las cartas de la mesa
	// Card image views
	ImageView[] Icartasm = new ImageView[20];	//imagenes java con las cartas de la mesa
    ImageView[] Icartaso = new ImageView[3];
    ImageView[] Icartasj = new ImageView[3];
	// Selected cards
	boolean[] select = new boolean[20];		//array de cartas de la mesa seleccionadas por el jugador
	/**
	 * Per table position, whether the card is still free for the current sum search in estar;
	 * todas sets the first ncmes entries back to true.
	 */
	boolean[] cestar = new boolean[20]; 
	/**
	 * Same role for estar2, which asignar uses against the sorted copy carta2.
	 */
	boolean[] cestar2 = new boolean[20];
	// Number of cards on the table, in each hand and dealt
	// ncmes: numero de cartas en la mesa; ncartas: cartas repartidas de la baraja
	int ncmes, ncj, nco, ncartas;
	/**
	 * no is the size of the computer's pile; gnj and gno count the pile cards already drawn, so
	 * dmonj and dmono only draw positions from there on and the canvases keep the earlier cards.
	 */
	int no, gnj, gno;
	int uncmes;                  // numero de ultimas cartas de la mesa
	/**
	 * True when the snapshot in ucartas belongs to the computer, false when it belongs to the
	 * player.
	 */
	boolean uordult;
	int ncar;
	// Point values
	// voro: Puntuacion de cada carta de oros, ademas de la puntuacion normal
	// v7: Puntuacion del 7, ademas de la puntuacion normal
	int voro, vsot, vesc, v7;
	int v7velo;                         // Puntuacion del 7 velo, ademas de la puntuacion normal
	int vcarta;                                  // Puntuacion de todas las cartas
	// Escobas of player and computer
	int[] jugesc = new int[20];
    int[] ordesc = new int[20];
    /**
     * nej and neo count escobas and the entries used in jugesc and ordesc; nj is the size of the
     * player's pile.
     */
    int nej, neo, nj;
    int nec;                             // suma buscada
    /**
     * Size of the hand snapshot in ucartas; dar sets it to 0 to mark an end-of-hand snapshot,
     * which vultbaza, fin and finjug treat differently from a single play.
     */
    int unc;
    // sumjug/sumord: suma de puntos de las cartas del jugador/ordenador de la mano
    // fsumjug/fsumord: suma de puntos de las cartas del jugador/ordenador al fin de la mano
    int sumjug,sumord,fsumjug,fsumord;
    // Points per game
    int[] puntuacionord = new int[maxpart]; 
    int[] puntuacionjug = new int[maxpart]; 
    // cpad: padding de las cartas; ncom: numero de combinaciones encontradas
    int cpad=15,ncom; 
	/**
	 * Spacing unit for stacked pile cards, set by calcalto from sepmhd or sepmld.
	 */
	int sepm;
	// Game speed
	int vel=1500;                  // velocidad animacion
	/**
	 * Table background colour, chosen in calcalto from ctapete.
	 */
	int color;
	String name=""; String msgonline="";
	String msg;                                                              // mensaje alert dialog
	// Boolean flags
	boolean oland,salir;
	/**
	 * 0 always shows the remaining-card counter and 1 shows it only when six or fewer cards
	 * remain; dncartas hides it for any other value.
	 */
	int mosncartas=1;
	// Type of animation
	int animacion=2;
	/**
	 * Set by calcalto; selects the hd bitmaps, the larger original card sizes and the wider gaps
	 * between cards.
	 */
	boolean cartashd=false;
	// Sound
	MediaPlayer mp;
	boolean sonido=true;
	// Original size of cards (to scale cards)
	final double oaltold=110, oanchold=80, oaltohd=351, oanchohd=229;
	// Card separation
	final int sepmhd=6,sepmld=2;
	// Indices to bitmaps (textures and others)
    int ctapete=0,cdorso=0,cmarcador=0;
    // Flag
    boolean nofiligrana=false, escmesa=false, descmesa=false;
	// Player labels, whether each player is shown and player names
	TextView Tjug[] = new TextView[2];
	/**
	 * True when a label was placed over the bottom of its hand because it did not fit below;
	 * selactjug then restores its filled backing instead of clearing it.
	 */
	boolean gtjug[] = new boolean[2];
	String[] nombres = new String[2];		
	String Empate, GanaOp;                                                  // Mensajes Empate y Gana oponente
	/**
	 * ordult is true when the computer made the most recent capture, so the last table cards go to
	 * it; cont lets asignar fill each capture slot once, because iguala clears it.
	 */
	boolean ordult; boolean cont=false;
	/**
	 * While true, taps on the player's cards and the table do nothing; it is set for the
	 * computer's turn, for the pause before a dealt-table escoba award and by ganmano at the end
	 * of a hand.
	 */
	boolean pausado=false;
	/**
	 * Which animation is running, saved by graba so carga can finish it: 1 computer play, 2 player
	 * play, 3 end-of-hand sweep, and 10 more for the same animations in a replay; 0 when none
	 * runs.
	 */
	int pfinanimacion=0;
	/**
	 * True while vultbaza shows the previous play; ocultavult and onPause undo it.
	 */
	boolean pausado2=false;
	boolean mospun=false;
	boolean ordpri;  // empieza el ordenador
	/**
	 * mospar shows the match score and mospun the hand score; both are read from preferences in
	 * cargaconf.
	 */
	boolean mospar=true; 
	/**
	 * When true, dibmarind writes the scores on the two player labels instead of using the
	 * separate scoreboards.
	 */
	boolean marind=true;
	/**
	 * Tells onResume to reload the autosave; onPause sets it after saving, and onCreate leaves it
	 * set only when an autosave exists.
	 */
	boolean cargar=true;
	 /**
	  * In demo mode both sides play automatically, with JugDemo making the player's move from
	  * recomienda.
	  */
	 boolean demostracion=false; 
	 /**
	  * Indexes into Tjug, gtjug and nombres for the player and the computer.
	  */
	 int hjug=0, ojug=1;
	 boolean finmano;                                               // indicador si se ha acabado la mano o no
	 // Dialogs variables
	 int IntTcarta=0;
	 /**
	  * Text sizes derived from the screen height in calcalto; TSize3 also sizes the player labels
	  * and enters their fit test in dcarord and dcarjug.
	  */
	 int TSize=0; int TSize3=0; 
	 /**
	  * Margin unit, 0.0021 of the usable height.
	  */
	 double TEsc;
	 /**
	  * 1 zeroes a scoring weight as soon as puntos sees its category decided; 2 does so only when
	  * puntos gets rec for the card point, or when mospun is set for the others; other values
	  * never zero them.
	  */
	 int modoint;
	 int npartidas;                             // numero de manos jugadas
	// Escoba made with the dealt table cards is pending
	 boolean pescmesa=false;
	 int[] psetenta = {0,16,12,13,14,15,18,21,10,10,10};  // Puntuacion de cada valor para la setenta
	 /**
	  * The last end-of-hand or end-of-match dialog; onPause dismisses it and cargadialogs checks
	  * it so a second one is not stacked on top.
	  */
	 AlertDialog alertDialog=null;
	 Menu omenu=null;
	 
	// ==================== Card bitmap drawing ====================
	 // Get a card bitmap, creating it the first time
	 public Bitmap numeros(tcarta carta){		
		 // Cached per value and suit; calcalto clears the cache whenever it changes the card size,
		 // so the first draw after that rebuilds each bitmap at the new size.
		 if (bcarta[carta.valor-1][carta.palo-1] == null) bcarta[carta.valor-1][carta.palo-1] = cnumeros(carta);
		 return bcarta[carta.valor-1][carta.palo-1];}
	 
    // Generate a card bitmap
	public Bitmap cnumeros (tcarta carta){  
	    // Loads the full drawable named by getbitmapname and scales it to anchoc by altoc with the
	    // same matrix used below for the corner numbers.
	    Bitmap prvbitmap = BitmapFactory.decodeResource(getResources(), 
	      getResources().getIdentifier(carta.getbitmapname(), "drawable", getPackageName()));
	    Paint prvPaint=new Paint(); prvPaint.setFlags(Paint.FILTER_BITMAP_FLAG);
	    Matrix matrix = new Matrix(); matrix.postScale(
	    (float) (anchoc/oancho), (float) (altoc/oalto));	     
        Bitmap bitmap = Bitmap.createBitmap(anchoc,altoc,prvbitmap.getConfig());
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(prvbitmap,matrix,prvPaint);
        // Large corner numbers only on HD cards with numgrandes on: a number is drawn near the
        // top-left, then the canvas is turned 180 degrees about its centre so the same drawing
        // lands upside down in the opposite corner.
        if (cartashd && numgrandes) {
      	  int cx = 14; int cy = 10; int tx; int val;
      	  if (carta.valor >= 8) val = carta.valor+2; else val = carta.valor;
      	  // Coordinates are in the original card's pixels and are scaled by the same ratios as the
      	  // card; one-digit values use cx 5 and tx 10, two-digit ones cx 14 and tx 7.
      	  int tam = 37; if (val < 10) {cx = 5; tx = 10;} else tx = 7;   
      	  Bitmap prvnumero; Bitmap prvnumero2; Bitmap prvsuperior;
            // The backing image for the number depends on the displayed value: one image for
            // values below 10, one for 11 and one for the rest.
            if (val < 10) prvnumero = BitmapFactory.decodeResource(getResources(), R.drawable.b);
            else {if (val == 11)  prvnumero = BitmapFactory.decodeResource(getResources(), R.drawable.b2);
            else {   prvnumero = BitmapFactory.decodeResource(getResources(), R.drawable.b3);}}
            // The upright number of a 3 has its own image
            if (val == 3) {if (carta.palo==4) prvsuperior = BitmapFactory.decodeResource(getResources(), R.drawable.b3b);           
            else prvsuperior = BitmapFactory.decodeResource(getResources(), R.drawable.b3o);}
            else prvsuperior = prvnumero;
            // prvnumero2 is the plain backing used for the turned corner; prvnumero is reused for
            // the upright one, which for a 3 is the special image.
            prvnumero2 = Bitmap.createBitmap(prvnumero,0,0,prvnumero.getWidth(),prvnumero.getHeight(),matrix,true);
            prvnumero = Bitmap.createBitmap(prvsuperior,0,0,prvsuperior.getWidth(),prvsuperior.getHeight(),matrix,true);
    	  Paint textPaint = new Paint(); textPaint.setStyle(Paint.Style.FILL);
    	  textPaint.setColor(Color.BLACK);
    	  textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
    	  textPaint.setFlags(Paint.FILTER_BITMAP_FLAG); textPaint.setAntiAlias(true);
    	  // Font size 37 in original pixels, scaled like the card height.
    	  textPaint.setTextSize(tam*((float) (altoc/oalto)));
    	  canvas.drawBitmap(prvnumero,cx*((float) (anchoc/oancho)),cy*((float) (altoc/oalto)),null);
    	  canvas.drawText(""+val,tx*((float) (anchoc/oancho)),
    			  40*((float) (altoc/oalto)),textPaint);
    	  canvas.rotate(180, anchoc/2, altoc/2);
    	  canvas.drawBitmap(prvnumero2,cx*((float) (anchoc/oancho)),cy*((float) (altoc/oalto)),null);
    	  canvas.drawText(""+val,tx*((float) (anchoc/oancho)),
    			  40*((float) (altoc/oalto)),textPaint);
    	    }        
        return bitmap;
    }	 
	 
	 // ==================== Deck setup ====================
	 public void initcarpun(){vcarta=10; vsot=70; voro=25; v7velo=200; v7=80; vesc=300;
	 // The weights above are reset on each new hand because puntos zeroes some of them as
	 // categories get decided; the combination buffers are also rebuilt, each with eight blank
	 // cards, so asignar and iguala can write into existing objects.
	 for (int i = 0; i < 200; i++){
		 combinaciones[i] = new tcombinaciones(0,0,0,0,0,0,0,0,0);
		 carcom[i] = new tcarcom(0,0,new tcarta[8]);
		 for (int j = 0; j < 8; j++){
			 carcom[i].carm[j] = new tcarta(0,0); }}
	 for (int j = 0; j < 8; j++){
		 tirada.carm[j] = new tcarta(0,0);}}	
	 
    /**
     * Shuffles and deals a new hand: three cards to the player, three to the computer and four to
     * the table, then checks the table for a dealt escoba.
     */
    public void barajar() {
    	int nsiete;
    	// Each pass clears the deck to blank cards, then places every value and suit in turn into
    	// a random still-empty slot.
    	do{for (int i = 0; i < 40; i++) {carta[i].valor = 0; carta[i].palo = 0;}
	    for (int i = 1; i <= 10; i++) {for (int j = 1; j <= 4; j++) {	
	    	  // Before card (i, j) is placed, 41-(i-1)*4-j slots are still empty, so rando2 falls
	    	  // in 1 to that count; for the first card (1, 1) that is 1 to 40, for the last (10,
	    	  // 4) only 1.
	    	  double rando = Math.random()*(41-(i-1)*4-j)+1; 
	    	  int rando2 = (int) rando; int cont = 0;
	    	  for (int k = 0; k < 40; k++) {
	    		  // Counts empty slots until the rando2-th one, so only free positions are ever
	    		  // chosen.
	    		  if (carta[k].valor == 0) {cont++; if (cont == rando2) {carta[k].valor = i; carta[k].palo = j;}}}}}
	    // Deck order sets the deal: carta[0..2] go to the player, carta[3..5] to the computer and
	    // carta[6..9] to the table, leaving ncartas at 10.
	    ncmes = 4; ncj = 3; nco = 3;
		for (int i = 0; i < ncj; i++) {cartasj[i] = carta[i];}
		for (int i = 0; i < nco; i++) {cartaso[i] = carta[i+3];}
		nsiete = 0;
		// nsiete counts table cards of valor 10; in scopa mode a deal with three or more of them
		// is thrown away and reshuffled.
		for (int i = 0; i < ncmes; i++) {cartasm[i] = carta[i+6]; if (cartasm[i].valor == 10) nsiete++;}
		ncartas = ncmes + ncj + nco;
		dncartas();
    	} while(scopa && nsiete >= 3); detectamesa(true);
	}  
	
    // Checks whether the dealt table cards make an escoba and, if so, gives them away after a pause
    public void detectamesa(boolean check) {if (!scopa && !online) {int nat = 0;
        // Only in escoba mode offline. nat is the total of the dealt table cards and hscopa tells
        // whether any two of them make 15.
        boolean hscopa = false;
	    for (int i = 0; i < ncmes; i++) {nat = nat + cartasm[i].valor;
      	  for (int j = i+1; j < ncmes; j++) {if (cartasm[i].valor + cartasm[j].valor == 15) hscopa = true;}}
	    // A table totalling 15 counts when escmesa is on; a table totalling 30 counts as a double
	    // when descmesa is on and two of its cards make 15. For example 2, 3, 4, 6 totals 15, and
	    // 5, 10, 7, 8 totals 30 with 5+10 = 15.
	    if ((nat == 15 && escmesa) || (nat == 30 && descmesa && hscopa)) {
	    	// The award goes to whoever did not start, the player when ordpri is set; check is
	    	// false when carga re-runs this after a load, which skips the toast.
	    	boolean demesa = (nat == 30); pescmesa=true; String Op;
	    	if (ordpri) Op = getString(R.string.jug); else Op = getString(R.string.ord);
	    	if (check) {if (!demesa) Toast.makeText(getApplicationContext(), getString(R.string.pescmesa) +
	    			" " + Op, Toast.LENGTH_SHORT).show(); else 
	    		Toast.makeText(getApplicationContext(), getString(R.string.pdescmesa) +
	    				" " + Op, Toast.LENGTH_SHORT).show();}
	    	// Blue marks the table until the award; dcarmes keeps those marks while pescmesa is
	    	// set.
	    	for (int i = 0; i < ncmes; i++) {Icartasm[i].setBackgroundColor(Color.BLUE);}
	    	// Input stays blocked for 1.5·vel; the runnable gives the award only if the pause and
	    	// the pending flag are both still set when it runs.
	    	pausado = true; HandlerOrd.postDelayed(new Runnable() { public void run() {
					if (pausado && !online && pescmesa) {
						// Both piles are empty at the deal, so the table cards go in from index 0
						// and the escoba is recorded at pile index 0, with a second entry for a
						// double.
						if (ordpri) {for (int i = 0; i < ncmes; i++) {jugcar[i] = cartasm[i];}
			    		nj += ncmes;
			    		jugesc[nej] = 0; nej++; if (demesa) {jugesc[nej] = 2; nej++;}
			    		dmonj(nj); gnj = nj; ncmes = 0;
			    		// The player got the award, so the computer plays first.
			    		if (pausado && !online) ordenador((int) (1.5*vel));				
						} else {
					    	for (int i = 0; i < ncmes; i++) {ordcar[i] = cartasm[i];}
					    	no += ncmes;
					    	ordesc[neo] = 0; neo++; if (demesa) {ordesc[neo] = 2; neo++;}
					    	dmono(no); gno = no; pausado = false; ncmes = 0;
					    	// After the computer's award the player plays: demo mode schedules the
					    	// move, otherwise the player's label is marked.
					    	if (demostracion) JugDemo((int) (1.5*vel)); selactjug(hjug,-1);}
						pescmesa = false;
						// Redraws the emptied table and the score counters.
						dcarmes(cartasm,ncmes,select); puntos(mospun,online);
					}}}, (int) (1.5*vel));
			}}}
    
	/**
	 * Shows how many cards are left in the deck; once all 40 are dealt it shows the last-deal text
	 * instead, cut to its first letter online in portrait.
	 */
	public void dncartas(){	if ((mosncartas == 0) || (mosncartas == 1 && 40-ncartas <= 6)) {				
    	if (ncartas == 40) {if (!online || oland) ((TextView)findViewById(R.id.TV_NCartas)).setText(getString(R.string.ult)); 
		else ((TextView)findViewById(R.id.TV_NCartas)).setText(getString(R.string.ult).substring(0,1));}
    	else ((TextView)findViewById(R.id.TV_NCartas)).setText(Integer.toString(40-ncartas));	
    	findViewById(R.id.TV_NCartas).setVisibility(View.VISIBLE);
    } else {findViewById(R.id.TV_NCartas).setVisibility(View.GONE);}}
	 
	/**
	 * Status bar height in pixels passed by the launching screen in the StatusBar extra, 0 when
	 * absent.
	 */
	public int getStatusBarHeight() {return this.getIntent().getExtras().getInt("StatusBar",0);}

	/**
	 * Usable screen height. On Lollipop and later in landscape it reads the display size directly;
	 * otherwise it falls back to the Height and Width extras, taking the larger in portrait and
	 * the smaller in landscape, then reduces it by how far the measured width exceeds the stored
	 * height.
	 */
	@SuppressLint("NewApi")
	public int Height() { int ssize=0; if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
	 		&& oland) {Point size = new Point(); getWindowManager().getDefaultDisplay().getSize(size); 
	 ssize = size.y;}
	 	// A new DisplayMetrics holds zeros until getMetrics fills it, so the extras' defaults here
	 	// are 0.
	 	if (ssize == 0) {DisplayMetrics metrics = new DisplayMetrics();
	 		Bundle extras = this.getIntent().getExtras(); 
	 		int h = extras.getInt("Height", metrics.heightPixels);
	 		int w = extras.getInt("Width", metrics.widthPixels);
	 		// Get the dimensions of the display in pixels
	 		getWindowManager().getDefaultDisplay().getMetrics(metrics);		
	 		if (metrics.heightPixels > metrics.widthPixels) {ssize = (int) Math.max(h,w);} else {ssize = (int) Math.min(h,w);}	 		
	 		if ((ssize != h) && ((metrics.widthPixels - h) > 0)) ssize = ssize - (metrics.widthPixels - h);
	 	}
	 	return ssize;
	 }
	 
	/**
	 * Usable screen width; from the display size on Lollipop and later, otherwise built from the
	 * extras in the same way as Height.
	 */
	@SuppressLint("NewApi")
	public int Width() { int ssize=0; if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
	{Point size = new Point(); getWindowManager().getDefaultDisplay().getSize(size); ssize = size.x;}
	 	if (ssize == 0) {DisplayMetrics metrics = new DisplayMetrics();
	 		Bundle extras = this.getIntent().getExtras(); 
	 		int h = extras.getInt("Height", metrics.heightPixels);
	 		int w = extras.getInt("Width", metrics.widthPixels);
	 		// Get the dimensions of the display in pixels
	 		getWindowManager().getDefaultDisplay().getMetrics(metrics);		
	 		if (metrics.widthPixels > metrics.heightPixels) {ssize = (int) Math.max(h,w);} else {ssize = (int) Math.min(h,w);}
	 		if ((ssize != w) && ((metrics.widthPixels - h) > 0)) ssize = ssize + (metrics.widthPixels - h);
	 	}
		return ssize;
	}

    /**
     * Muestra las cartas (boca abajo) del ordenador y coloca su etiqueta.
     *
     * @param cartas    Array con las cartas a mostrar.
     * @param numcartas Número de cartas a mostrar.
     */
    public void dcarord(tcarta[] cartas, int numcartas) {

        double alfa = 0.5;
        double margen, zona, centrado;

        // Landscape puts the hand at the very top with wider gaps; portrait leaves a 6% top margin
        // and uses 88% of the height, split in thirds.
        if (oland) {
            margen = 0.0;
            zona = 1.0;
            centrado = 0.75;
            alfa = 2.0;
        } else {
            margen = 0.06;
            zona = 0.88;
            centrado = 0.5;
        }
        // HD cards get wider gaps by the factor 5/3.5.
        if (cartashd)
        {
            alfa=alfa*5.0/3.5;
        }

        // Top of the hand row: the margin plus the free space in the top third times centrado, so
        // 0.5 centres the cards in that third and 0.75 moves them lower.
        int y1 = (int) ((Height() - getStatusBarHeight()) * margen
                + ((Height() - getStatusBarHeight()) * (zona / 3.0) - (altoc + cpad * 2)) * centrado);

        // x de la primera carta, usada para colocar la etiqueta
        int xetiqueta = cpad;

            for (int i = 0; i < 3; i++) {
                if (i < numcartas) {
                    Icartaso[i].setImageBitmap(rback);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) Icartaso[i].getLayoutParams();
                    // Centres the row: the total width is the padded card widths plus alfa·cpad
                    // per gap, and each card steps by one padded width plus that gap. With width
                    // 1080, anchoc 200, cpad 10, alfa 0.5 and three cards, the row is 670 wide and
                    // x is 205, 430 and 655.
                    int xcarta = (int) ((Width() - ((anchoc + cpad * 2) * numcartas + cpad * alfa * (numcartas - 1))) / 2.0)
                            + i * (int) (anchoc + cpad * (alfa + 2.0));

                    params.setMargins(xcarta, y1, 0, 0);
                    Icartaso[i].setLayoutParams(params);
                    Icartaso[i].setPadding( cpad, cpad, cpad, cpad);

                    Icartaso[i].setVisibility(View.VISIBLE);

                    // The label aligns with the first card.
                    if (i == 0) {xetiqueta = xcarta;}

                } else {
                    Icartaso[i].setVisibility(View.GONE);
                }
            }

        // With no cards the label goes where a single centred card would be.
        if (numcartas==0){xetiqueta=(int) ((Width() - (anchoc + cpad * 2)) / 2.0);}
        int y=ojug;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) Tjug[y].getLayoutParams();
        double escala = Math.round(sepm * anchoc / oancho);
        int signo = escala < 1.0 ? -1 : escala == 1.0 ? 0 : 1;

        // The label goes below the cards only for sizes under 94 percent and only if its bottom
        // stays on screen; otherwise it overlaps the cards' lower edge with a filled backing,
        // unless the hand is empty.
        boolean cabe = IntTcarta < 94
                && !(altoc + y1 + cpad * 1.5 + TSize3 > Height() - getStatusBarHeight());

        if (cabe) {setTextEmpty(Tjug[y]);params.setMargins(xetiqueta + cpad, (int) (y1 + altoc + cpad * 1.5), 0, 0);gtjug[y]=false;}
        else{

        if (numcartas==0){setTextEmpty(Tjug[y]);}
             else
                {((GradientDrawable) Tjug[y].getBackground()).setColor(0xFF999999);}

                // Placed TSize3 above the padded bottom edge so it sits over the cards; gtjug
                // records that for selactjug.
                params.setMargins(xetiqueta + cpad * 2, y1 + altoc + cpad - TSize3, 0, 0);gtjug[y]=true;

        }


        // Brought to front so the label is drawn over the card views.
        Tjug[y].bringToFront();Tjug[y].setVisibility(View.VISIBLE);

        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.LayoutP);layout.requestLayout();layout.invalidate();



    }

    /**
     * Clears the label's fill; calcalto gives every label a GradientDrawable background, which
     * this cast needs.
     */
    public void setTextEmpty(TextView tv) {
        ((GradientDrawable) tv.getBackground()).setColor(Color.TRANSPARENT);
    }

    /**
     * setBackground exists from API 16; older versions use the deprecated setter.
     */
    @TargetApi(16)
    public void setBackgroundEmpty(ImageView iv) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            iv.setBackground(null);
        else
            iv.setBackgroundDrawable(null);
    }

    /**
     * Muestra las cartas del jugador y coloca su etiqueta.
     *
     * @param cartas    Array con las cartas a mostrar.
     * @param numcartas Número de cartas a mostrar.
     */
    public void dcarjug(tcarta[] cartas, int numcartas) {

        double alfa = 0.5;
        double margen, zona, centrado;

        // Same layout as dcarord in the bottom third; in landscape centrado 0.25 keeps the hand in
        // the upper part of that third.
        if (oland) {
            margen = 0.0;
            zona = 1.0;
            centrado = 0.25;
            alfa = 2.0;
        } else {
            margen = 0.06;
            zona = 0.88;
            centrado = 0.5;
        }
        if (cartashd)
        {
            alfa=alfa*5.0/3.5;
        }

        // Top of the row: the margin plus two thirds of the used height, then centrado of the free
        // space in the last third.
        int y1 = (int) ((Height() - getStatusBarHeight()) * (zona * 2.0 / 3.0 + margen)
                + ((Height() - getStatusBarHeight()) / 3.0 * zona - (altoc + cpad * 2)) * centrado);

        // x de la primera carta, usada para colocar la etiqueta
        int xetiqueta = cpad;

        for (int i = 0; i < 3; i++) {
            if (i < numcartas) {
                // Unlike the computer's hand, the faces are shown, through the cached bitmaps.
                Icartasj[i].setImageBitmap(numeros(cartas[i]));

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) Icartasj[i].getLayoutParams();

                int xcarta = (int) ((Width() - ((anchoc + cpad * 2) * numcartas + cpad * alfa * (numcartas - 1))) / 2.0)
                        + i * (int) (anchoc + cpad * (alfa + 2.0));

                    params.setMargins(xcarta, y1, 0, 0);

                Icartasj[i].setLayoutParams(params);
                Icartasj[i].setPadding( cpad, cpad, cpad, cpad);

                Icartasj[i].setVisibility(View.VISIBLE);

                if (i == 0) {xetiqueta = xcarta;}

            } else {
                Icartasj[i].setVisibility(View.GONE);
            }
        }

            if (numcartas==0){xetiqueta=(int) ((Width() - (anchoc + cpad * 2)) / 2.0);}
            int y=hjug;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) Tjug[y].getLayoutParams();
            double escala = Math.round(sepm * anchoc / oancho);
            int signo = escala < 1.0 ? -1 : escala == 1.0 ? 0 : 1;

            boolean cabe = false;
            // Besides fitting on screen, in portrait with the separate match text the label must
            // end above the space kept for the two score lines, sized from TSize and TEsc.
            if (IntTcarta < 94) {
                double pie = altoc + y1 + cpad * 1.5 + TSize3;
                // en vertical, la etiqueta no debe tapar el marcador
                boolean tapamarcador = !oland && mospar && !marind
                        && pie > Height() - getStatusBarHeight() - TEsc * 4.0 - (TSize * 0.8 + TSize * 0.55) / 0.9;
                cabe = !tapamarcador && !(pie > Height() - getStatusBarHeight());
            }
            if (cabe) {setTextEmpty(Tjug[y]);params.setMargins(xetiqueta + cpad, (int) (y1 + altoc + cpad * 1.5), 0, 0);gtjug[y]=false;}
            else{

                if (numcartas==0){setTextEmpty(Tjug[y]);}
                else
                {((GradientDrawable) Tjug[y].getBackground()).setColor(0xFF999999);}

                params.setMargins(xetiqueta + cpad * 2, y1 + altoc + cpad - TSize3, 0, 0);gtjug[y]=true;

            }


            Tjug[y].bringToFront();Tjug[y].setVisibility(View.VISIBLE);

            final RelativeLayout layout = (RelativeLayout) findViewById(R.id.LayoutP);layout.requestLayout();layout.invalidate();


    }



    /**
     * Muestra las cartas sobre la mesa.
     *
     * @param cartas   Array con las cartas a mostrar.
     * @param numcartas Número de cartas a mostrar.
     * @param cp       Cartas a resaltar.
     */
    public void dcarmes(tcarta[] cartas, int numcartas, boolean[] cp) {

        double ancl;
        // Gap factor between table cards: 2 in landscape, 0.5 in portrait, times 5/3.5 for HD.
        if (oland) {
            ancl = 2;
        } else {
            ancl = 0.5;
        }
        if (cartashd)
        {
            ancl=ancl*5.0/3.5;
        }
        // All twenty views are walked so those past numcartas are hidden.
        for (int i = 0; i < 20; i++) {
            if (i < numcartas) {
                Icartasm[i].setImageBitmap(numeros(cartas[i]));


                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) Icartasm[i].getLayoutParams();
                int a, b;

                long ancho = Width();
                int huecos = numcartas - 1;
                // libre is the width left after the row of cards and gaps; a is the left edge of
                // the centred row.
                double libre = ancho - ((anchoc + cpad * 2) * numcartas + Math.round(cpad * ancl * huecos));
                a=(int) Math.round(libre / 2.0);
                // When the row does not fit, cards overlap and spread evenly from the left edge to
                // the right. With width 1080, anchoc 200, cpad 10 and five cards the row needs
                // 1120, so x becomes 0, 215, 430, 645 and 860.
                if (a>0)
                {a=(int) (a + i * Math.round(anchoc + cpad * (ancl + 2.0)));}
                else
                {a=i * Math.round(Width() - anchoc - cpad * 2) / huecos;}

                // Vertically centred in the middle third of the usable height.
                b = (int) ((Height() - getStatusBarHeight()) / 3.0
                        + ((Height() - getStatusBarHeight()) / 3.0 - (altoc + cpad * 2)) / 2.0);
                params.setMargins(a, b, 0, 0);


                Icartasm[i].setLayoutParams(params);
                Icartasm[i].setPadding( cpad, cpad, cpad, cpad);


                // cp marks selected or captured cards; while a dealt-table escoba is pending, the
                // blue marks from detectamesa are left alone.
                if (cp[i]) {
                    Icartasm[i].setBackgroundColor(Color.BLUE);
                } else {
                   if (!pescmesa) {setBackgroundEmpty(Icartasm[i]);}
                }
                Icartasm[i].bringToFront();

                Icartasm[i].setVisibility(View.VISIBLE);
            } else {
                Icartasm[i].setVisibility(View.GONE);
            }

        }

    }




    /**
     * Rutina a llamar tras pulsar en las cartas de la mesa.
     *
     * @param indice Índice de la carta pulsada.
     */
    public void MesaClick(int indice) {
        // A tap while a replay is shown only ends the replay.
        if (ocultavult()) {return;}
        pulsap();
        // Selections toggle only on the player's turn, outside demo mode and with no animation
        // running; JugClick later reads select to know which table cards to take.
        if (!(pausado|| demostracion)) {
            if (pfinanimacion==0) {
                select[indice] = !(select[indice]);
                if (select[indice]) {Icartasm[indice].setBackgroundColor(Color.BLUE);}
                else {setBackgroundEmpty(Icartasm[indice]);}
            }
        }
    }

    /**
     * Resets a hand's state: deals when revolver is set, empties both piles and escoba lists,
     * resets the drawn-pile counters and clears the table selection; with ordult false, leftovers
     * go to the player unless the computer captures later.
     */
    public void nuevo2(boolean revolver) {
        if (revolver) {barajar();}
        ordult=false;nj=0;no=0;gnj=0;gno=0;nej=0;neo=0;

        for (int i=0;i<20;i++){select[i] = false;}

    }

    /**
     * Dibuja la puntuación.
     */
    public void partida(boolean demmar)

    {
        int l;
        String a=null;
        // The column header is the opponent's label online and the computer's otherwise.
        if (online)
        {
            a = getString(R.string.op);
        }
        else {
            a = getString(R.string.ord);
        }
        ((TextView) findViewById(R.id.TV_Ord_P2)).setText(a);
        ((TextView) findViewById(R.id.TV_Ord_P1)).setText(a);
        if (demmar) {
            if (marind) {
                dibmarind();
            } else {
                // The table has twelve rows, so only the last twelve hands are shown; with 15
                // hands played, l is 3 and rows 1 to 12 show hands 3 to 14 counted from 0.
                if (npartidas <= 12) {
                    l = 0;
                } else {
                    l = npartidas - 12;
                }
                for (int i = l; i < npartidas; i++) {
                    Resources resources = getResources();
                    ((TextView) findViewById(resources.getIdentifier("TV_POrd" + Integer.toString(i - l + 1), "id", getPackageName()))).setText(Integer.toString(puntuacionord[i]));
                    ((TextView) findViewById(getResources().getIdentifier("TV_PJug" + Integer.toString(i - l + 1), "id", getPackageName()))).setText(Integer.toString(puntuacionjug[i]));
                    // The higher score is shown in green and the lower one in the layout's white, as a
                    // row may have shown another game before. On a tie both scores turn green.
                    if (puntuacionord[i] >= puntuacionjug[i]) {
                        ((TextView) findViewById(getResources().getIdentifier("TV_POrd" + Integer.toString(i - l + 1), "id", getPackageName()))).setTextColor(Color.rgb(0, 143, 57));
                    } else {
                        ((TextView) findViewById(getResources().getIdentifier("TV_POrd" + Integer.toString(i - l + 1), "id", getPackageName()))).setTextColor(Color.WHITE);
                    }
                    if (puntuacionord[i] <= puntuacionjug[i]) {
                        ((TextView) findViewById(getResources().getIdentifier("TV_PJug" + Integer.toString(i - l + 1), "id", getPackageName()))).setTextColor(Color.rgb(0, 143, 57));
                    } else {
                        ((TextView) findViewById(getResources().getIdentifier("TV_PJug" + Integer.toString(i - l + 1), "id", getPackageName()))).setTextColor(Color.WHITE);
                    }
                }

                // Landscape shows the table, portrait a single line with the latest totals.
                if (oland) {
                    findViewById(R.id.tablePartida).setVisibility(View.VISIBLE);
                    findViewById(R.id.textViewPartida).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.tablePartida).setVisibility(View.GONE);
                    TextView tv;
                    tv = (TextView) findViewById(R.id.textViewPartida);
                    if (npartidas == 0) {
                        tv.setText(a + ": 0 - " + getString(R.string.jug) + ": 0");
                    } else {
                        tv.setText(a + ": " + puntuacionord[npartidas - 1] + " - " + getString(R.string.jug) + ": " + puntuacionjug[npartidas - 1]);
                    }
                    findViewById(R.id.textViewPartida).setVisibility(View.VISIBLE);
                }

            }

            ((TextView) findViewById(R.id.textPartida)).setText(getString(R.string.partida) + " " + getString(R.string.a) + " " + pungana);
        }
        // The target line shows with the match score; with scores on the labels neither the table
        // nor the single line is used.
        if (demmar) {
            findViewById(R.id.textPartida).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.textPartida).setVisibility(View.GONE);
        }
        if (!demmar  || marind) {
            findViewById(R.id.textViewPartida).setVisibility(View.GONE);
            findViewById(R.id.tablePartida).setVisibility(View.GONE);
        }

    }


    /**
     * Computes the hand score so far and updates the scoreboard. Each escoba is a point, and one
     * point each goes to more cards, the seven of oros, more oros and more sevens (or the higher
     * setenta total); a tie in a category gives nobody the point. It also zeroes the computer's
     * weights for categories already decided, as modoint allows. rec lets the expanded scoreboard
     * show; labels are left alone when marc and online are both set.
     */
    public void puntos(boolean rec, boolean marc) {
        String sord;

        if (online)
            sord = getString(R.string.op);
        else
            sord = getString(R.string.ord);

        // The colour marks who started the hand and the underline who made the last capture.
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

        // Escobas count one point each, which is where both totals start.
        sumord = neo;
        sumjug = nej;
        // With 40 cards in all, more than 20 in one pile settles the card point, so its weight can
        // drop to 0.
        if (no > 20 || nj > 20) {
            if (modoint == 1)
                vcarta = 0;// Punto de cartas ya decidido
            else if (modoint == 2) {
                if (rec)
                    vcarta = 0;
            }
        }
        // Worked example: escobas 1 to 0, piles 22 to 18, the player holds the seven of oros and
        // has 6 oros to 4, sevens 2 to 2: the player scores 1+1+1+1 = 4 and the computer 0.
        if (nj > no)
            sumjug++;// Mas cartas
        if (no > nj)
            sumord++;

        int velogp1 = 0, vcarp1 = 0, npartp1 = 0;
        boolean velo7 = false;
        // Counts the computer's sevens and oros and notes whether it holds the seven of oros.
        for (int i = 0; i < no; i++) {
            if (ordcar[i].valor == 7) {
                velogp1++;
                if (ordcar[i].palo == 1)
                    velo7 = true;
            }
            if (ordcar[i].palo == 1)
                vcarp1++;
        }
        // In setenta mode the sevens count is replaced by the sum of the best psetenta card in
        // each suit; missing any suit makes the total 0.
        if (setenta) {
            npartp1 = 1;
            velogp1 = 0;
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
                if (max == -1)
                    npartp1 = 0;
                else
                    velogp1 += psetenta[ordcar[max].valor];
            }
            if (npartp1 == 0)
                velogp1 = 0;
        }

        // The X marks who holds the seven of oros; once it is taken its weight can drop for the
        // computer.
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
        // More than two of the four sevens in one pile, or all four between both piles, settles
        // the sevens point; once both seven weights are 0, vsot can drop as well.
        if (!setenta) {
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

            if (v7 == 0 && v7velo == 0) {
                if (modoint == 1)
                    vsot = 0;
                else if (modoint == 2) {
                    if (mospun)
                        vsot = 0;
                }
            }// Si ya tiene tres o cu. sie. o v7
        } else {
            // In setenta mode the seven weight drops once either total passes 78, and vsot once
            // the seven of oros is taken.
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
        // More than five of the ten oros in one pile settles the oros point.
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
        // With scores on the labels, they are refreshed now that the totals are known.
        if (marind)
            dibmarind();
        if (!marc || !online) {
            ((TextView) findViewById(R.id.TV_TotalO)).setText(Integer
                    .toString(sumord));
            ((TextView) findViewById(R.id.TV_TotalJ)).setText(Integer
                    .toString(sumjug));
            // The expanded scoreboard shows only when rec is set and scores are not on the labels:
            // as the table in landscape, as a one-line total in portrait.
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
     * Writes each side's scores into its label as name, match total and hand total in brackets, or
     * just one of them, following mospar and mospun; label 0 gets the player's numbers and label 1
     * the computer's.
     */
    public void dibmarind() {
        int i;
        String stpuntgl, stpuntgv;

        for (i = 0; i < 2; i++) {
            if (i == 0)
                stpuntgl = Integer.toString(sumjug);
            else
                stpuntgl = Integer.toString(sumord);
            // Before any hand is finished the match total is 0.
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
     * Ends a match: updates counters and best and worst match records, submits leaderboards and
     * achievements when signed in, then shows the result dialog, or leaves the screen in demo
     * mode. pri is false when cargadialogs shows an already finished match again, so nothing is
     * counted twice. part is -1 for a finish on points and 0 when the opponent wins outright; 1
     * and 2 add a reason before the player's win text.
     */
    public void ganpar(boolean pri, int part, int final2) {
        int pact, lact, pmej2, lmej2, let, pglt, plt, pact2;
        boolean gana;
        String stlafin;

        // pact2 adds up the pending match counters that grow when a result is not submitted;
        // scores go to the leaderboards only while it is 0.
        pact2 = pparper + ppargan;
        // Margins of the stored best and worst matches, compared with the one just finished.
        pact = mejparjug - mejparord;
        lact = perparjug - perparord;
        pmej2 = mejparjug;
        lmej2 = perparord;
        pglt = pmejparjug - pmejparord;
        plt = pperparjug - pperparord;
        // Only offline, non-demo matches being finished for the first time add to the statistics.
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
        // let is the player's margin in the match just ended; a new best needs a larger margin, or
        // the same margin with a higher own score.
        if (part == -1) {
            let = puntuacionjug[npartidas - 1]
                    - puntuacionord[npartidas - 1];
            if ((let > pact
                    || let == pact && puntuacionjug[npartidas - 1] > pmej2)
                    && !demostracion && pri && !online) {
                mejparjug = puntuacionjug[npartidas - 1];
                mejparord = puntuacionord[npartidas - 1];
            }
            // A new worst needs a smaller margin, or the same margin with a higher opponent score.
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
                    // Submitted only when signed in, past minrec and with the p-record still at 0
                    // and 50; in every other case the p-record takes the new result. The score is
                    // the margin times 100 plus the player's points, so 21 to 15 submits 621.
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
                    // Same rule for the worst match, scored as the opponent's margin times 100
                    // plus its points, so 21 to 15 against the player submits 621.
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
        // part 0 is always a loss; for part -1 the last totals decide.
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

                // Loss and win counts are submitted together whenever submission is allowed;
                // otherwise only the pending loss counter grows.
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
                // Win achievements: any win, progress toward 100 wins, and margins of at least 10,
                // 15 and 20 points.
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
        // Unlocked once at least 100 matches are played with more wins than losses.
        if (!demostracion && pri && isSignedIn() && !online && pargan > parper && npar >= 100)
            Games.getAchievementsClient(this,
                    GoogleSignIn.getLastSignedInAccount(this))
                    .unlockImmediate(
                            getString(R.string.achievement_ganar_a_la_cpu_en_partidas));

        // Demo matches leave the screen with no dialog.
        if (demostracion) {
            salir();
        } else {
            if (pri)
                guardrecords();
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    this);
            // The dialog can't be cancelled: the player either replays the last play or leaves;
            // isFinishing avoids showing it on a closing activity.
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
            if (!isFinishing()) {
                alertDialog.show();
            }
        }
    }

    /**
     * Sets up a hand: deals when marc is set or offline, and when firstp is set redraws names,
     * hands, table, empty piles and both scoreboards.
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
            // Clearing the pile canvases is needed because dmonj and dmono only add cards past gnj
            // and gno, which nuevo2 reset to 0.
            marordCan.drawColor(Color.TRANSPARENT,
                    android.graphics.PorterDuff.Mode.CLEAR);
            marjugCan.drawColor(Color.TRANSPARENT,
                    android.graphics.PorterDuff.Mode.CLEAR);
            marjugIv.invalidate();
            marordIv.invalidate();
            puntos(mospun, false);
            partida(mospar);
        }
    }

    /**
     * Builds the end-of-hand message from sumord and sumjug and updates hand statistics, records,
     * leaderboards and achievements; returns the message for the dialog or toast.
     */
    public String ganmano(boolean on) {
        String mens = "";
        // pres adds up the pending hand counters that grow when a result is not submitted;
        // leaderboards are sent only while it is 0.
        int pres = pnman + pmanper + pmangan;

        pausado = true;    // para que no juegue el ordenador
        if (!demostracion) {
            if (online) {
                if (isSignedIn() && sumord == 0)
                    Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate
                            (getString(R.string.achievement_dejar_oponente_online_a_0_en_una_mano));
            } else {
                nman++;
                if (isSignedIn() && initcpu >= minrec && pres == 0)
                    Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                            .submitScore(getString(R.string.leaderboard_manos_jugadas_cpu), nman);
                else
                    pnman++;
                if (isSignedIn() && sumord == 0)
                    Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate
                            (getString(R.string.achievement_dejar_cpu_a_0_en_una_mano));
            }
        }

        // Three exclusive cases: tie, computer wins, player wins.
        if (sumord == sumjug) {
            mens = Empate + " " + getString(R.string.enestamano) + " " + sumord;
        }
        if (sumord > sumjug) {
            mens = GanaOp + " " + getString(R.string.lamano) + ": " + sumord + " - " + sumjug;
            if (!demostracion)
                if (!online) {
                    manper++;
                    if (isSignedIn() && initcpu >= minrec && pres == 0) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_manos_perdidas_cpu), manper);
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_manos_ganadas_cpu), mangan);
                    } else pmanper++;
                }
        }
        if (sumord < sumjug) {
            mens = getString(R.string.ganasmano) + ": " + sumjug + " - " + sumord;
            if (!demostracion)
                if (!online) {
                    mangan++;
                    if (isSignedIn()) {
                        Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .unlockImmediate(getString(R.string.achievement_ganar_mano_cpu));
                        if (sumjug - sumord >= 5)
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .unlockImmediate(getString(R.string.achievement_ganar_mano_cpu_5_o_ms_puntos));
                        if (sumjug - sumord >= 10)
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .unlockImmediate(getString(R.string.achievement_ganar_mano_cpu_10_o_ms));
                    }
                    if (isSignedIn() && initcpu >= minrec && pres == 0) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_manos_perdidas_cpu), manper);
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_manos_ganadas_cpu), mangan);
                    } else pmangan++;
                }
        }

        // Online the toast shows only for the call with on false; demo mode always shows it.
        if (online && !on || demostracion)
            Toast.makeText(getApplicationContext(), mens, Toast.LENGTH_SHORT).show();

        if (!online) {
            // Best hand: more own points, or equal points with fewer conceded; worst hand: more
            // points conceded, or equal with fewer scored.
            if (sumjug > mejmanjug || (sumjug == mejmanjug && sumord < mejmanord))
                if (!demostracion) {
                    mejmanjug = sumjug;
                    mejmanord = sumord;
                }                      // mejor mano ganada por el jugador
            if (sumord > permanord || (sumord == permanord && sumjug < permanjug))
                if (!demostracion) {  // peor mano, cedida al ordenador
                    permanord = sumord;
                    permanjug = sumjug;
                }

            if (sumjug > pmejmanjug || (sumjug == pmejmanjug && sumord < pmejmanord))
                if (!demostracion) {  // mejor mano ganada por el jugador
                    // The best-hand score is the margin plus the player's points times 100, so 7
                    // to 2 submits 705.
                    if (isSignedIn() && initcpu >= minrec && pmejmanjug == 0 && pmejmanord == 50)
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_mejor_mano_cpu), sumjug - sumord + sumjug * 100);
                    else {
                        pmejmanjug = sumjug;
                        pmejmanord = sumord;
                    }
                }
            if (sumord > ppermanord || (sumord == ppermanord && sumjug < ppermanjug))
                if (!demostracion) {// peor mano, cedida al ordenador
                    if (isSignedIn() && initcpu >= minrec && ppermanjug == 50 && ppermanord == 0)
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_peor_mano_cpu), sumord - sumjug + sumord * 100);
                    else {
                        ppermanjug = sumjug;
                        ppermanord = sumord;
                    }
                }
        }
        if (!demostracion) guardrecords();

        return mens;
    }

    /**
     * Starts the next hand: the starter alternates, the deck is dealt again and play passes to
     * whoever starts.
     */
    public void siguientemano(boolean on) {

        ordpri = !ordpri; // se alterna quien empieza
        // Online, the call with on set deals without redrawing, and the call with on false deals
        // nothing but redraws.
        if (!on && online) nuevo3(true, on);
        else
            nuevo3(!online, on);
        // Must follow nuevo3: its puntos call on the empty piles can still zero vsot while the
        // seven weights are 0 from the last hand, and this restores every weight.
        initcarpun();

        // When the computer starts, input stays blocked and its move runs after vel/2, provided
        // the pause was not cleared in between.
        if (ordpri && !pescmesa) {
            pausado = true;
            selactjug(ojug, -1);  // Señalizacion movimiento ordenador
            HandlerOrd.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pausado && !online)
                        ordenador(vel);
                }
            }, vel / 2);
        } else if (!pescmesa) {  // while pescmesa is set, its award hands the turn on
            pausado = false;
            selactjug(hjug, -1);
            if (demostracion) JugDemo(vel * 2);
        }
    }

    /**
     * pfinanimacion records the sweep (3, or 13 in a replay) so carga can finish it; with
     * animations off, online or with no cards left on the table it goes straight to finanimfin.
     */
    public void animfin(boolean on, boolean verant) {  // lleva las ultimas cartas de la mesa al monton de quien se llevo la ultima baza
        int i;
        if (animacion != 0 && !online && uncmes > 0) {
            if (verant) pfinanimacion = 13;
            else pfinanimacion = 3;
            TranslateAnimation[] Atraslacion = new TranslateAnimation[uncmes];
            double p;
            if (oland) p = 2.0;
            else p = 0.5;
            if (cartashd) p = p * 5 / 3.5;
            // Cards start from the table row as dcarmes laid out uncmes of them; dar may already
            // have set ncmes to 0, so the snapshot count is used.
            int tposy = (int) ((Height() - getStatusBarHeight()) / 3.0 + ((Height() - getStatusBarHeight()) / 3.0 - (altoc + cpad * 2)) / 2.0);
            for (i = 0; i < uncmes; i++) {

                int tposx;
                if (Math.round((Width() - ((anchoc + cpad * 2) * uncmes + Math.round(cpad * p * (uncmes - 1)))) / 2.0) > 0)
                    tposx = (int) (Math.round((Width() - ((anchoc + cpad * 2) * uncmes + Math.round(cpad * p * (uncmes - 1)))) / 2.0)
                            + i * Math.round(anchoc + cpad * (p + 2)));
                else
                    tposx = Math.round((Width() - (anchoc + cpad * 2)) * i / (uncmes - 1));
                // The computer's pile is off the top-left corner and the player's off the
                // bottom-right, so each card moves from its own start to there.
                if (ordult)
                    Atraslacion[i] = new TranslateAnimation(0, -anchoc - cpad - tposx, 0, -altoc - cpad - tposy);
                else
                    Atraslacion[i] = new TranslateAnimation(0, Width() - cpad - tposx, 0, Height() - getStatusBarHeight() - cpad - tposy);
                Atraslacion[i].setInterpolator(new LinearInterpolator());
                Atraslacion[i].setFillAfter(true);
                Atraslacion[i].setRepeatCount(0);
                // All moves share one duration, so the listener on the first can clear them all.
                Atraslacion[i].setDuration((int) (vel / 4.5));        //in milliseconds
            }

            Atraslacion[0].setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // setFillAfter keeps the views at their end position, so the animations are
                    // cleared before the views are laid out again.
                    for (int i = 0; i < uncmes; i++)
                        Icartasm[i].setAnimation(null);
                    finanimfin(on, verant);
                }
            });
            for (i = 0; i < uncmes; i++)
                Icartasm[i].bringToFront();
            RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.LayoutP);
            rlayout.requestLayout();
            rlayout.invalidate();
            for (i = 0; i < uncmes; i++)
                Icartasm[i].startAnimation(Atraslacion[i]);
        } else {
            finanimfin(on, verant);
        }
    }

    /**
     * Finishes a hand after the sweep: redraws the table and the last taker's pile, adds the hand
     * to the running totals, then ends the match or asks to go on. verant marks a replay, which
     * only redraws.
     */
    public void finanimfin(boolean on, boolean verant) {
        pfinanimacion = 0;
        pausado = false;
        if (ordult) {
            if (!on || !online) dcarmes(cartasm, ncmes, select);
            if (!on || !online) dmono(no);
        } else {
            if (!on || !online) dcarmes(cartasm, ncmes, select);
            if (!on || !online) dmonj(nj);
        }
        if (!verant) {
            puntos(mospun, on);
            if (on || !online) {    // puntuacion acumulada por mano
                if (npartidas == 0) {
                    puntuacionord[0] = sumord;
                    puntuacionjug[0] = sumjug;
                } else {
                    // Running total per hand: a previous total of 7 plus 4 this hand stores 11. The
                    // arrays double when full, as a game to a high target can pass 20 hands.
                    if (npartidas == puntuacionord.length) { puntuacionord = Arrays.copyOf(puntuacionord, npartidas * 2); puntuacionjug = Arrays.copyOf(puntuacionjug, npartidas * 2); }
                    puntuacionord[npartidas] = puntuacionord[npartidas - 1] + sumord;
                    puntuacionjug[npartidas] = puntuacionjug[npartidas - 1] + sumjug;
                }
            }
            // npartidas counts finished hands, so the newest total is at npartidas - 1 from here
            // on.
            if (on || !online) npartidas++;
            if (!on || !online) partida(mospar);
            if (on || !online) {
                // fsumjug and fsumord keep the hand's final score.
                finmano = true;
                fsumjug = sumjug;
                fsumord = sumord;
            }
            if (!on && online)
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            else
                msg = ganmano(on);

            // fin de partida si alguno llega a los puntos y no hay empate
            if ((puntuacionord[npartidas - 1] >= pungana || puntuacionjug[npartidas - 1] >= pungana)
                    && puntuacionord[npartidas - 1] != puntuacionjug[npartidas - 1]) {
                // Example with target 21: totals 22 to 19 end the match here, while 21 to 21
                // continues with another hand.
                if (!online && !demostracion)
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                if (!online) ganpar(true, -1, -1);
                if (!online && !demostracion) mostrarmarc();
                return;
            }
            // Offline the player confirms before the next hand, with the option to replay the last
            // play first; online and in demo mode the next hand starts at once.
            if (!online && !demostracion) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(msg).setCancelable(false)
                        .setNegativeButton(getString(R.string.vultbazad), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                vultbaza(true);
                            }
                        })
                        .setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                siguientemano(on);
                            }
                        });
                alertDialog = builder.create();
                if (!isFinishing()) alertDialog.show();
                mostrarmarc();
            } else
                siguientemano(on);
        }
    }

    public boolean dar(boolean on) {   // reparte tres cartas a cada uno; devuelve true si se acabo la baraja
        int i;
        // Deals start at 10 and step by 6, so only 34 falls in this range and the warning comes
        // with the last six cards.
        if (ncartas > 32 && ncartas < 40 && (on || !online)) {
            msgonline = getString(R.string.ultimas);
            psonido(R.raw.ultimas);
            Toast.makeText(getApplicationContext(), msgonline, Toast.LENGTH_SHORT).show();
        }
        // Deck and hands done: the table is copied into the snapshot, unc 0 marks it as an
        // end-of-hand snapshot for vultbaza, the leftovers join the last taker's pile and the
        // sweep animation runs.
        if (ncartas >= 40 && (!online || on || ncmes == 0 && ncj == 0 && nco == 0)
                || online && ncartas == 10 && !on) {
            uncmes = ncmes;
            for (i = 0; i < ncmes; i++) {
                ucartasm[i].valor = cartasm[i].valor;
                ucartasm[i].palo = cartasm[i].palo;
            }
            unc = 0;
            // las cartas que quedan en la mesa son para quien se llevo la ultima baza
            if (ordult) {
                if (on || !online) {
                    for (i = 0; i < ncmes; i++) ordcar[no++] = cartasm[i];
                    ncmes = 0;
                }
            } else if (on || !online) {
                for (i = 0; i < ncmes; i++) jugcar[nj++] = cartasm[i];
                ncmes = 0;
            }
            animfin(on, false);
            return true;
        }
        // Hands take the next six deck cards, three each, in the same order as the first deal.
        if (on || !online) {
            ncj = 3;
            nco = 3;
            for (i = 0; i < ncj; i++) cartasj[i] = carta[ncartas + i];
            for (i = 0; i < nco; i++) cartaso[i] = carta[ncartas + 3 + i];
        }
        if (!on || !online) dcarord(cartaso, nco);
        if (!on || !online) dcarjug(cartasj, ncj);
        if (on || !online) ncartas += 6;
        if (!on || !online) dncartas();
        return false;
    }

    /**
     * Appends one capture to combinaciones at ncom; pensar sets ncom to 0 before each search.
     */
    public void guarda(int caro, int n1, int n2, int n3, int n4, int n5, int n6, int n7, int n8) {
        combinaciones[ncom].caro = caro;
        combinaciones[ncom].n1 = n1;
        combinaciones[ncom].n2 = n2;
        combinaciones[ncom].n3 = n3;
        combinaciones[ncom].n4 = n4;
        combinaciones[ncom].n5 = n5;
        combinaciones[ncom].n6 = n6;
        combinaciones[ncom].n7 = n7;
        combinaciones[ncom].n8 = n8;
        ncom++;
    }

    public void ordenar() {   // ordena carta2 por valor, con los oros delante entre cartas del mismo valor
        int i, j;
        tcarta aux;
        // Bubble sort on value over the first ncmes cards.
        for (i = 1; i < ncmes; i++)
            for (j = ncmes - 1; j >= i; j--)
                if (carta2[j - 1].valor > carta2[j].valor) {
                    aux = carta2[j - 1];
                    carta2[j - 1] = carta2[j];
                    carta2[j] = aux;
                }
        // Each oro is swapped with every earlier card of equal value so it ends first in its
        // group; asignar takes the first free match, so the computer picks oros first. For example
        // 3 of copas, 3 of oros becomes 3 of oros, 3 of copas.
        for (i = 0; i < ncmes; i++)
            if (carta2[i].palo == 1)
                for (j = 0; j < i; j++)
                    if (carta2[j].valor == carta2[i].valor) {
                        aux = carta2[j];
                        carta2[j] = carta2[i];
                        carta2[i] = aux;
                    }
    }

    /**
     * Copies references, so carta2 can be reordered without changing cartasm.
     */
    public void copiar() {
        for (int i = 0; i < ncmes; i++) carta2[i] = cartasm[i];
    }

    /**
     * Writes value and suit into the slot object that initcarpun allocated; clearing cont stops
     * the caller's loop from filling this slot again.
     */
    public void iguala(int jugada, int origen, int destino) {
        carcom[jugada].carm[destino].palo = carta2[origen].palo;
        carcom[jugada].carm[destino].valor = carta2[origen].valor;
        cont = false;
    }

    public int puntua(tcarta tc) {   // valor de una carta para el ordenador
        // With the weights from initcarpun, the seven of oros outside setenta is worth
        // 10+25+80+200 = 315 and a 4 of copas only 10.
        int v = vcarta;
        if (tc.palo == 1) v += voro;
        if (setenta) v += psetenta[tc.valor] * 3;
        else if (tc.valor == 7) v += v7;
        if (tc.valor == 7 && tc.palo == 1) return v + v7velo;
        return v;
    }

    // comprueba si con las cartas de la mesa se puede sumar nec con hasta seis cartas
    private boolean ocho(int jugada, int nec, boolean carm) {
        // Returns true as soon as some one to six table cards total nec. When carm is set the
        // cards of carcom[jugada] are consumed first, so only what would remain after that capture
        // is searched.
        int i, j, k, l, m, n, c;
        int max = 1;
        int min = 10;
        boolean posi;
        // Nothing can total zero or less.
        if (nec <= 0) return false;

        for (i = 0; i < ncmes; i++) {
            if (cartasm[i].valor > max) max = cartasm[i].valor;
            if (cartasm[i].valor < min) min = cartasm[i].valor;
        }

        // Each estar call consumes a free table card of that value, so a sum using a value twice
        // needs two such cards; todas in the innermost loop frees them all again.
        todas();
        if (carm) for (c = 0; c < 8; c++) estar(carcom[jugada].carm[c].valor);
        this.nec = nec; posi = false;
        // Values run nondecreasing within the table's range, so each multiset of values is tried
        // once.
        for (i = min; i <= max; i++) {
            if (i == this.nec && estar(i)) posi = true;
            for (j = i; j <= max; j++) {
                if (i + j == this.nec && estar(i) && estar(j)) posi = true;
                for (k = j; k <= max; k++) {
                    if (i + j + k == this.nec && estar(i) && estar(j) && estar(k)) posi = true;
                    for (l = k; l <= max; l++) {
                        if (i + j + k + l == this.nec && estar(i) && estar(j) && estar(k) && estar(l)) posi = true;
                        for (m = l; m <= max; m++) {
                            if (i + j + k + l + m == this.nec && estar(i) && estar(j) && estar(k) && estar(l) && estar(m))
                                posi = true;
                            for (n = m; n <= max; n++) {
                                if (i + j + k + l + m + n == this.nec && estar(i) && estar(j) && estar(k) && estar(l) && estar(m) && estar(n))
                                    posi = true;
                                todas();
                                if (carm) for (c = 0; c < 8; c++) estar(carcom[jugada].carm[c].valor);
                                if (posi) return (true);
                            }
                        }
                    }
                }
            }
        }
        return (posi);
    }


	/**
	 * Turns each value combination from pensar into actual table cards, scores it and copies the
	 * best into tirada; with ncom 0 tirada.caro ends at -1.
	 */
	public void asignar(tcarta[] tcartas, int nco) {
		int i, i1, i2, i3, i4, i5, i6, i7, nco2;
		int combmax = 0, combactual = 0;

		// The sorted copy lets each combination take oros first among equal values.
		copiar();	//cargo las cartas de la mesa en cartas2
		ordenar();  //ordenamos cartas de la mesa de menor a mayor
		ncar = 0;
		for (combactual = 0; combactual < ncom; combactual++) {
			// cestar2 is reset per combination so each table position is used at most once within
			// it.
			todas2();
			for (i2 = 0; i2 < 8; i2++) {
				carcom[combactual].carm[i2].palo = 0;
				carcom[combactual].carm[i2].valor = 0;
			}
			carcom[combactual].caro = combinaciones[combactual].caro;
			cont = true;
			// Slot 1 gets the first still-free table position with value n1; value 0 in an unused
			// slot never matches, so that slot stays blank.
			for (i = 0; i < ncmes; i++) {
				if ((carta2[i].valor == combinaciones[combactual].n1) && (cont))
					if (estar2(i) == true) {
						iguala(combactual, i, 0);
					}
			}
			cont = true;
			for (i1 = 0; i1 < ncmes; i1++) {
				if ((carta2[i1].valor == combinaciones[combactual].n2) && (cont))
					if (estar2(i1) == true) {
						iguala(combactual, i1, 1);
					}
			}
			cont = true;
			for (i2 = 0; i2 < ncmes; i2++) {
				if ((carta2[i2].valor == combinaciones[combactual].n3) && (cont))
					if (estar2(i2) == true) {
						iguala(combactual, i2, 2);
					}
			}
			cont = true;
			for (i3 = 0; i3 < ncmes; i3++) {
				if ((carta2[i3].valor == combinaciones[combactual].n4) && (cont))
					if (estar2(i3) == true) {
						iguala(combactual, i3, 3);
					}
			}
			cont = true;
			for (i4 = 0; i4 < ncmes; i4++) {
				if ((carta2[i4].valor == combinaciones[combactual].n5) && (cont))
					if (estar2(i4) == true) {
						iguala(combactual, i4, 4);
					}
			}
			cont = true;
			for (i5 = 0; i5 < ncmes; i5++) {
				if ((carta2[i5].valor == combinaciones[combactual].n6) && (cont))
					if (estar2(i5) == true) {
						iguala(combactual, i5, 5);
					}
			}
			cont = true;
			for (i6 = 0; i6 < ncmes; i6++) {
				if ((carta2[i6].valor == combinaciones[combactual].n7) && (cont))
					if (estar2(i6) == true) {
						iguala(combactual, i6, 6);
					}
			}
			cont = true;
			for (i7 = 0; i7 < ncmes; i7++) {
				if ((carta2[i7].valor == combinaciones[combactual].n8) && (cont))
					if (estar2(i7) == true) {
						iguala(combactual, i7, 7);
					}
			}

		}
		// With a single combination combmax stays 0; otherwise each is scored as the played card
		// plus every captured card.
		if (ncom > 1) //hay combinaciones, procedemos a comprobar cuál da más puntos.
		{
			combmax = 0;
			int max = 0;
			nco2 = 0;
			for (combactual = 0; combactual < ncom; combactual++) {
				carcom[combactual].sum = puntua(tcartas[carcom[combactual].caro]);
				for (nco2 = 0; nco2 < 8; nco2++) {
					if (carcom[combactual].carm[nco2].valor != 0) {
						carcom[combactual].sum = carcom[combactual].sum + puntua(carcom[combactual].carm[nco2]);
					}
				}

				if (ncmes == 0)
					carcom[combactual].sum = carcom[combactual].sum + vesc;
				// While a seven weight is live, a capture that leaves the table able to make 8
				// loses vsot, as a 7 added to 8 makes 15.
				if ((v7 != 0) || (v7velo != 0)) {
					if (ncmes != 0)
						if (ocho(combactual, 8, true))
							carcom[combactual].sum = carcom[combactual].sum - vsot;        //penalización
				}
				// The strict comparison keeps the earliest combination on ties.
				if (carcom[combactual].sum > max) {
					max = carcom[combactual].sum;
					combmax = combactual;
				}
			}
		}

		tirada.caro = carcom[combmax].caro;
		for (int c = 0; c < 8; c++) {
			tirada.carm[c].valor = carcom[combmax].carm[c].valor;
			tirada.carm[c].palo = carcom[combmax].carm[c].palo;
		}
		// No capture: caro -1 tells ordenador and recomienda to fall back to nocoger.
		if (ncom == 0) {
			tirada.caro = -1; //tirada no posible
			for (int c = 0; c < 8; c++) {
				tirada.carm[c].palo = 0;
				tirada.carm[c].valor = 0;
			}
		}
	}

	/**
	 * Searches every capture for each card in tcartas, stores each with guarda, then lets asignar
	 * pick one. Used for the computer's hand and, through recomienda, for the player's.
	 */
	public void pensar(tcarta[] tcartas,int nco)
	{
		int  c,a1,a2,a3, a4,a5, a6, a7, a8;
		int pt,sale;

		// Clears the previous choice so a search with no result leaves caro at -1.
		for (c=0;c<8;c++)
		{
			tirada.carm[c].valor=0;
			tirada.carm[c].palo=0;
		}
		for (c=0;c<ncom;c++)
			carcom[c].caro=0;
		tirada.caro=-1;
		ncom=0;

		// Sums only use values between the lowest and highest on the table.
		int maxnoescoba=1,minnoescoba=10;
		for (c=0;c<ncmes;c++)
		{
			if (cartasm[c].valor>maxnoescoba) maxnoescoba=cartasm[c].valor;
			if (cartasm[c].valor<minnoescoba) minnoescoba=cartasm[c].valor;
		}
		todas();
		for (c=0;c<nco;c++)
		{

			pt=tcartas[c].valor;

			// Escoba mode looks for table cards totalling 15 minus the card; scopa mode for ones
			// totalling the card itself.
			if (scopa==false)
				pt=15-tcartas[c].valor;
			else
				pt=tcartas[c].valor;

			sale=0;
			// In scopa a table card equal to the played card is taken alone, so sums are not
			// searched when one exists.
			if (scopa==true)
				for (int i=0;i<ncmes;i++)
					if (cartasm[i].valor==pt)
					{
						guarda(c,pt,0,0,0,0,0,0,0);
						sale=1;
					}
			// Example in escoba with table 2, 3, 5, 7 and a 5 in hand: pt is 10, the loops store
			// 2+3+5 and 3+7, and 5+5 fails because only one 5 is free.
			if (sale==0)
				for (a1=minnoescoba;a1<=maxnoescoba;a1++)
				{
					if (a1==pt)
						if (estar(a1)) guarda(c,a1,0,0,0,0,0,0,0);
					for (a2=a1;a2<=maxnoescoba;a2++)
					{
						if ((a1+a2)==pt)
							if ((estar(a1)) && (estar(a2)))
								guarda(c,a1,a2,0,0,0,0,0,0);
						for (a3=a2;a3<=maxnoescoba;a3++)
						{
							if ((a1+a2+a3)==pt)
								if ((estar(a1)) && (estar(a2)) && (estar(a3)))
									guarda(c,a1,a2,a3,0,0,0,0,0);
							for (a4=a3;a4<=maxnoescoba;a4++)
							{
								if ((a1+a2+a3+a4)==pt)
									if ((estar(a1)) && (estar(a2)) && (estar(a3)) && (estar(a4)))
										guarda(c,a1,a2,a3,a4,0,0,0,0);
								for (a5=a4;a5<=maxnoescoba;a5++)
								{
									if ((a1+a2+a3+a4+a5)==pt)
										if ((estar(a1)) && (estar(a2)) && (estar(a3)) && (estar(a4)) && (estar(a5)))
											guarda(c,a1,a2,a3,a4,a5,0,0,0);
									for (a6=a5;a6<=maxnoescoba;a6++)
									{
										if ((a1+a2+a3+a4+a5+a6)==pt)
											if ((estar(a1)) && (estar(a2)) && (estar(a3)) && (estar(a4)) && (estar(a5)) && (estar(a6)))
												guarda(c,a1,a2,a3,a4,a5,a6,0,0);
										for (a7=a6;a7<=maxnoescoba;a7++)
										{
											if ((a1+a2+a3+a4+a5+a6+a7)==pt)
												if ((estar(a1)) && (estar(a2)) && (estar(a3)) && (estar(a4)) && (estar(a5)) && (estar(a6)) && (estar(a7)))
													guarda(c,a1,a2,a3,a4,a5,a6,a7,0);
											for (a8=a7;a8<=maxnoescoba;a8++)
											{
												if ((a1+a2+a3+a4+a5+a6+a7+a8)==pt)
													if ((estar(a1)) && (estar(a2)) && (estar(a3)) && (estar(a4)) && (estar(a5)) && (estar(a6)) && (estar(a7)) && (estar(a8)))
														guarda(c,a1,a2,a3,a4,a5,a6,a7,a8);
												// Frees all table cards again for the next tuple.
												todas();
											}
										}
									}
								}
							}
						}
					}
				}

		}
		//en combinaciones tendremos las combinaciones totales

		asignar(tcartas,nco);
	}

	//elige la carta que se tira cuando no se recoge nada
	int nocoger(tcarta[] tcartas,int nco)
	{
		// Picks the card to throw when none captures and returns its index in tcartas; lower
		// puntua means less is given away, and the vsot terms steer away from tables the opponent
		// could use.
		int c=0,eco=1000,i,i1,aux,maxval,ncand,nfilt;
		int candidatas[]=new int[3],filtradas[]=new int[3],valores[]=new int[3];
		boolean encontrada;

		if (nco==1)//si la maquina sólo tiene una carta ya le toca ponerla
			return 0;
		// Scopa: throw the card with the lowest puntua, and on a tie the higher value.
		if (scopa)
		{
			c=0;
			for (i=0;i<nco;i++) //buscamos la carta que menos puntua; en empate, la más alta
			{
				valores[i]=puntua(tcartas[i]);
				if ((valores[i]<eco)||((valores[i]==eco)&&(tcartas[i].valor>tcartas[c].valor)))
				{
					eco=valores[i];
					c=i;
				}
			}
		}
		else
		{
			// Escoba: aux is the table total the rules below work from.
			aux=0;
			for (i=0;i<ncmes;i++)
				aux=aux+cartasm[i].valor;
			// Below 4, a card that keeps the total under 5 leaves nothing the opponent can bring
			// to 15, since no card is above 10; the highest such card is preferred.
			if (aux<4)//cartas de la mesa escasas
			{
				nfilt=0;
				for (i=0;i<nco;i++)
					if ((tcartas[i].valor+aux)<5)//sumadas a la mesa dan menos de cinco
					{
						filtradas[nfilt]=i;
						nfilt++;
					}
				maxval=0;
				for (i=0;i<nfilt;i++)//buscar la mayor para tirarla
					if (tcartas[filtradas[i]].valor>=maxval)
						maxval=tcartas[filtradas[i]].valor;
				ncand=0;
				for (i=0;i<nfilt;i++)
					if (tcartas[filtradas[i]].valor==maxval)
					{
						candidatas[ncand]=filtradas[i];
						ncand++;
					}
				nfilt=0;
			}
			else
				if (aux<15)
				{
					// From 4 to 14, cards that bring the table to 15 or more are preferred, since
					// then no single card can clear it; 7 and 8 only qualify once both seven
					// weights are 0.
					ncand=0;
					for (i=0;i<nco;i++)
						if (((tcartas[i].valor+aux)>=15)&&(((tcartas[i].valor!=7)&&(tcartas[i].valor!=8))||((v7==0)&&(v7velo==0))))
						{
							candidatas[ncand]=i;
							ncand++;
						}
					nfilt=0;
					// Among those, high cards with an equal value on the table are kept first.
					for (i=0;i<ncand;i++)//nos quedamos las que tienen su igual en la mesa
						if ((tcartas[candidatas[i]].valor>8)||((tcartas[candidatas[i]].valor==8)&&(v7==0)&&(v7velo==0)))
						{
							encontrada=false;
							for (i1=0;i1<ncmes;i1++)
								if ((tcartas[candidatas[i]].valor==cartasm[i1].valor)&&(!encontrada))
								{
									filtradas[nfilt]=candidatas[i];
									nfilt++;
									encontrada=true;
								}
						}
				}
				else
				{
					nfilt=0;
					ncand=0;
				}
			// If nothing was chosen, any high card matching a table value becomes a candidate.
			if (ncand==0)
			{
				nfilt=0;
				for (i=0;i<nco;i++)
					if ((tcartas[i].valor>8)||((tcartas[i].valor==8)&&(v7==0)&&(v7velo==0)))
					{
						encontrada=false;
						for (i1=0;i1<ncmes;i1++)
							if ((tcartas[i].valor==cartasm[i1].valor)&&(!encontrada))
							{
								filtradas[nfilt]=i;
								nfilt++;
								encontrada=true;
							}
					}
			}
			// Filtered cards win over plain candidates when there are any.
			if (nfilt>0)
			{
				for (i=0;i<nfilt;i++)
					candidatas[i]=filtradas[i];
			}
			else
				nfilt=ncand;
			if (nfilt>0)
			{
				c=0;
				for (i=0;i<nfilt;i++)
				{
					// Score: puntua, plus vsot for an 8 or for a card that lets the table make 8
					// while sevens still count, minus vsot for high cards; the lowest score is
					// thrown.
					if ((tcartas[candidatas[i]].valor==8)&&((v7!=0)||(v7velo!=0)))
						valores[i]=vsot+puntua(tcartas[candidatas[i]]);
					else
						valores[i]=puntua(tcartas[candidatas[i]]);
					// ocho with 8 minus the value asks whether table cards plus this one could
					// total 8; it is false for values of 8 or more.
					if ((ocho(0,8-tcartas[candidatas[i]].valor,false))&&((v7!=0)||(v7velo!=0)))
						valores[i]=valores[i]+vsot;
					if ((tcartas[candidatas[i]].valor>8)||((tcartas[candidatas[i]].valor==8)&&(v7==0)&&(v7velo==0)))
						valores[i]=valores[i]-vsot;
					if (valores[i]<eco)
					{
						eco=valores[i];
						c=candidatas[i];
					}
				}
			}
			else
			{
				// No candidates: the same scoring over the whole hand.
				c=0;
				for (i=0;i<nco;i++)
				{
					if ((tcartas[i].valor==8)&&((v7!=0)||(v7velo!=0)))
						valores[i]=vsot+puntua(tcartas[i]);
					else
						valores[i]=puntua(tcartas[i]);
					if ((ocho(0,8-tcartas[i].valor,false))&&((v7!=0)||(v7velo!=0)))
						valores[i]=valores[i]+vsot;
					if ((tcartas[i].valor>8)||((tcartas[i].valor==8)&&(v7==0)&&(v7velo==0)))
						valores[i]=valores[i]-vsot;
					if (valores[i]<eco)
					{
						eco=valores[i];
						c=i;
					}
				}
			}
		}
		return c;//descarte: la de menor puntuación
	}



	/**
	 * Completes the computer's play once its animation ends or is skipped: redraws hand, table and
	 * pile, then, unless this is a replay, scores, deals if both hands are empty and hands the
	 * turn to the player.
	 */
	public void finanimacionord(boolean carzero)
	{
		pfinanimacion=0;
		int i;
		for (i=0;i<3;i++)
			Icartaso[i].bringToFront();
		for (i=0;i<20;i++)
			Icartasm[i].bringToFront();
		RelativeLayout myLayout= (RelativeLayout) findViewById(R.id.LayoutP);
		myLayout.requestLayout();
		myLayout.invalidate();

		dcarord(cartaso,nco);
		dcarmes(cartasm,ncmes,select);
		dmono(no);
		// Marks the whole pile as drawn for dmono's next call.
		gno=no;
		// In a replay carzero is true and the game state does not move on.
		if (carzero) return;
		puntos(mospun,online);
		tirada.caro=-1;
		pausado=false;
		// When dar returns true the hand is over and finanimfin takes over.
		if ((nco==0)&&(ncj==0))
			if (dar(online)) return;
		selactjug(hjug,ojug);//Selección por parte del jugador
		if ((demostracion)&&(ncj!=0))
			JugDemo(vel);
	}

  
	/**
	 * Animates the computer's last play, then calls finanimacionord. The table part of the array
	 * spans the old table plus the played card, uncmes + 1 slots, since a capture leaves fewer
	 * cards and a throw exactly that many; the rest is for the cards left in the hand.
	 */
	public void fin(int caro, boolean verant, int nco){
		// Animation 0 and online skip straight to the end; animation 1 only animates captures,
		// where ncmes is not uncmes + 1.
		if((animacion != 2 && (animacion != 1 || ncmes == uncmes + 1)) || online){
			finanimacionord(verant);
		}
		else{
			if(verant) pfinanimacion = 11;
			else pfinanimacion = 1;
			
			TranslateAnimation[] ap= new TranslateAnimation[Math.max(ncmes, uncmes+1)+nco];
			int xini;
			int yini;
			int ymesa;
			int pos;
			int j;
			double margen,zona;
			double d1,d2,d3;
			
			//separacion entre cartas
			d3=0.5;
			if(oland){
				margen = 0;
				zona = 1;
				d1 = 0.75;
				d3 = 2;
			}
			else{
				margen = 0.06;
				zona = 0.88;
				d1 = 0.5;
			}
			if(cartashd) d3 = d3*5/3.5;
			d2 = d3+2;
			
			//posicion de la carta jugada en la mano del ordenador
			xini = (int)((Width()-((anchoc+cpad*2)*(nco+1)+cpad*d3*nco))/2.)+(int)(anchoc+cpad*d2)*caro;
			yini = (int)((Height()-getStatusBarHeight())*margen+((Height()-getStatusBarHeight())*(zona/3.)-(altoc+cpad*2))*d1);
			//altura de las cartas de la mesa
			ymesa = (int)((Height()-getStatusBarHeight())/3.+((Height()-getStatusBarHeight())/3.-(altoc+cpad*2))/2.);
					
			// Capture: the played card and each taken card fly off the top-left corner, and kept
			// cards slide from their old place to the closed-up row.
			if(ncmes != uncmes + 1){
				int nou = 0;
				for(pos = 0; pos < uncmes + 1; pos++){
					if(pos==uncmes){
						ap[pos]= new TranslateAnimation(0,-anchoc-cpad-xini,0,-altoc-cpad-yini);
					}
					else{
						//la carta ya no esta en la mesa: se la lleva el ordenador
						boolean b4 = true;
						// A snapshot card found on the current table stays; with unc 0 every card
						// counts as taken.
						if(unc != 0){
							for(j = 0; j< ncmes; j++){
								if((ucartasm[pos].valor == cartasm[j].valor && ucartasm[pos].palo == cartasm[j].palo)) b4=false;
							}
						}
						
						// xant and xact are the row starts before and after, as in dcarmes; when a
						// row does not fit, cards are spread evenly instead.
						int xant = (int)Math.round((Width()-((anchoc+cpad*2)*uncmes+Math.round(cpad*d3*(uncmes-1))))/2.);
						int xact = (int)Math.round((Width()-((anchoc+cpad*2)*ncmes+Math.round(cpad*d3*(ncmes-1))))/2.);
						
						int xdest;
						if(xact>0) xdest = (int)(xact+nou*Math.round(anchoc+cpad*d2));
						else xdest = Math.round(Width()-anchoc-cpad*2)*nou/(ncmes-1);
						
						int xorig;
						if(xant>0) xorig = (int)(xant+pos*Math.round(anchoc+cpad*d2));
						else xorig = Math.round(Width()-anchoc-cpad*2)*pos/(uncmes-1);
						
						if(b4){
							Icartasm[pos].bringToFront();
							ap[pos]= new TranslateAnimation(0,-anchoc-cpad-xorig,0,-altoc-cpad-ymesa);							
						}
						else{
							ap[pos]= new TranslateAnimation(0,xdest-xorig,0,0);
							nou++;
						}
					}
						
					ap[pos].setInterpolator(new LinearInterpolator());
					ap[pos].setFillAfter(true);
					ap[pos].setRepeatCount(0);
					ap[pos].setDuration((int)(vel/4.5));
				}
			}
			else{
				// Throw: the new last table card flies from the hand to its place and the others
				// shift into the wider row.
				for(pos = 0; pos < ncmes; pos++){
					int xact = (int)Math.round((Width()-((anchoc+cpad*2)*ncmes+Math.round(cpad*d3*(ncmes-1))))/2.);
					int xdest;
					if(xact>0) xdest = (int)(xact+pos*Math.round(anchoc+cpad*d2));
					else xdest = Math.round(Width()-anchoc-cpad*2)*pos/(ncmes-1);
					
					if(pos==ncmes-1) ap[pos]= new TranslateAnimation(0,xdest-xini,0,ymesa-yini);
					else{
						int xant = (int)Math.round((Width()-((anchoc+cpad*2)*uncmes+Math.round(cpad*d3*(uncmes-1))))/2.);
						int xorig;
						if(xant>0) xorig = (int)(xant+pos*Math.round(anchoc+cpad*d2));
						else xorig = Math.round(Width()-anchoc-cpad*2)*pos/(uncmes-1);
						
						ap[pos]= new TranslateAnimation(0,xdest-xorig,0,0);
					}
						
					ap[pos].setInterpolator(new LinearInterpolator());
					ap[pos].setFillAfter(true);
					ap[pos].setRepeatCount(0);
					ap[pos].setDuration((int)(vel/4.5));
				}
			}

			//recolocar el resto de cartas de la mano del ordenador
			int vrt=0;
			// vrt is the card's new index in the shrunken hand, while pos is its old index.
			for(pos = 0; pos <= nco; pos++){
				if(pos!=caro){
					int xdest = (int)((Width()-((anchoc+cpad*2)*nco+cpad*d3*(nco-1)))/2.)+(int)(anchoc+cpad*d2)*vrt;
					int xorig = (int)((Width()-((anchoc+cpad*2)*(nco+1)+cpad*d3*nco))/2.)+(int)(anchoc+cpad*d2)*pos;
					ap[vrt+Math.max(ncmes, uncmes+1)]= new TranslateAnimation(0,xdest-xorig,0,0);
					ap[vrt+Math.max(ncmes, uncmes+1)].setInterpolator(new LinearInterpolator());
					ap[vrt+Math.max(ncmes, uncmes+1)].setFillAfter(true);
					ap[vrt+Math.max(ncmes, uncmes+1)].setRepeatCount(0);
					ap[vrt+Math.max(ncmes, uncmes+1)].setDuration((int)(vel/4.5));
					vrt++;
				}
			}
			
			// The computer's label is hidden while the cards move; dcarord shows it again.
			Tjug[ojug].setVisibility(View.GONE);
			
			Icartaso[caro].bringToFront();
			RelativeLayout npl=(RelativeLayout)findViewById(R.id.LayoutP);
			npl.requestLayout();
			npl.invalidate();
			
			// All moves last vel/4.5, so the end of the first one clears every animation before
			// the views are redrawn.
			ap[0].setAnimationListener(new Animation.AnimationListener(){
				@Override
		        public void onAnimationEnd(Animation animation) {
					for(int z=0;z<Math.max(ncmes,uncmes+1);z++){
						if(z==Math.max(ncmes,uncmes+1)-1){
							Icartaso[caro].setAnimation(null);
						}
						else{
							Icartasm[z].setAnimation(null);
						}
					}
					for(int z=0;z<=nco;z++){
						if(z!=caro){
							Icartaso[z].setAnimation(null);
	    				}
					}
					finanimacionord(verant);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationStart(Animation animation) {}
			});
			// The last table slot is animated on the played card's hand view, the others on table
			// views.
			for(pos=0;pos<Math.max(ncmes,uncmes+1);pos++){
				if(pos==Math.max(ncmes,uncmes+1)-1){
					setBackgroundEmpty(Icartaso[caro]);
					Icartaso[caro].startAnimation(ap[pos]);
				}
				else{
					setBackgroundEmpty(Icartasm[pos]);
					Icartasm[pos].startAnimation(ap[pos]);
				}
			}
			vrt=0;
			for(pos=0;pos<=nco;pos++){
				if(pos!=caro){
					Icartaso[pos].startAnimation(ap[vrt+Math.max(ncmes,uncmes+1)]);
					vrt++;
				}
			}
		}
	}
	
	
	/**
	 * Snapshots the computer's hand and the table before its play, for the animation's old layout
	 * and for vultbaza.
	 */
	private void almacenaulto(){
		int cont;
		unc=nco;
		uordult=true;
		for(cont=0;cont<nco;cont++){
			ucartas[cont].valor=cartaso[cont].valor;
			ucartas[cont].palo=cartaso[cont].palo;
		}
		uncmes=ncmes;
		for(cont=0;cont<ncmes;cont++){
			ucartasm[cont].valor=cartasm[cont].valor;
			ucartasm[cont].palo=cartasm[cont].palo;
		}
	}
	
	/**
	 * Plays the computer's turn: chooses a capture or a throw, shows it at once, and after tim
	 * applies it and starts the animation.
	 */
	public void ordenador(int tim){
		
		// With animations on, the delay before the move is shortened by the factor 1.25.
		if((animacion == 2 || (animacion == 1 && tirada.caro != -1)) && !online) tim/=1.25;

		pausado=true;
		selactjug(ojug, hjug);
		pensar(cartaso, nco); //Hemos terminado de pensar, tenemos en tirada.caro la carta a utilizar por orden
		if(tirada.caro==-1){			
			tirada.caro=nocoger(cartaso,nco);			
						
			// Reveals the card's face before it moves.
			Icartaso[tirada.caro].setImageBitmap(numeros(cartaso[tirada.caro]));
			
			Tjug[ojug].bringToFront();
			
			RelativeLayout npl=(RelativeLayout)findViewById(R.id.LayoutP);
			npl.requestLayout();
			npl.invalidate();
			HandlerOrd.postDelayed(new Runnable() {
				public void run() {
					if(pausado){//si sigo en el activity
						// Applies the throw: the card is added at the end of the table and removed
						// from the hand by shifting the rest left.
						almacenaulto();
						psonido(R.raw.echar);
						cartasm[ncmes]=cartaso[tirada.caro];
						ncmes++;
						for(int cont2=tirada.caro; cont2<nco-1;cont2++)
							cartaso[cont2]=cartaso[cont2+1];
						nco--;
						fin(tirada.caro, false, nco);
					}
				}
			}, tim);
		}
		else{
			
			int carabril = 0;
		
			// Checks that the chosen capture adds up: with the played card to 15 in escoba, to the
			// played card's value in scopa; a mismatch only shows a toast.
			if(!scopa) carabril += cartaso[tirada.caro].valor;
			
			for(int cab = 0; cab < 8; cab++){
				carabril += tirada.carm[cab].valor;
			}
			if((carabril!=15 && !scopa) || (carabril != cartaso[tirada.caro].valor && scopa)){
				Toast.makeText(getApplicationContext(), "Error de pensamiento, suma= "+Integer.toString(carabril), Toast.LENGTH_SHORT).show();
			}
			
			Icartaso[tirada.caro].setImageBitmap(numeros(cartaso[tirada.caro]));
			Icartaso[tirada.caro].setBackgroundColor(Color.BLUE);
			
			// Highlights each table card matching a chosen card; opc stops one table card being
			// marked twice.
			for(int cc=0;cc<ncmes;cc++){
				boolean opc=true;
				for(int k=0;k<8;k++){
					if(cartasm[cc].valor==tirada.carm[k].valor&&cartasm[cc].palo==tirada.carm[k].palo&&opc){
						Icartasm[cc].setBackgroundColor(Color.BLUE);
						opc=false;					
						}
				}
			}
			
			Tjug[ojug].bringToFront();
			
			RelativeLayout npl=(RelativeLayout)findViewById(R.id.LayoutP);
			npl.requestLayout();
			npl.invalidate();
			
			HandlerOrd.postDelayed(new Runnable() {
				public void run() {
					if(pausado){//si sigo en el activity
						
						almacenaulto();
						boolean sieteOros=false;						
						
						if((cartaso[tirada.caro].valor==7)&&(cartaso[tirada.caro].palo==1)){
							sieteOros=true;
						}
						
						setBackgroundEmpty(Icartaso[tirada.caro]);
						
						ordult=true;
						// bagas is the pile size before the capture, recorded as the escoba's pile
						// index.
						int bagas=no;
						boolean op;
						for(int cont=0; cont<ncmes; cont++){
							op=true;
							for(int cont2=0;cont2<8;cont2++){
								if(op && cartasm[cont].valor==tirada.carm[cont2].valor&&cartasm[cont].palo==tirada.carm[cont2].palo){ //PARA EVITAR QUE SE ME LIE CON LAS REPES, OP
									if((cartasm[cont].valor==7)&&(cartasm[cont].palo==1)){
										sieteOros=true;
									}									
									ordcar[no]=cartasm[cont];
									no++;																		
									op=false;
									for(int cont3=cont;cont3<ncmes-1;cont3++){
										cartasm[cont3]=cartasm[cont3+1]; //REORGANIZAR LA MESA
									}
									ncmes--;
									// After a removal the table shifted left, so cont steps back
									// and the card moved into this slot is checked too.
									cont--;
								}
							}
						}
						// The played card goes on the pile after the captured ones.
						ordcar[no]=cartaso[tirada.caro];
						no++;
						// An empty table is an escoba, except in scopa mode once the two piles
						// hold all 40 cards.
						if((ncmes==0) && (!scopa || nj+no<40)){
							ordesc[neo]=bagas;
							neo++;
							psonido(R.raw.escoba);
						}
						else{
							if(sieteOros)
								psonido(R.raw.sietev);
							else
								psonido(R.raw.baza);
						}
						
						for(int cont2=tirada.caro; cont2<nco-1;cont2++)
							cartaso[cont2]=cartaso[cont2+1];
						nco--;
						
						fin(tirada.caro, false, nco);
					}
				}
			}, tim);
		}
	}

        /**
         * Consumes the first free table card with value vld and returns true, or returns false
         * when none is left; todas frees them again.
         */
        public boolean estar(int vld){
           int cont=0;
           while(cont<ncmes){
              if(cartasm[cont].valor==vld && cestar[cont]){cestar[cont]=false;return true;}
              cont++;
           }
           return false;
        }

        /**
         * cestar2 is indexed by the table position vld in carta2, and each position is consumed
         * once.
         */
        public boolean estar2(int vld){
           if(cestar2[vld]){cestar2[vld]=false;return true;}
	   return false;
        }
   
	public void todas(){ //pone todas las cartas de la mesa True estar
           int cont=0;
           while(cont<ncmes){
               cestar[cont]=true;
               cont++;
           }			
        }
	public void todas2(){ //pone todas las cartas de la mesa True estar2
           int cont=0;
           while(cont<ncmes){
               cestar2[cont]=true;
               cont++;
           }			
        }


    // Devuelve false si alguna combinación de cartas de la mesa suma lo necesario para llevarse baza
    public boolean poder(int cartapos){
        // Same search as pensar for one card of the player's hand: true means no table cards make
        // its target, so JugClick lets the card be thrown; false means it must capture.
        int mayor=1,suma,menor=10,carta=cartapos;
        boolean puedes=true;
        for (int m=0;m<ncmes;m++){
            if (cartasm[m].valor>mayor) {
                mayor=cartasm[m].valor;
            }
            if (cartasm[m].valor<menor) {
                menor =cartasm[m].valor;
            }
        }
        todas();
        // The target is 15 minus the card in escoba and the card itself in scopa.
        if (scopa)
            carta=cartasj[carta].valor;
        else
            carta=15-cartasj[carta].valor;
        for (int a1=menor;a1<=mayor;a1++){
            suma=a1;
            if (suma==carta) if (estar(a1)) puedes=false;
            for (int a2=a1;a2<=mayor;a2++){
                suma=a1+a2;
                if (suma==carta) if (estar(a1)&&estar(a2)) puedes=false;
                for (int a3=a2;a3<=mayor;a3++){
                    suma=a1+a2+a3;
                    if (suma==carta) if (estar(a1)&&estar(a2)&&estar(a3)) puedes=false;
                    for (int a4=a3;a4<=mayor;a4++){
                        suma=a1+a2+a3+a4;
                        if (suma==carta) if (estar(a1)&&estar(a2)&&estar(a3)&&estar(a4)) puedes=false;
                        for (int a5=a4;a5<=mayor;a5++){
                            suma=a1+a2+a3+a4+a5;
                            if (suma==carta) if (estar(a1)&&estar(a2)&&estar(a3)&&estar(a4)&&estar(a5)) puedes=false;
                            for (int a6=a5;a6<=mayor;a6++){
                                suma=a1+a2+a3+a4+a5+a6;
                                if (suma==carta) if (estar(a1)&&estar(a2)&&estar(a3)&&estar(a4)&&estar(a5)&&estar(a6)) puedes=false;
                                for (int a7=a6;a7<=mayor;a7++){
                                    suma=a1+a2+a3+a4+a5+a6+a7;
                                    if (suma==carta) if (estar(a1)&&estar(a2)&&estar(a3)&&estar(a4)&&estar(a5)&&estar(a6)&&estar(a7)) puedes=false;
                                    for (int a8=a7;a8<=mayor;a8++){
                                        suma=a1+a2+a3+a4+a5+a6+a7+a8;
                                        if (suma==carta) if (estar(a1)&&estar(a2)&&estar(a3)&&estar(a4)&&estar(a5)&&estar(a6)&&estar(a7)&&estar(a8)) puedes=false;
                                        todas();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return puedes;
    }

    /**
     * Snapshots the player's hand and the table before a play, as almacenaulto does for the
     * computer.
     */
    public void almacenajug(){
        unc =ncj;uordult=false;
        for (int c=0;c<ncj;c++){
            ucartas[c].valor=cartasj[c].valor;ucartas[c].palo=cartasj[c].palo;
        }
        uncmes=ncmes;
        for (int m=0;m<ncmes;m++){
            ucartasm[m].valor=cartasm[m].valor;ucartasm[m].palo=cartasm[m].palo;
        }
    }

    /**
     * Ends a replay: cancels its pending callback, restores the real table, hands and pile, and
     * returns true so the tap that triggered it does nothing else.
     */
    public boolean ocultavult(){
        if (pausado2){
            // This drops every runnable posted on HandlerOrd, not only the replay's.
            HandlerOrd.removeCallbacksAndMessages(null);
            pausado2=false;
            dcarmes(cartasm,ncmes,select);
            // unc 0 means the replay was of the end of a hand, so both hands are redrawn.
            if (unc ==0){
                dcarord(cartaso,nco);
                dcarjug(cartasj,ncj);
            }
            else{
                if (uordult){
                    for (int car=0;car<3;car++) setBackgroundEmpty(Icartaso[car]);
                    dcarord(cartaso,nco);
                    dmono(no);
                }
                else{
                    for (int car=0;car<3;car++) setBackgroundEmpty(Icartasj[car]);
                    dcarjug(cartasj,ncj);
                    dmonj(nj);
                }
            }
            // If the hand had ended, its dialogs are shown again.
            if (ncj ==0 && nco ==0 && ncartas==40) cargadialogs();
            return true;
        }
        else return false;
    }

    /**
     * Collapses an expanded scoreboard back to its short form; puntos and partida hide the tables
     * in portrait or when scores are on the labels.
     */
    private void pulsap(){
        if ((!oland||marind) && findViewById(R.id.tableMarc).getVisibility()==View.VISIBLE){
            puntos(mospun, online);
            dncartas();
        }
        if ((!oland||marind) && findViewById(R.id.tablePartida).getVisibility()==View.VISIBLE) partida(mospar);
    }

    /**
     * Handles a tap on the player's card car: checks the selected table cards against the rules,
     * then moves the cards, records any escoba and starts the animation. Returns false when the
     * play is refused or input is blocked, true otherwise, including when the tap only ended a
     * replay.
     */
    public boolean JugClick(int car) {
        if (!ocultavult()) {
            pulsap();
            if (!pausado && pfinanimacion == 0) {
                // Clears the hint from recomienda; tirada is shared with the computer's search.
                if (tirada.caro != -1) {
                    if (!online) {
                        setBackgroundEmpty(Icartasj[tirada.caro]);
                        tirada.caro = -1;
                    }
                }
                int carcom = 0, suma, s7mj = 0;
                boolean iguald = false;
                // suma starts with the card in escoba, since the card counts toward 15, and at 0
                // in scopa, where the selection must equal the card. Example: a 5 with table 3 and
                // 7 selected gives 15 in escoba.
                if (!scopa) suma = cartasj[car].valor;
                else suma = 0;
                if ((cartasj[car].valor == 7) && (cartasj[car].palo == 1)) {
                    s7mj = 1;
                }
                for (int m = 0; m < ncmes; m++) {
                    if (select[m]) {
                        suma = suma + cartasm[m].valor;
                        carcom++;
                        if ((cartasm[m].valor == 7) && (cartasm[m].palo == 1)) {
                            s7mj = 1;
                        }
                    }
                    // iguald records whether any table card has the played card's value, selected
                    // or not.
                    if (cartasm[m].valor == cartasj[car].valor) iguald = true;
                }
                if (scopa) {
                    if ((suma != cartasj[car].valor) && (carcom != 0)) {
                        psonido(R.raw.error);
                        Toast.makeText(getApplicationContext(), getString(R.string.nosuman), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                } else {
                    if ((suma != 15) && (carcom != 0)) {
                        psonido(R.raw.error);
                        Toast.makeText(getApplicationContext(), getString(R.string.noquince), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
                // With nothing selected the sum never matches, so every throw reaches poder, which
                // refuses it while a capture is possible; otherwise the snapshot is taken and the
                // card joins the table.
                if (((suma != 15) && (carcom == 0) && !scopa) || ((suma != cartasj[car].valor) && (carcom == 0) && scopa)) {
                    if (!poder(car)) {
                        psonido(R.raw.error);
                        Toast.makeText(getApplicationContext(), getString(R.string.puedescoger), Toast.LENGTH_SHORT).show();
                        return false;
                    } else {
                        almacenajug();
                        ncmes++;
                        cartasm[ncmes - 1] = cartasj[car];
                        select[ncmes - 1] = false;
                    }
                }
                // Scopa: taking several cards is refused while a table card equals the played one;
                // a 7 taking 3 and 4 fails if a 7 lies on the table.
                if ((suma == cartasj[car].valor) && scopa && (carcom > 1) && iguald) {
                    psonido(R.raw.error);
                    Toast.makeText(getApplicationContext(), getString(R.string.mismovalor), Toast.LENGTH_SHORT).show();
                    return false;
                }
                if (((suma == 15) && !scopa) || ((suma==cartasj[car].valor) && scopa)) ordult = false;
                // A throw was already snapshotted before its card joined the table.
                if (carcom != 0) almacenajug();
                ncj --;

                // This slot is always written, but nj only advances on a capture, so a thrown
                // card's entry is overwritten later. bagas is the pile size before this play.
                int bagas = nj;
                jugcar[nj] = cartasj[car];
                if (carcom != 0) nj++;

                for (int c = car; c < ncj; c++) cartasj[c] = cartasj[c + 1];
                // Selected table cards move to the pile; the table and select shift together and m
                // steps back to check the card moved into this slot.
                if (carcom != 0) {
                    for (int m = 0; m < ncmes; m++) {
                        if (select[m]) {
                            ncmes--;
                            jugcar[nj] = cartasm[m];
                            nj++;
                            for (int e = m; e < ncmes; e++) {
                                cartasm[e] = cartasm[e + 1];
                                select[e] = select[e + 1];
                            }
                            m--;
                        }
                    }
                } else {
                    if (!online) psonido(R.raw.echar);
                }
                // Clears one slot past ncmes too, the one freed by the last shift.
                for (int m = 0; m <= ncmes; m++)
                    select[m] = false;
                // In scopa, clearing the table does not count once the two piles hold all 40
                // cards. jugesc records the size of the pile before this play.
                if ((ncmes == 0) && (!scopa || ((nj + no) < 40))) {
                    jugesc[nej] = bagas;
                    nej ++;
                    if (isSignedIn()) {
                        if (online) Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_hacer_escoba_contra_jugador_online));
                        else Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_hacer_escoba_contra_cpu));
                    }
                    if (!online) psonido(R.raw.escoba);
                } else {
                    if ((carcom != 0) && !online) {
                        if (s7mj == 1) psonido(R.raw.sietev);
                        else psonido(R.raw.baza);
                    }
                }
                // ncj is already the new hand size.
                finjug(car, false, ncj);
                return true;
            } else return false;
        } else return true;
    }

    /**
     * Mirror of fin for the player: animates the play toward the bottom-right corner and calls
     * finanimacionjug at the end.
     */
    public void finjug(int car2, boolean verant, int ncj) {
        int animacion = this.animacion;
        // Same rule as in fin: animation 0 and online skip the animation, animation 1 animates
        // only captures.
        if (animacion != 2 && (animacion != 1 || this.ncmes == this.uncmes + 1) || online) {
            finanimacionjug(verant);
        } else {
            // Blocks input; the computer's turn that follows keeps it set.
            pausado = true;
            if (verant) {
                pfinanimacion = 12;
            } else {
                pfinanimacion = 2;
            }
            // Table cards first, then the remaining cards of the hand
            TranslateAnimation[] animations = new TranslateAnimation[Math.max(this.ncmes, this.uncmes + 1) + ncj];
            double gapFactor = 0.5;
            double yOffsetFactor;
            double centerFactor;
            double heightFactor;
            if (oland) {
                yOffsetFactor = 0.0;
                heightFactor = 1.0;
                centerFactor = 0.25;
                gapFactor = 2.0;
            } else {
                yOffsetFactor = 0.06;
                heightFactor = 0.88;
                centerFactor = 0.5;
            }
            if (cartashd) {
                gapFactor = gapFactor * 5.0 / 3.5;
            }
            int handSlots = ncj + 1;
            double stepFactor = gapFactor + 2.0;
            // Position of the played card while it was still in the hand
            int playedX = (int) ((Width() - ((cpad * 2 + anchoc) * handSlots + cpad * gapFactor * ncj)) / 2.0)
                    + (int) (anchoc + cpad * stepFactor) * car2;
            // playedY is the top of the hand row as dcarjug computes it.
            int playedY = (int) ((Height() - getStatusBarHeight()) * (heightFactor * 2.0 / 3.0 + yOffsetFactor)
                    + ((Height() - getStatusBarHeight()) / 3.0 * heightFactor - (altoc + this.cpad * 2))
                    * centerFactor);
            int tableY = (int) ((Height() - getStatusBarHeight()) / 3.0
                    + ((Height() - getStatusBarHeight()) / 3.0 - (altoc + this.cpad * 2)) / 2.0);
            if (this.ncmes != this.uncmes + 1) {
                // Cards were captured: captured ones fly to the corner, the rest close up
                int keptCount = 0;
                for (int pos = 0; pos < this.uncmes + 1; pos++) {
                    if (pos == this.uncmes) {
                        animations[pos] = new TranslateAnimation(0.0F, Width() - this.cpad - playedX, 0.0F,
                                Height() - getStatusBarHeight() - this.cpad - playedY);
                    } else {
                        int captured;
                        // unc 0 is an end-of-hand snapshot; each card counts as taken unless it is
                        // still found on the table.
                        if (unc == 0) {
                            captured = 1;
                        } else {
                            captured = 1;
                            for (int k = 0; k < this.ncmes; k++) {
                                if (ucartasm[pos].valor == cartasm[k].valor && ucartasm[pos].palo == cartasm[k].palo) {
                                    captured = 0;
                                }
                            }
                        }
                        int oldStart = (int) Math.round((Width() - ((this.anchoc + this.cpad * 2) * this.uncmes
                                + Math.round(this.cpad * gapFactor * (this.uncmes - 1)))) / 2.0);
                        int newStart = (int) Math.round((Width() - ((this.anchoc + this.cpad * 2) * this.ncmes
                                + Math.round(this.cpad * gapFactor * (this.ncmes - 1)))) / 2.0);
                        int newX;
                        if (newStart > 0) {
                            newX = (int) (newStart + keptCount * Math.round(this.anchoc + this.cpad * stepFactor));
                        } else {
                            newX = Math.round(Width() - this.anchoc - this.cpad * 2) * keptCount / (this.ncmes - 1);
                        }
                        int oldX;
                        if (oldStart > 0) {
                            oldX = (int) (oldStart + pos * Math.round(this.anchoc + this.cpad * stepFactor));
                        } else {
                            oldX = Math.round(Width() - this.anchoc - this.cpad * 2) * pos / (this.uncmes - 1);
                        }
                        if (captured != 0) {
                            Icartasm[pos].bringToFront();
                            animations[pos] = new TranslateAnimation(0.0F, Width() - this.cpad - oldX, 0.0F,
                                    Height() - getStatusBarHeight() - this.cpad - tableY);
                        } else {
                            animations[pos] = new TranslateAnimation(0.0F, newX - oldX, 0.0F, 0.0F);
                            keptCount++;
                        }
                    }
                    animations[pos].setInterpolator(new LinearInterpolator());
                    animations[pos].setFillAfter(true);
                    animations[pos].setRepeatCount(0);
                    animations[pos].setDuration((int) (vel / 4.5));
                }
            } else {
                // Nothing captured: the played card lands on the table
                for (int pos = 0; pos < this.ncmes; pos++) {
                    int newStart = (int) Math.round((Width() - ((this.anchoc + this.cpad * 2) * this.ncmes
                            + Math.round(this.cpad * gapFactor * (this.ncmes - 1)))) / 2.0);
                    int newX;
                    if (newStart > 0) {
                        newX = (int) (newStart + pos * Math.round(this.anchoc + this.cpad * stepFactor));
                    } else {
                        newX = Math.round(Width() - this.anchoc - this.cpad * 2) * pos / (this.ncmes - 1);
                    }
                    if (pos == this.ncmes - 1) {
                        animations[pos] = new TranslateAnimation(0.0F, newX - playedX, 0.0F, tableY - playedY);
                    } else {
                        int oldStart = (int) Math.round((Width() - ((this.anchoc + this.cpad * 2) * this.uncmes
                                + Math.round(this.cpad * gapFactor * (this.uncmes - 1)))) / 2.0);
                        int oldX;
                        if (oldStart > 0) {
                            oldX = (int) (oldStart + pos * Math.round(this.anchoc + this.cpad * stepFactor));
                        } else {
                            oldX = Math.round(Width() - this.anchoc - this.cpad * 2) * pos / (this.uncmes - 1);
                        }
                        animations[pos] = new TranslateAnimation(0.0F, newX - oldX, 0.0F, 0.0F);
                    }
                    animations[pos].setInterpolator(new LinearInterpolator());
                    animations[pos].setFillAfter(true);
                    animations[pos].setRepeatCount(0);
                    animations[pos].setDuration((int) (vel / 4.5));
                }
            }
            // Remaining hand cards close the gap left by the played one
            int slot = 0;
            // Remaining cards move from their slot in the old row to the next free slot in the new
            // one.
            for (int card = 0; card <= ncj; card++) {
                if (card != car2) {
                    int newHandX = (int) ((Width() - ((this.cpad * 2 + this.anchoc) * ncj
                            + this.cpad * gapFactor * (ncj - 1))) / 2.0)
                            + (int) (this.anchoc + this.cpad * stepFactor) * slot;
                    int oldHandX = (int) ((Width() - ((this.cpad * 2 + this.anchoc) * handSlots
                            + this.cpad * gapFactor * ncj)) / 2.0)
                            + (int) (this.anchoc + this.cpad * stepFactor) * card;
                    animations[Math.max(this.ncmes, this.uncmes + 1) + slot] = new TranslateAnimation(0.0F,
                            newHandX - oldHandX, 0.0F, 0.0F);
                    animations[Math.max(this.ncmes, this.uncmes + 1) + slot].setInterpolator(new LinearInterpolator());
                    animations[Math.max(this.ncmes, this.uncmes + 1) + slot].setFillAfter(true);
                    animations[Math.max(this.ncmes, this.uncmes + 1) + slot].setRepeatCount(0);
                    animations[Math.max(this.ncmes, this.uncmes + 1) + slot].setDuration((int) (vel / 4.5));
                    slot++;
                }
            }
            // The player's label is hidden during the move; dcarjug shows it again.
            Tjug[hjug].setVisibility(View.GONE);
            Icartasj[car2].bringToFront();
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.LayoutP);
            layout.requestLayout();
            layout.invalidate();
            int handCard = 0;
            animations[0].setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation1) {
                    int card = 0;
                    for (int pos = 0; pos < Math.max(Activity1.this.ncmes, Activity1.this.uncmes + 1); pos++) {
                        if (pos == Math.max(Activity1.this.ncmes, Activity1.this.uncmes + 1) - 1) {
                            Activity1.this.Icartasj[car2].setAnimation(null);
                        } else {
                            Activity1.this.Icartasm[pos].setAnimation(null);
                        }
                    }
                    for (; card <= ncj; card++) {
                        if (card != car2) {
                            Activity1.this.Icartasj[card].setAnimation(null);
                        }
                    }
                    Activity1.this.finanimacionjug(verant);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            for (int pos = 0; pos < Math.max(this.ncmes, this.uncmes + 1); pos++) {
                if (pos == Math.max(this.ncmes, this.uncmes + 1) - 1) {
                    Icartasj[car2].startAnimation(animations[pos]);
                } else {
                    setBackgroundEmpty(Icartasm[pos]);
                    Icartasm[pos].startAnimation(animations[pos]);
                }
            }
            int handSlot = 0;
            for (; handCard <= ncj; handCard++) {
                if (handCard != car2) {
                    Icartasj[handCard].startAnimation(animations[Math.max(this.ncmes, this.uncmes + 1) + handSlot]);
                    handSlot++;
                }
            }
        }
    }

    /**
     * Completes the player's play: redraws hand, table and pile and, unless this is a replay,
     * scores, deals if both hands are empty and starts the computer's turn.
     */
    public void finanimacionjug(boolean verant) {
        int pos = 0;
        pfinanimacion = 0;
        for (int card = 0; card < 3; card++) {
            Icartasj[card].bringToFront();
        }
        for (; pos < 20; pos++) {
            Icartasm[pos].bringToFront();
        }
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.LayoutP);
        layout.requestLayout();
        layout.invalidate();
        if (!online) {
            dcarjug(cartasj, ncj);
        }
        if (!online) {
            dcarmes(cartasm, ncmes, select);
        }
        if (!online) {
            dmonj(nj);
        }
        // The whole pile counts as drawn for dmonj's next call.
        gnj = nj;
        if (!verant) {
            if (!online) {
                puntos(mospun, online);
            }
            // dar returning true means the hand ended and finanimfin goes on from there.
            if (nco == 0 && ncj == 0 && dar(online)) {
                return;
            }
            if (!online) {
                ordenador(vel);
            }
        }
    }

    // Draws the player's pile of captured cards, escobas face up
    public void dmonj(int cartas) {
        // escobaStep is the extra space before each face-up escoba card; it is 0 when the pile
        // view is taller than 0.7 of a card.
        double escobaStep = this.oancho / 5.0 * marjugIv.getLayoutParams().height / this.oalto;
        if (marjugIv.getLayoutParams().height > altoc * 0.7) {
            escobaStep = 0.0;
        }
        double cardStep;
        // cardStep is the shift per card in portrait, at least 1; with sepm 6, a view 100 high and
        // oalto 351, the short-view branch gives round(1200/351) = 3.
        if (marjugIv.getLayoutParams().height > altoc * 0.7) {
            cardStep = Math.round(sepm * marjugIv.getLayoutParams().height / this.oalto);
        } else {
            cardStep = Math.round(sepm * 2 * marjugIv.getLayoutParams().height / this.oalto);
        }
        double landStep = 1.0;
        if (cardStep < 1.0) {
            cardStep = 1.0;
        }
        // landStep is the per-card shift in landscape, from the card width, at least 1.
        double landRound = Math.round(sepm * anchoc / this.oancho);
        if (!(landRound < 1.0)) {
            landStep = landRound;
        }
        int escobas = 0;
        // Only positions from gnj on are drawn; earlier ones are already on the canvas.
        for (int pos = 0; pos < cartas; pos++) {
            int found = 0;
            for (int k = 0; k < nej; k++) {
                if (pos == jugesc[k]) {
                    if (pos >= gnj) {
                        Matrix matrix = new Matrix();
                        Bitmap bitmap = numeros(jugcar[pos]);
                        // The landscape pile grows downward, with the card face scaled to the view
                        // width.
                        if (oland) {
                            matrix.postScale((float) marjugIv.getLayoutParams().width / bitmap.getWidth() * anchoc
                                    / altoc, (float) marjugIv.getLayoutParams().width / bitmap.getHeight());
                            Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                                    matrix, true);
                            float left = (altoc - anchoc) / 2;
                            marjugCan.drawBitmap(scaled, left, Math.round(pos * landStep), null);
                        } else {
                            matrix.preScale((float) marjugIv.getLayoutParams().height / bitmap.getWidth() * anchoc
                                    / altoc, (float) marjugIv.getLayoutParams().height / bitmap.getHeight());
                            matrix.postRotate(90.0F);
                            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                                    matrix, true);
                            marjugCan.drawBitmap(rotated,
                                    (int) (marjugCan.getWidth() - marjugIv.getLayoutParams().height
                                            - escobas * escobaStep - pos * cardStep),
                                    (int) ((this.oalto - this.oancho) * 0.5 * marjugIv.getLayoutParams().height
                                            / this.oalto), null);
                        }
                    }
                    escobas++;
                    found = 1;
                }
            }
            // Other cards are drawn as the small back rmback.
            if (found == 0 && pos >= gnj) {
                if (oland) {
                    marjugCan.drawBitmap(rmback, 0.0F,
                            Math.round(this.oalto * 5.0 / 11.0 * anchoc / this.oancho + pos * landStep), null);
                } else {
                    marjugCan.drawBitmap(rmback,
                            (int) (marjugCan.getWidth()
                                    - (this.oancho + this.oalto * 5.0 / 11.0) * marjugIv.getLayoutParams().height
                                    / this.oalto
                                    - escobas * escobaStep - pos * cardStep), 0.0F, null);
                }
            }
        }
        marjugIv.invalidate();
    }
	/**
	 * Marks whose turn it is: the label of jug gets the active backing and the label of anterior
	 * returns to its resting look, skipped for -1. Does nothing online.
	 */
	protected void selactjug(int jug, int anterior) {
		if (online) return;
		
		// anterior's card count decides whether its label keeps the backing it has over its cards.
		int cartasAnterior = (anterior == hjug) ? ncj : nco;
		if (anterior != -1) {
			if (cartasAnterior != 0 && gtjug[anterior])
				((GradientDrawable)Tjug[anterior].getBackground()).setColor(0xFF999999);
			else
				setTextEmpty(Tjug[anterior]);
		}
		int bordeactivo;
		if (cmarcador==0)
			bordeactivo = Color.BLACK;
		else
			bordeactivo = Color.WHITE;
		if (jug == hjug) {
			// With cmarcador 1 the player's label over its cards turns yellow instead of white.
			if (jug == hjug && gtjug[hjug] && cmarcador==1) 
				((GradientDrawable)Tjug[jug].getBackground()).setColor(Color.YELLOW);
			else
				((GradientDrawable)Tjug[jug].getBackground()).setColor(bordeactivo);
		} else {
			((GradientDrawable)Tjug[jug].getBackground()).setColor(bordeactivo);
		}
	}
	/**
	 * Plays the recommended card for the player after delay, if demo mode is still on.
	 */
	private void JugDemo(int delay) {
		recomienda();
		HandlerOrd.postDelayed(new Runnable() {
			@Override public void run() {
				if (demostracion) JugClick(tirada.caro);
			}
		}, delay);
	}

	/**
	 * Draws card and then back, each stretched to cardWidth by cardHeight, so back lies on top;
	 * calcalto uses it to lay a second image over the chosen card back.
	 */
	public Bitmap overlay(int cardWidth, int cardHeight, Bitmap card, Bitmap back) {
		Bitmap result = Bitmap.createBitmap(cardWidth, cardHeight, card.getConfig());
		Paint paint = new Paint();
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);
		Matrix scaleCard = new Matrix();
		double sx = cardWidth * 1.0 / card.getWidth();
		double sy = cardHeight * 1.0 / card.getHeight();
		scaleCard.postScale((float) sx, (float) sy);
		Matrix scaleBack = new Matrix();
		sx = cardWidth * 1.0 / back.getWidth();
		sy = cardHeight * 1.0 / back.getHeight();
		scaleBack.postScale((float) sx, (float) sy);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(card, scaleCard, paint);
		canvas.drawBitmap(back, scaleBack, paint);
		return result;
	}



	private Bitmap createBitmap1(Bitmap src, int x, int y, int w, int h, Matrix m, boolean filter) {
		return Bitmap.createBitmap(src, x, y, w, h, m, filter);
	}
	private Bitmap createBitmap6(Bitmap src, int x, int y, int w, int h, Matrix m, boolean filter) {
		return Bitmap.createBitmap(src, x, y, w, h, m, filter);
	}
	private Bitmap createBitmap7(Bitmap src, int x, int y, int w, int h, Matrix m, boolean filter) {
		return Bitmap.createBitmap(src, x, y, w, h, m, filter);
	}
	/**
	 * calcalto creates the pile canvases with these wrappers: 2 and 3 for the computer's pile, 4
	 * and 5 for the player's.
	 */
	private Bitmap createBitmap2(int width, int height, Bitmap.Config config) {
		return Bitmap.createBitmap(width, height, config);
	}
	private Bitmap createBitmap3(int width, int height, Bitmap.Config config) {
		return Bitmap.createBitmap(width, height, config);
	}
	private Bitmap createBitmap4(int width, int height, Bitmap.Config config) {
		return Bitmap.createBitmap(width, height, config);
	}
	private Bitmap createBitmap5(int width, int height, Bitmap.Config config) {
		return Bitmap.createBitmap(width, height, config);
	}



/**
 * Draws the computer's pile like dmonj, from gno on, escoba cards face up and the rest as backs;
 * portrait grows from the left edge to the right, landscape from the bottom upward.
 */
public void dmono(int nmono) { 
	int apilado=0;
	double alto=marordIv.getLayoutParams().height;
	// spacing between stacked cards; none when the view is tall enough
	double mcart=oancho/5.0*alto/oalto;
	// No escoba gap once the view is taller than 0.7 of a card.
	if (alto > altoc*.7) mcart=0;
	double mover;
	if (alto > altoc*.7) 
		mover=Math.round(sepm*marordIv.getLayoutParams().height/oalto);
	else
		mover=Math.round(sepm*2*marordIv.getLayoutParams().height/oalto);
	if (mover < 1) mover=1;
	double mcartL=Math.round(sepm*anchoc/oancho);
	if (mcartL < 1) mcartL=1;
	for (int i=0; i<nmono; i++) 
	{
		boolean noapilado=true;
		for (int p=0; p<neo; p++) 
			if (i==ordesc[p]) {
				if (i >= gno) {
					Matrix matrix = new Matrix();
					Bitmap fullcard = numeros(ordcar[i]);
					if (oland) {
						matrix.postScale((float)marordIv.getLayoutParams().width/fullcard.getWidth()*anchoc/altoc, (float)marordIv.getLayoutParams().width/fullcard.getHeight());
						marordCan.drawBitmap(Bitmap.createBitmap(fullcard, 0, 0, fullcard.getWidth(), fullcard.getHeight(), matrix, true), (altoc - anchoc)/2, Math.round(marordCan.getHeight() - altoc - i*mcartL), null);
					}
					else {
						matrix.preScale((float)marordIv.getLayoutParams().height/fullcard.getWidth()*anchoc/altoc, (float)marordIv.getLayoutParams().height/fullcard.getHeight());
						matrix.postRotate(90);
						marordCan.drawBitmap(Bitmap.createBitmap(fullcard, 0, 0, fullcard.getWidth(), fullcard.getHeight(), matrix, true), (int)(apilado*mcart + i*mover), (int)((oalto - oancho)*0.5*alto/oalto), null);						
					}
				}
				apilado++;
				noapilado=false;
			}
		// card not yet played: draw its back
		if (noapilado) 
			if (i >= gno) { 
				if (oland) 
					marordCan.drawBitmap(rmback, 0, Math.round(marordCan.getHeight()-(oalto*5.0/11.0 + oancho)*anchoc/oancho-i*mcartL), null);
				else 
					marordCan.drawBitmap(rmback, (int)(oalto*5.0/11.0*alto/oalto + apilado*mcart + i*mover), 0, null);
			}
	};
	marordIv.invalidate();
}

/**
 * Starts a new match: fresh weights, no hands played and a random starter. check is true when a
 * saved game is about to be loaded, which skips the redraw and the first move.
 */
public void nuevo(boolean check) {
	initcarpun();
	npartidas=0;
	if (Math.random()<0.5) ordpri=true; else ordpri=false;
	// marc true always deals, online too.
	nuevo3(!check, true);
	if (!check && !pescmesa) 
	{
		if (ordpri) { 
			pausado=true;
			selactjug(ojug, -1);
			HandlerOrd.postDelayed(new Runnable() { @Override public void run() {
				if (pausado && !online) ordenador(vel*2);
		} }, vel/2);
		} 
		else {
			selactjug(hjug, -1);
		}
	}
}


    // Sizes the cards for the current screen and lays out the scoreboards, deck images and counters
    @SuppressLint("NewApi") protected void calcalto(){
    	// Must run after the views exist and before anything is drawn, since later layout reads
    	// altoc, anchoc, cpad and the text sizes set here.
    	SharedPreferences prefs =getSharedPreferences("Escoba", MODE_PRIVATE);
    	String tmag=prefs.getString("TCarta", "Auto");
        // && binds tighter than ||, so "HD" always picks the HD sizes, and "Auto" picks them only
        // when Height() is over 480. Any other choice sets cartashd back to false.
        if (prefs.getString("CartasHD", "Auto").equals("HD") || prefs.getString("CartasHD", "Auto").equals("Auto") && Height()>480) {
                cartashd=true;
                oalto=oaltohd;
                oancho=oanchohd;
                sepm=sepmhd;
            } else {
                cartashd=false;
                oalto=oaltold;
                oancho=oanchold;
                sepm=sepmld;
            }
        double rel = 1.0;
        
        // Portrait scales the available height by 0.88.
        if (Width() < Height()) {
            oland = false;
            rel= 0.88;
        } else {
            oland = true;
        }
        // Auto and Original: the height is the smaller of what fits 3.6 cards across and 3.6 cards
        // down. Example, portrait HD with width 1080 and usable height 2200: 459 from the width
        // against 537 from the height gives 459, then 436 after the 0.95 cut; anchoc becomes 284,
        // cpad 15, and altoc 435 when recomputed from the width.
        if (tmag.equals("Auto") || tmag.equals("Original")) {
            //calculo por camino auxiliar
            IntTcarta=0;    
            double auxiliar=1.0*Width()/3.6/oancho*oalto;
            if (auxiliar<(Height()-getStatusBarHeight())*rel/3.6) {
                altoc=(int)(1.0*Width()/3.6/oancho*oalto);        
            } else {
                altoc=(int)((Height()-getStatusBarHeight())*rel/3.6);
            }
            // Heights from 107 to 120 on low-res cards snap to the image's own height so it is
            // drawn unscaled; above 250 in portrait the height is cut by 5%, and set to 250 for
            // low-res.
            if (altoc>=107 && altoc<=120 && cartashd==false && !(tmag.equals("Original"))) {
                altoc=(int)oalto;
            } else if (altoc>250 && oland==false && !(tmag.equals("Original"))) {
                altoc=(int)(0.95*altoc);
                if (cartashd==false) altoc=250;
            }                        
        } else {
            // A numeric setting is a percentage; 94 or more also makes the labels overlap the
            // cards in dcarord and dcarjug.
            IntTcarta=Integer.parseInt(tmag);
            //calculo por camino auxiliar
            double auxiliar=1.0*Width()/3.48125*IntTcarta/100/oancho*oalto;
            if (auxiliar<(Height()-getStatusBarHeight())*rel/3.3*IntTcarta/100.0) {
                altoc=(int)(1.0*Width()/3.48125*IntTcarta/100/oancho*oalto);            
            } else {
                altoc=(int)((Height()-getStatusBarHeight())*rel/3.3*IntTcarta/100);
            }
        }
		TSize3=(int)(Math.max(Width()*0.9, (Height()-getStatusBarHeight()))/36.0);
        TSize=(Height()-getStatusBarHeight())/36;
        TEsc=(Height()-getStatusBarHeight())*0.0021;
        // Options are read here because marginBase, the card back and the table colour below
        // depend on them.
        cargaconf();
        double marginBase;
        if (oland==true) {
            if (Width()*1.0/Height()>=1.85) marginBase=232.0;
            else marginBase=195.0;
        } else if (mospun==false) {
            marginBase=15.0;
        } else {
            marginBase=87;
        }
        if (oland==true) {
            if (Width()*1.0/Height()<1.45) {
                if (tmag.equals("Auto")) altoc=(int)(0.925*altoc);
                TSize=(int)(TSize*0.88);
                marginBase=155.0;
            }
        }
        
        if (tmag.equals("Original") && altoc>oalto) altoc=(int)oalto;
    
        // Width follows from height and the image's aspect ratio, then height is recomputed from
        // the truncated width so both match one scale.
        anchoc=(int)(altoc/oalto*oancho);                
        if (cartashd==false) {
            cpad=(int)(altoc*0.05);
        } else {
            cpad=(int)(altoc*0.035);
        }
        altoc=(int)(anchoc/oancho*oalto);
        
        int dr;
        // cdorso picks the back, with a separate set for the low-res option.
        if (prefs.getString("CartasHD", "Auto").equals("LD")) {
            if (cdorso==1) dr=R.drawable.frojo;
            else if (cdorso==2) dr=R.drawable.fazul;
            else if (cdorso==3) dr=R.drawable.fverde;
            else if (cdorso==4) dr=R.drawable.fverde2;
            else if (cdorso==5) dr=R.drawable.fvioleta;
            else if (cdorso==6) dr=R.drawable.fpistacho;
            else dr=R.drawable.forig;
        } else {
            if (cdorso==1) dr=R.drawable.brojoesp;
            else if (cdorso==2) dr=R.drawable.bazulesp;
            else if (cdorso==3) dr=R.drawable.bverdeesp;
            else if (cdorso==4) dr=R.drawable.bverde2esp;
            else if (cdorso==5) dr=R.drawable.bvioletaesp;
            else if (cdorso==6) dr=R.drawable.bpistachoesp;
            else dr=R.drawable.borigesp;
        }
        
        // The second image depends on the card set and, for HD, on the card height.
        if (nofiligrana==false) {
            if (prefs.getString("CartasHD", "Auto").equals("LD")) 
                rback		= overlay(anchoc, altoc, BitmapFactory.decodeResource(getResources(), dr),     
                    BitmapFactory.decodeResource(getResources(), R.drawable.fdib));
            
            else if (cartashd==false) 
                rback		= overlay(anchoc, altoc, BitmapFactory.decodeResource(getResources(), dr),     
                        BitmapFactory.decodeResource(getResources(), R.drawable.fdibauto));
            
            else {
                if (altoc<=100)
                    rback	= overlay(anchoc, altoc, BitmapFactory.decodeResource(getResources(), dr),     
                            BitmapFactory.decodeResource(getResources(), R.drawable.bdib100esp));
                else if (altoc<150)
                    rback	= overlay(anchoc, altoc, BitmapFactory.decodeResource(getResources(), dr),     
                            BitmapFactory.decodeResource(getResources(), R.drawable.bdib150esp));
                
                else
                    rback	= overlay(anchoc, altoc, BitmapFactory.decodeResource(getResources(), dr),     
                            BitmapFactory.decodeResource(getResources(), R.drawable.bdibesp));
                }
        } else {            
            Bitmap bnfil= BitmapFactory.decodeResource(getResources(), dr);
            Matrix matrix=new Matrix();                     
            matrix.postScale((float)(anchoc*1.0/bnfil.getWidth()), (float)(altoc*1.0/bnfil.getHeight() ));
            Paint paint = new Paint();       
            paint.setFlags(Paint.FILTER_BITMAP_FLAG);
            
            rback=Bitmap.createBitmap(anchoc, altoc, bnfil.getConfig()); 
            Canvas canvas = new Canvas(rback);
            canvas.drawBitmap(bnfil, matrix, paint);            
        }
        
        // Cached card faces were built at the old size, so they are dropped.
        for (int i=0;i<10;i++){
        	for(int j=0;j<4;j++)
        		bcarta[i][j]=null; 
        }
        
        RelativeLayout rl=(RelativeLayout)findViewById(R.id.LayoutP);
        if (ctapete==1) color=Color.rgb(190, 190, 190);
        else if (ctapete==2) color=Color.rgb(35, 67, 118);
        else if (ctapete==3) color=Color.rgb(55, 100, 67);
        else if (ctapete==4) color=Color.rgb(90, 28, 49);
        else if (ctapete==5) color=Color.rgb(92, 34, 33);
        else color=Color.rgb(0,128,128);
        rl.setBackgroundColor(color);
        
        int colores;
        if (cmarcador==1) colores=Color.rgb(0, 0, 0);
        else colores=Color.rgb(255, 255, 255);        
        
        // Each label gets a fresh rounded GradientDrawable, which setTextEmpty and selactjug
        // recolour.
        for (int i=0;i<2;i++) {
            Tjug[i].setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(TSize3*0.60));
            GradientDrawable d = new GradientDrawable();
            d.setCornerRadius((float)(TSize3/3.8));
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) Tjug[i].setBackground(d);
            else Tjug[i].setBackgroundDrawable(d);            
            Tjug[i].setPadding(cpad*5/7,0, cpad*5/7,0);
            gtjug[i]=false;
            Tjug[i].setTextColor(colores);
        }
        ((TextView) findViewById(R.id.textViewMarc)).setTextColor(colores);
        ((TextView) findViewById(R.id.textViewPartida)).setTextColor(colores);
        ((TextView) findViewById(R.id.textPartida)).setTextColor(colores);
        ((TextView) findViewById(R.id.textMano)).setTextColor(colores);
        if (setenta) ((TextView) findViewById(R.id.TV_Sietes)).setText(getString(R.string.setenta));
                
        ((TextView) findViewById(R.id.TV_OrdJug)).setTextSize(TypedValue.COMPLEX_UNIT_PX,TSize);
        ((TextView) findViewById(R.id.TV_Ord)).setTextSize(TypedValue.COMPLEX_UNIT_PX,TSize);
        ((TextView) findViewById(R.id.TV_Jug)).setTextSize(TypedValue.COMPLEX_UNIT_PX,TSize);
        ((TextView) findViewById(R.id.TV_Cartas)).setTextSize(TypedValue.COMPLEX_UNIT_PX,TSize);
        ((TextView) findViewById(R.id.TV_CartasO)).setTextSize(TypedValue.COMPLEX_UNIT_PX,TSize);
        ((TextView) findViewById(R.id.TV_CartasJ)).setTextSize(TypedValue.COMPLEX_UNIT_PX,TSize);
        ((TextView) findViewById(R.id.TV_Oros)).setTextSize(TypedValue.COMPLEX_UNIT_PX,TSize);
        ((TextView) findViewById(R.id.TV_OrosO)).setTextSize(TypedValue.COMPLEX_UNIT_PX,TSize);
        ((TextView) findViewById(R.id.TV_OrosJ)).setTextSize(TypedValue.COMPLEX_UNIT_PX,TSize);
        ((TextView) findViewById(R.id.TV_Sietes)).setTextSize(TypedValue.COMPLEX_UNIT_PX,TSize);
        ((TextView) findViewById(R.id.TV_SietesO)).setTextSize(TypedValue.COMPLEX_UNIT_PX,TSize);
        ((TextView) findViewById(R.id.TV_SietesJ)).setTextSize(TypedValue.COMPLEX_UNIT_PX,TSize);
        ((TextView) findViewById(R.id.TV_SVelo)).setTextSize(TypedValue.COMPLEX_UNIT_PX,TSize);
        ((TextView) findViewById(R.id.TV_SVeloO)).setTextSize(TypedValue.COMPLEX_UNIT_PX,TSize);
        ((TextView) findViewById(R.id.TV_SVeloJ)).setTextSize(TypedValue.COMPLEX_UNIT_PX,TSize);
        ((TextView) findViewById(R.id.TV_Escobas)).setTextSize(TypedValue.COMPLEX_UNIT_PX,TSize);
        ((TextView) findViewById(R.id.TV_EscobasO)).setTextSize(TypedValue.COMPLEX_UNIT_PX,TSize);
        ((TextView) findViewById(R.id.TV_EscobasJ)).setTextSize(TypedValue.COMPLEX_UNIT_PX,TSize);
        ((TextView) findViewById(R.id.TV_Total)).setTextSize(TypedValue.COMPLEX_UNIT_PX,TSize);
        ((TextView) findViewById(R.id.TV_TotalO)).setTextSize(TypedValue.COMPLEX_UNIT_PX,TSize);
        ((TextView) findViewById(R.id.TV_TotalJ)).setTextSize(TypedValue.COMPLEX_UNIT_PX,TSize);
        
        ((TextView) findViewById(R.id.TV_Ord)).getLayoutParams().width=(int)(TSize*3.6);
        ((TextView) findViewById(R.id.TV_Jug)).getLayoutParams().width=(int)(TSize*3.6);
        ((View) findViewById(R.id.tableMarc)).setPadding(TSize/8, TSize/8, TSize/8, TSize/8);
        for (int i=1;i<=6;i++) ((View) findViewById(getResources().getIdentifier("tableRow" + i, "id", getPackageName()))).setPadding(TSize/8, TSize/8, TSize/8, TSize/8);
        ((View) findViewById(R.id.TV_Ord)).setPadding((int)(TSize/1.5), 0, (int)(TSize/1.5), 0);
        ((View) findViewById(R.id.TV_Jug)).setPadding((int)(TSize/1.5), 0, (int)(TSize/1.5), 0);
        
        // Half the width left beside a row of three cards, used to space the scoreboards in
        // landscape.
        int freeWidth=(int)((Width()-(anchoc+cpad*2)*3-(cpad*2)*2)/2.0);
        int marginLeft;
        if (oland) {
            marginLeft=(freeWidth-(int)(TSize*4.4+1.3333333333333333)-
                    (int)(TSize*3.6+1.3333333333333333)*2)/4;
        } else {
            marginLeft=TSize*2;
        }
        RelativeLayout.LayoutParams p0=(RelativeLayout.LayoutParams) ((View) findViewById(R.id.tableMarc)).getLayoutParams();
        p0.setMargins(0, (int)(TSize/1.5), marginLeft, 0);
        ((View) findViewById(R.id.tableMarc)).setLayoutParams(p0);
        for (int i=1;i<=7;i++) ((View) findViewById(getResources().getIdentifier("tableRowP" + i, "id", getPackageName()))).setPadding(TSize/8, TSize/8, TSize/8, TSize/8);
        for (int i=1;i<=12;i++) {
            ((TextView) findViewById(getResources().getIdentifier("TV_POrd" + i, "id", getPackageName()))).setTextSize(TypedValue.COMPLEX_UNIT_PX,TSize);
            ((TextView) findViewById(getResources().getIdentifier("TV_PJug" + i, "id", getPackageName()))).setTextSize(TypedValue.COMPLEX_UNIT_PX,TSize);
        }
        
        ((View) findViewById(R.id.TV_Ord_P1)).setPadding((int)(TSize/1.5), 0, (int)(TSize/1.5), 0);
        ((View) findViewById(R.id.TV_Jug_P1)).setPadding((int)(TSize/1.5), 0, (int)(TSize/1.5), 0);
        ((View) findViewById(R.id.TV_Ord_P2)).setPadding((int)(TSize/1.5), 0, (int)(TSize/1.5), 0);
        ((View) findViewById(R.id.TV_Jug_P2)).setPadding((int)(TSize/1.5), 0, (int)(TSize/1.5), 0);
        ((TextView) findViewById(R.id.TV_Ord_P1)).setTextSize(TypedValue.COMPLEX_UNIT_PX,TSize);
        ((TextView) findViewById(R.id.TV_Jug_P1)).setTextSize(TypedValue.COMPLEX_UNIT_PX,TSize);
        ((TextView) findViewById(R.id.TV_Ord_P2)).setTextSize(TypedValue.COMPLEX_UNIT_PX,TSize);
        ((TextView) findViewById(R.id.TV_Jug_P2)).setTextSize(TypedValue.COMPLEX_UNIT_PX,TSize);
                
        if (oland) { 
            marginLeft=(freeWidth-(int)(TSize*3+1.3333333333333333)*4)/4;
        } else {
            marginLeft=TSize*2;
        }
        RelativeLayout.LayoutParams p1=(RelativeLayout.LayoutParams) ((View) findViewById(R.id.tablePartida)).getLayoutParams();
        p1.setMargins(marginLeft, 0,0,(int)(TSize/1.5));
        ((View) findViewById(R.id.tablePartida)).setLayoutParams(p1);
        
        if (Width()<Height()) {                         
            
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)findViewById(R.id.textViewMarc).getLayoutParams();     
            params.setMargins(0, (int) (8*TEsc), (int) (15*TEsc), 0);
        
            params = (RelativeLayout.LayoutParams)findViewById(R.id.textPartida).getLayoutParams();
            // Portrait: the target line sits above the match line, or at the bottom when scores
            // are on the labels.
            if (marind==false) {
                params.addRule(RelativeLayout.ALIGN_LEFT,R.id.textViewPartida);
                params.addRule(RelativeLayout.ABOVE,R.id.textViewPartida);
                params = (RelativeLayout.LayoutParams)findViewById(R.id.textViewPartida).getLayoutParams();
                params.setMargins((int) (15*TEsc), 0, 0, (int) (4*TEsc));
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.setMargins((int) (15*TEsc), 0, 0, (int) (8*TEsc));
            
            }
            
            TextView tv0=((TextView) findViewById(R.id.textViewMarc));
            tv0.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (TSize*0.8));

            TextView tv1=((TextView) findViewById(R.id.textViewPartida));
            tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (TSize*0.8));
            
            TextView tv2=((TextView) findViewById(R.id.textMano));
            tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (TSize*0.55));
            
            TextView tv3=((TextView) findViewById(R.id.textPartida));
            tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (TSize*0.55));
            
        } else {
            TextView tv3=((TextView) findViewById(R.id.textPartida));
            tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (TSize*0.85));
                    
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)findViewById(R.id.textPartida).getLayoutParams();
            if (marind==false) {
                params.addRule(RelativeLayout.ABOVE,R.id.tablePartida);
                params.addRule(RelativeLayout.ALIGN_LEFT,R.id.tablePartida);
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.setMargins((int) (15*TEsc), 0, 0, (int) (8*TEsc));
            
            }

        }
                
        Bitmap.Config conf = Bitmap.Config.ARGB_8888; 
        RelativeLayout.LayoutParams p=(RelativeLayout.LayoutParams) marordIv.getLayoutParams();
        
        int x=0;
        int xo=0; 
        int y=0;
            
        // Landscape: the piles are vertical strips one card height wide, at the left and right
        // edges.
        if (oland) {
            double auxi=(Height()-getStatusBarHeight())*0.0021;
            double auxj=(Width()-getStatusBarHeight())*0.0021;
            if (auxi<auxj) auxi=auxj;
            x=(int)(Width()*0.2-altoc);
            if (x<auxi*23.0) x=(int)(auxi*23);
            y=altoc;
            marordIv.getLayoutParams().width=y;
            marordIv.getLayoutParams().height=(int)((Height()-getStatusBarHeight())*0.25+(1.0*(oalto-oancho)*5.0/3.0)*altoc/oalto);                
            marordBmp = createBitmap2((int)(1.0*altoc),(int)((Height()-getStatusBarHeight())*0.25+(1.0*(oalto-oancho)*5.0/3.0)*altoc/oalto), conf);
            xo=x;
            p.setMargins(xo, 0, 0, 0);
        } else {
            // Portrait: the piles are horizontal strips 60% of the width, their height limited by
            // the room above the computer's hand.
            y=altoc;
            int fit=(int)((((Height()-getStatusBarHeight())/3.0)-(altoc+cpad*2))*0.8);
            if (fit<=y) {
                if (fit>0.75*y) y=(int)(0.75*y);
                else y=fit;
            }
            int gap=(int)(((Height()-getStatusBarHeight())/3.0-(altoc+cpad*2))*0.1);
            int room=(int)((Height()-getStatusBarHeight())*0.06+((Height()-getStatusBarHeight())*(rel/3.0)-(altoc+cpad*2))*0.5);
            if (y+gap>room+cpad-gap) y=room+cpad-gap-gap;
            marordIv.getLayoutParams().width=(int)((Width())*0.6);
            marordIv.getLayoutParams().height=y;
            marordBmp = createBitmap3((int)(Width()*0.6),y, conf);
            p.setMargins((int) (15*TEsc), gap, 0, 0);
            xo=0;
        }
        
        // x is the width of a card back scaled to height y.
        x=(int)(1.0*y*oancho/oalto);        
        marordCan = new Canvas(marordBmp);
        marordIv.setImageBitmap(marordBmp);
        marordIv.setLayoutParams(p);
        
        p=(RelativeLayout.LayoutParams) marjugIv.getLayoutParams();
        if (oland) {
            marjugIv.getLayoutParams().width=y;
            marjugIv.getLayoutParams().height=(int)((Height()-getStatusBarHeight())*0.25+(1.0*(oalto-oancho)*5.0/3.0)*altoc/oalto);                
            marjugBmp = createBitmap4(y, (int)((Height()-getStatusBarHeight())*0.25+(1.0*(oalto-oancho)*5.0/3.0)*altoc/oalto), conf);
        } else {
            marjugIv.getLayoutParams().width=(int)((Width())*0.6);
            marjugIv.getLayoutParams().height=y;
            marjugBmp = createBitmap5((int)(Width()*0.6),y, conf);            
        }
        
        // The player's pile mirrors the computer's: at the right edge in landscape, at the bottom
        // right in portrait.
        if (oland) p.setMargins(Width()-altoc-xo,(Height()-getStatusBarHeight())-marjugIv.getLayoutParams().height,0, 0);
        else p.setMargins((int) (Width()-marjugIv.getLayoutParams().width-25*TEsc), 
                (int)((Height()-getStatusBarHeight())-marjugIv.getLayoutParams().height-((Height()-getStatusBarHeight())/3.0-(altoc+cpad*2))*0.1),0, 0);            
        marjugCan = new Canvas(marjugBmp);
        marjugIv.setImageBitmap(marjugBmp);
        marjugIv.setLayoutParams(p);
            
        Bitmap smallBack;
        
        if (nofiligrana==false) {
            if (prefs.getString("CartasHD", "Auto").equals("LD")) 
                smallBack 		= overlay(x, y, BitmapFactory.decodeResource(getResources(), dr),     
                    BitmapFactory.decodeResource(getResources(), R.drawable.fdib));
            
            else if (cartashd==false) 
                smallBack		= overlay(x, y, BitmapFactory.decodeResource(getResources(), dr),     
                    BitmapFactory.decodeResource(getResources(), R.drawable.fdibauto));
            
            else {    
                if (y<=30)
                    smallBack	= overlay(x, y, BitmapFactory.decodeResource(getResources(), dr),     
                            BitmapFactory.decodeResource(getResources(), R.drawable.bdib30esp));
            
                else if (y<=60)
                    smallBack	= overlay(x, y, BitmapFactory.decodeResource(getResources(), dr),     
                            BitmapFactory.decodeResource(getResources(), R.drawable.bdib60esp));
                else if (y<=100) 
                    smallBack	= overlay(x, y, BitmapFactory.decodeResource(getResources(), dr),     
                            BitmapFactory.decodeResource(getResources(), R.drawable.bdib100esp));
                else if (y<150)
                    smallBack	= overlay(x, y, BitmapFactory.decodeResource(getResources(), dr),     
                            BitmapFactory.decodeResource(getResources(), R.drawable.bdib150esp));
                else
                    smallBack	= overlay(x, y, BitmapFactory.decodeResource(getResources(), dr),     
                            BitmapFactory.decodeResource(getResources(), R.drawable.bdibesp));
            }
        } else {
            Bitmap bnfil= BitmapFactory.decodeResource(getResources(), dr);
            Matrix matrix=new Matrix();                     
            matrix.postScale((float)(x*1.0/bnfil.getWidth()), (float)(y*1.0/bnfil.getHeight() ));
            Paint paint = new Paint();        
            paint.setFlags(Paint.FILTER_BITMAP_FLAG);
            
            smallBack=Bitmap.createBitmap(x, y, bnfil.getConfig()); 
            Canvas canvas = new Canvas(smallBack);
            canvas.drawBitmap(bnfil, matrix, paint);            
        }

        // Landscape piles are vertical, so the small back is turned 90 degrees.
        Matrix matrix = new Matrix();
        if (oland) {
            matrix.postRotate(90);
            rmback = Bitmap.createBitmap(smallBack, 0, 0, x, y, matrix, true);
        }
        else {
            rmback=smallBack;
        }
        // Each card view is the card plus cpad on every side.
        for (int i=0;i<20;i++) {
            Icartasm[i].getLayoutParams().width=anchoc+cpad*2;
            Icartasm[i].getLayoutParams().height=altoc+cpad*2;
        }        
        for (int i=0;i<3;i++) {
            Icartaso[i].getLayoutParams().width=anchoc+cpad*2;
            Icartaso[i].getLayoutParams().height=altoc+cpad*2;
            // Hands are emptied here; nuevo or carga fill them again.
            cartaso[i]=null;
        }
        for (int i=0;i<3;i++) {
            Icartasj[i].getLayoutParams().width=anchoc+cpad*2;
            Icartasj[i].getLayoutParams().height=altoc+cpad*2;
            cartasj[i]=null;
        }
      
        ((TextView) findViewById(R.id.TV_NCartas)).setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (0.55*((Math.max(Width(), (Height()-getStatusBarHeight())))/36)));
        RelativeLayout.LayoutParams pt = (RelativeLayout.LayoutParams) ((View) findViewById(R.id.TV_NCartas)).getLayoutParams();
        pt.setMargins(0,(int) (15*TEsc), (int) (marginBase*TEsc), 0);
        findViewById(R.id.TV_NCartas).setPadding((int) (0.025*altoc), (int) (0.008*altoc), (int) (0.025*altoc), (int) (0.008*altoc));
                
        // ncanvas is 1/36 of the longer side; tmpIv is a square 1.5 times that.
        int ncanvas=(Math.max(Width(), (Height()-getStatusBarHeight())))/36;
        ViewGroup.LayoutParams cParams = tmpIv.getLayoutParams();
        cParams.height = (int)(1.5*ncanvas);
        tmpIv.getLayoutParams().width =(int)(1.5*ncanvas);
        
        tmpBmp = Bitmap.createBitmap((int)(1.5*ncanvas),(int)(1.5*ncanvas), conf);
        tmpCan = new Canvas(tmpBmp);
        tmpIv.setImageBitmap(tmpBmp);
        
        ((TextView) findViewById(R.id.TV_penalizacion)).setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (0.55*((Math.max(Width(), (Height()-getStatusBarHeight())))/36)));
        ((View) findViewById(R.id.TV_penalizacion)).setPadding((int) (0.025*altoc), (int) (0.008*altoc), (int) (0.025*altoc), (int) (0.008*altoc));

        RelativeLayout.LayoutParams pt3;
        if (oland==false) {
            RelativeLayout.LayoutParams pt2 = (RelativeLayout.LayoutParams) ((View) findViewById(R.id.TV_penalizacion)).getLayoutParams();
            pt2.setMargins(0,(int) (15*TEsc), (int) (marginBase*TEsc+TSize*1.3), 0);
            
            pt3 = (RelativeLayout.LayoutParams) tmpIv.getLayoutParams();
            pt3.setMargins(Width()-(int) (marginBase*TEsc+TSize*2.6+TSize*1.5),(int) (15*TEsc-TSize*0.25), 0, 0);
        } else {
            
            RelativeLayout.LayoutParams pt2 = (RelativeLayout.LayoutParams) ((View) findViewById(R.id.TV_penalizacion)).getLayoutParams();
            pt2.setMargins(0,(int) (15*TEsc+TSize*2+2.1*ncanvas), (int) (marginBase*TEsc+ncanvas*0.425), 0);
            
            pt3 = (RelativeLayout.LayoutParams) tmpIv.getLayoutParams();
            pt3.setMargins(Width()-(int) (marginBase*TEsc+1.5*ncanvas),(int) (15*TEsc+TSize*2.3), 0, 0);
        }
        tmpIv.setLayoutParams(pt3);
        
        
        // These two views are only shown online.
        if (online==false) {
        	tmpIv.setVisibility(View.GONE);
            findViewById(R.id.TV_penalizacion).setVisibility(View.GONE);
        }
    }
	
	/**
	 * Label name: the stored one, or the default for that side in upper case when it is empty or
	 * belongs to an online opponent.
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

	/**
	 * Builds the screen: reads launch extras and rules, creates the card and label views, sizes
	 * everything, then starts a match, loads a save or leaves the autosave to onResume, and wires
	 * the taps.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity1);
		
		GanaOp = getString(R.string.ganacpu);
		Empate = getString(R.string.empatecpu);
		
        HandlerOrd = new Handler();

        SharedPreferences su = getSharedPreferences("Escoba", MODE_PRIVATE);
		
        // A nonzero Rootncartas means onPause left an autosave.
        int ncartasroot = su.getInt("Rootncartas", 0);
        Bundle intentextras = getIntent().getExtras();
 
        boolean cargando = intentextras.getBoolean("Cargar", false);
        demostracion = intentextras.getBoolean("Demo",  false);
        RelativeLayout l = (RelativeLayout) findViewById(R.id.LayoutP);
       
        registerForContextMenu(l);
       
        // With an autosave only the names are read now; rules and state come from carga.
        if ((ncartasroot != 0) && !online) for (int i = 0; i < 2; i++) nombres[i] = su.getString("Rootnombre" + i, "");
        else
	        if (!cargando)
	        {
	        	// Online matches use fixed rules.
	        	if (online) { pungana = 21; escmesa = descmesa = setenta = false; }
	        	else
	            {
		        	SharedPreferences sa = getSharedPreferences("Escoba", MODE_PRIVATE);
		        	pungana = sa.getInt("PPungana", pungana);
		        	escmesa = sa.getBoolean("Pescmesa", escmesa);
		        	descmesa = sa.getBoolean("Pdescmesa", descmesa);
		        	setenta = sa.getBoolean("Psetenta", setenta);
	            
		        	for (int i = 0; i < 2; i++) nombres[i] = sa.getString("opcnombre" + i, "");
	            }
	        }	  
	        else		
			      for (int i = 0; i < 2; i++) nombres[i] = su.getString("nombre" + i, "");
        if (!online) findViewById(R.id.imenu).setVisibility(View.VISIBLE);
        // Views are added in this order, so later ones draw above earlier ones until bringToFront
        // changes it.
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

		double rel = Width() * 1.0 / Height();
		Depuracion2("rel:" + rel );
		for (int i = 0; i < 3; i++) { Icartasj[i] = new ImageView(this); Icartasj[i].setVisibility(View.GONE); l.addView(Icartasj[i]); }
		for (int i = 0; i < 2; i++) 
		{ 
			Tjug[i] = new TextView(this); l.addView(Tjug[i]); Tjug[i].setTypeface(Typeface.DEFAULT_BOLD); 
			Tjug[i].setText(nombre(i)); 
		}
		for (int i = 0; i < 40; i++)
		{
			carta[i] = new tcarta(0,0);
		}
		// calcalto needs the views created above.
		calcalto();
        // cargar stays true only for an autosave, which onResume then loads.
        if ((ncartasroot != 0) && !online) cargar = true;
        else 
        {
        	tirada.caro = -1;
        	nuevo(cargando);
        	if (cargando) 
        	{
        		carga("");
				// The manual save is consumed: its ncartas becomes 0, which carga treats as no
				// save.
				SharedPreferences.Editor edit = su.edit();
				edit.putInt("ncartas", 0);
				edit.commit();
        	}
        	cargar = false;
        	// In demo mode the automatic play starts here when the player side begins.
        	if (demostracion && !ordpri && !pescmesa) JugDemo(vel * 2);
        }
        salir = false;
        //Botones
        //button1
        Icartasm[0].setOnClickListener(new View.OnClickListener() {
        	 
            @Override
            public void onClick(View v) {
            	// Each table view passes its own fixed index, matching the order of cartasm.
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
        	 
            // Player cards ignore taps in demo mode, where JugDemo plays them.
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
   	 
            // Scoreboards expand only when the game is idle.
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
        	 
            // A tap on the background collapses any expanded scoreboard.
            @Override
            public void onClick(View v) { pulsap(); }
        });
        ((ImageView) findViewById(R.id.imenu)).setOnClickListener(new View.OnClickListener() {   	 
            @Override
            public void onClick(View v) { openContextMenu(findViewById(R.id.LayoutP)); }
        });
    }

	/**
	 * Reads display and behaviour options; in demo mode vel is raised by half, which makes play
	 * slower.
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
	    if (demostracion) vel = (int) (vel * 1.5);
	    modoint = su2.getInt("modoint", 2);
	    numgrandes = su2.getBoolean("numgrandes", true);
	    cmarcador = su2.getInt("cmarcador", 0);
	    animacion = su2.getInt("animacion", 2);
	    marind = su2.getBoolean("marind", false);
	    // confjugador receives the same preferences after the rest is read.
	    confjugador(su2);
    } 
    
    /**
     * Expands the hand scoreboard table and hides the short forms; pulsap collapses it again.
     */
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
    /**
     * Expands the match table the same way.
     */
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
     * Loads a saved game from keys prefixed by proot, empty for the manual save and Root for the
     * autosave, redraws everything and resumes the stage that pfinanimacion and pausado describe.
     * A save whose ncartas is 0 counts as none.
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
        	// The arrays may have grown past their first length in the saved match.
        	if (npartidas > puntuacionord.length) { puntuacionord = new int[npartidas]; puntuacionjug = new int[npartidas]; }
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
        	// Snapshot cards are separate objects, so their values are copied in.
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
        	// A saved hint is shown again if it was the player's turn.
        	tirada.caro = su.getInt(proot + "tirada", -1);
			if ((tirada.caro != -1) && !pausado) Icartasj[tirada.caro].setBackgroundColor(Color.BLUE);
			setenta = su.getBoolean(proot + "setenta", false);
			if (setenta) ((TextView) findViewById(R.id.TV_Sietes)).setText(getString(R.string.setenta));
			pungana = su.getInt(proot + "pungana", 21);
        	escmesa = su.getBoolean(proot + "escmesa", false);
        	descmesa = su.getBoolean(proot + "descmesa", false);
        	// Weights are reset before puntos zeroes the decided ones again.
        	initcarpun();
        	dcarord(cartaso, nco);
        	dcarjug(cartasj, ncj);
        	dcarmes(cartasm, ncmes, select);
        	dncartas();
        	puntos(mospun, online);
        	partida(mospar);
			// Both pile canvases are cleared and redrawn from 0, then marked as fully drawn.
			gnj = 0;
			gno = 0;
			marordCan.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			marjugCan.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			marjugIv.invalidate();
			marordIv.invalidate();
			dmonj(nj);
			dmono(no);
			gnj = nj;
			gno = no;
        	
        	// A just-dealt table may still owe its escoba award, which is re-run without the
        	// toast.
        	if (ncmes == 4 && ncartas == 10) detectamesa(false);
        	if (npartidas > 0) cargadialogs();
        	if (!pescmesa)
        	{
	            // 3 finishes an interrupted sweep; 13, a replay of it, just shows the dialogs
	            // again.
	            if (pfinanimacion == 3) finanimfin(online, false);
	            else
	            if (pfinanimacion == 13)
	            {
	            	pfinanimacion = 0;
	            	pausado = false;
	            	cargadialogs();
	            }
	      	    else 
                	if (pausado && !online && pfinanimacion != 2)
	            	{
                		// A paused offline game with cards left means the computer was to move: 1
                		// finishes its animation, otherwise its move is redone.
                		if ((ncartas < 40) || (ncj != 0) || (nco != 0)) 
                		{
                			if (pfinanimacion == 1) finanimacionord(false); else ordenador(vel * 2);
                		}
	            	} else
                	{
                    	// 2 finishes the player's animation; otherwise the player's turn is
                    	// marked.
                    	if (pfinanimacion == 2) finanimacionjug(false);
                    	else
                    		selactjug(hjug, -1);
                    	if (demostracion) JugDemo(vel * 2);
                    	else pfinanimacion = 0;
                	}
        	}
		} 
    }

	/**
	 * Switches to demo mode and starts the automatic play for the player side.
	 */
	public void demo() {
		demostracion = true;
		String string;
		string = name;
		JugDemo(vel);
		name = string;
	}	
	
	/**
	 * Writes the full game state under keys prefixed by string, the same keys carga reads; commit
	 * writes synchronously.
	 */
	public void graba(String string) {
		SharedPreferences.Editor sharedPreferences;
		int n;
		int n2;
		sharedPreferences = getSharedPreferences("Escoba", MODE_PRIVATE).edit();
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
	
	/**
	 * Shows a hint on the player's turn: runs pensar on the player's hand, selects and marks the
	 * table cards to take or falls back to nocoger, and marks the card to play. The choice stays
	 * in tirada.caro for JugClick and JugDemo.
	 */
	public void recomienda() {
		if (!pausado) {
			int i;
			if (ncj != 0) {
				pensar(cartasj, ncj);
				for (i = 0; i < ncmes; ++i)
					select[i] = false;
				if (tirada.caro != -1)
					for (i = 0; i < ncmes; ++i) {
						boolean z = true;
						for (int i2 = 0; i2 < 8; ++i2)
							if (cartasm[i].valor == tirada.carm[i2].valor && cartasm[i].palo == tirada.carm[i2].palo && z) {
								z = false;
								select[i] = true;
							}
						if (select[i])
							Icartasm[i].setBackgroundColor(Color.BLUE);
						else
							setBackgroundEmpty(Icartasm[i]);
					}
				else
					tirada.caro = nocoger(cartasj, ncj);
				Icartasj[tirada.caro].setBackgroundColor(Color.BLUE);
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
	
	/**
	 * Offline exits clear the autosave marker so the next start is a new game; salir keeps onPause
	 * from saving again.
	 */
	protected void fsalir() {
		if (!online) {
			SharedPreferences.Editor sharedPreferences = getSharedPreferences("Escoba", MODE_PRIVATE).edit();
			sharedPreferences.putInt("Rootncartas", 0);
			sharedPreferences.commit();
		}
		salir = true;
		finish();
	}

	/**
	 * Offline, on the player's turn, asks whether to save before leaving; during the computer's
	 * turn only a toast is shown.
	 */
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
			Toast.makeText(getApplicationContext(), getString(R.string.esperaturno), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Plays a raw sound only with sound on and the ringer in normal mode; each sound gets a new
	 * player.
	 */
	protected void psonido(int i) {
		if (sonido && ((AudioManager) getSystemService(AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			mp = MediaPlayer.create(getApplicationContext(), i);
			if (mp != null) {
				mp.setOnPreparedListener(this);
			}
			if (mp != null) {
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mediaPlayer) {
						// Each sound gets its own player, freed once it finishes or fails.
						mediaPlayer.reset();
						mediaPlayer.release();
					}
				});
				mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
						mediaPlayer.reset();
						mediaPlayer.release();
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
		// Shows the previous play from the snapshots and, after a pause, replays its animation
		// with verant set so the game state does not change; diag shows the end dialogs again
		// afterwards.
		int i;
		pulsap();
		boolean marcadas[] = new boolean[20];
		// marcadas marks the snapshot table cards no longer on the table, that is, the ones taken;
		// with unc 0 nothing is marked.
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
				// Redraws the pile as it was before the play, leaving off the captured cards and
				// the played card. Example: 5 table cards before, 3 now and no = 12 gives 12 - 2 -
				// 1 = 9; for a throw ncmes is uncmes + 1 and the count stays at no.
				dmono(no - (uncmes - ncmes) - 1);
				gno = no - (uncmes - ncmes) - 1;
				// The played card is the first slot where the snapshot differs from the current
				// hand, since the rest shifted left; if none differs it was the last. Example:
				// snapshot 2, 5, 9 and hand 2, 9 gives slot 1.
				if (unc == 1) {
					icarta = 0;
				} else {
					icarta = -1;
					for (i = 0; i < unc; i++) {
						if (icarta == -1 && (cartaso[i] == null || ucartas[i].valor != cartaso[i].valor
								|| ucartas[i].palo != cartaso[i].palo)) {
							icarta = i;
						}
					}
				}
				if (icarta == -1) {
					icarta = unc - 1;
				}
				Icartaso[icarta].setImageBitmap(numeros(ucartas[icarta]));
				// Only a capture marks the played card.
				if (ncmes != uncmes + 1) {
					Icartaso[icarta].setBackgroundColor(Color.BLUE);
				}
			} else {
				dcarjug(ucartas, unc);
				marjugCan.drawColor(0, PorterDuff.Mode.CLEAR);
				gnj = 0;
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
				Icartasj[icarta].setBackgroundColor(Color.BLUE);
			}
		}
		pausado2 = true;
		final boolean fdiag = diag;
		final int fcaro = icarta;
		// The pause is at least vel, otherwise 2·vel capped at 2500 ms: vel 1000 waits 2000, vel
		// 1500 waits 2500 and vel 3000 waits 3000.
		HandlerOrd.postDelayed(new Runnable() {
			@Override
			public void run() {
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
								if (marcadas[j] && ucartasm[j].valor==7 && ucartasm[j].palo==1)
									sieteOros=true;
							// The escoba sound is used only in escoba mode.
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
						// unc - 1 is the hand size after the play.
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

	/**
	 * Shows again the dialog the game state calls for: the match result if a side has reached the
	 * target without a tie, else the hand result once deck and hands are empty; if a dialog is
	 * already up, only the scoreboard is expanded.
	 */
	private void cargadialogs() {
		if (!(alertDialog != null && alertDialog.isShowing())) {
			if (puntuacionord[npartidas - 1] >= pungana || puntuacionjug[npartidas - 1] >= pungana) {
				if (puntuacionord[npartidas - 1] != puntuacionjug[npartidas - 1]) {
					// pri false keeps this match from being counted again.
					ganpar(false, -1, -1);
					if (!online && !demostracion) {
						mostrarmarc();
					}
					return;
				}
			}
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

	/**
	 * Handles both the options menu and the context menu.
	 */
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
				Toast.makeText(getApplicationContext(), getString(R.string.esperaturno), Toast.LENGTH_SHORT).show();
			}
		} else if (itemId == R.id.recomienda) {
			if (pausado) {
				psonido(R.raw.error);
				Toast.makeText(getApplicationContext(), getString(R.string.noturno), Toast.LENGTH_SHORT).show();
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
		onOptionsItemSelected(menuItem);
		return super.onContextItemSelected(menuItem);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// After the options screen, offline, the screen restarts with a new game and the same size
		// extras.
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
				Toast.makeText(getApplicationContext(), getString(R.string.nodemo), Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void confjugador(SharedPreferences sharedPreferences) {
	}

	public void onCancelar() {
	}

	/**
	 * Drops dialogs and pending runnables, so the autosave records pausado and pfinanimacion for
	 * carga to resume the interrupted stage.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (alertDialog != null && !online && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		// Any computer move or replay still waiting is cancelled here.
		HandlerOrd.removeCallbacksAndMessages(null);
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
		// salir is set when leaving on purpose, so only interruptions autosave.
		if (!salir && !online) {
			graba("Root");
			cargar = true;
		}
	}

	/**
	 * Leftover animations are cleared before carga redraws from the autosave.
	 */
	@Override
	public void onResume() {
		int i;
		super.onResume();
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

	/**
	 * Opening the menu first ends a replay; during the computer's turn offline only a toast is
	 * shown.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu omenu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		if (!ocultavult()) {
			if (pausado && !online) {
				Toast.makeText(getApplicationContext(), getString(R.string.esperaturno), Toast.LENGTH_SHORT).show();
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

	/**
	 * The hardware menu key opens the same context menu.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.LayoutP);
			if (layout.getVisibility() == View.VISIBLE) {
				openContextMenu(layout);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
