package com.game.escoba;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class Activity1 extends recordutils implements MediaPlayer.OnPreparedListener {
	
	// ==================== SECTION: Nested game types ====================
	public class tcarta{
		int valor; int palo;
		public tcarta(int valor, int palo) {super(); this.valor = valor; this.palo = palo;}
		public String getbitmapname() { String aux; int val;
			switch (palo){case 1: aux = "oro"; break;
			case 2: aux = "cop"; break;case 3: aux = "esp"; break;default: aux = "bas"; break;}		
			// Valor 1 to 10 maps to image numbers 1-7 and 10-12, so valor 8 becomes 10; e.g. valor
			// 8, palo 3 gives "esp10", or "esp10hd" with HD cards.
			if (valor > 7) val = valor + 2; else val = valor;
			if (cartashd) return aux + Integer.toString(val) + "hd"; else return aux + Integer.toString(val);
	}}
	
	// Card combination (carcom)
	public class tcarcom{
		private int caro;
        private int sum;
		private tcarta[] carm = new tcarta[8];  
		public tcarcom(int caro,int sum,tcarta[] carm) {	super();
			this.caro=caro; this.sum=sum; this.carm=carm;}
	};	tcarcom[] carcom = new tcarcom[200];
    
	public class tcombinaciones{int caro;int n1;int n2;int n3;int n4;int n5;int n6;int n7;int n8;
		public tcombinaciones(int caro, int n1, int n2, int n3, int n4, int n5, int n6, int n7, int n8)
		{	this.caro=caro; this.n1=n1; this.n2=n2; this.n3=n3;	this.n4=n4; this.n5=n5;
		    this.n6=n6; this.n7=n7; this.n8=n8;}
	} tcombinaciones[] combinaciones = new tcombinaciones[200]; boolean numgrandes=true;
	
	// Cards played
	public class ttirada{int caro;tcarta[] carm = new tcarta[8];boolean estar;
		public ttirada(int caro,tcarta[] carm,boolean estar){super();this.caro = caro;this.carm=carm;this.estar=estar;}
	} ttirada tirada = new ttirada(0,new tcarta[8],false);
	
	static final int maxpart = 20;
	// ==================== SECTION: Instance fields ====================
	// Cached card bitmaps
	Bitmap[][] bcarta = new Bitmap[10][4];
	// Picture controls
	ImageView marordIv; Bitmap marordBmp; Canvas marordCan;
	ImageView marjugIv; Bitmap marjugBmp; Canvas marjugCan;
	ImageView tmpIv; Bitmap tmpBmp; Canvas tmpCan;
	Bitmap rback, rmback;
	Handler HandlerOrd;
	// Size of cards
	int altoc, anchoc;
	// Original size of the card images in use
	double oalto, oancho;
	tcarta[] carta = new tcarta[40];
	tcarta[] jugcar = new tcarta[40];
	tcarta[] ordcar = new tcarta[40];
	// Player, computer and table cards
	tcarta[] cartasj = new tcarta[3];
	tcarta[] cartaso = new tcarta[3];
	tcarta[] cartasm = new tcarta[20];
	tcarta[] ucartas = new tcarta[3];
	tcarta[] ucartasm = new tcarta[20];
	tcarta[] carta2 = new tcarta[20];
	// Card image views
	ImageView[] Icartasm = new ImageView[20];
    ImageView[] Icartaso = new ImageView[3];
    ImageView[] Icartasj = new ImageView[3];
	// Selected cards
	boolean[] select = new boolean[20];
	boolean[] cestar = new boolean[20]; 
	boolean[] cestar2 = new boolean[20];
	// Number of cards on the table, in each hand and dealt
	int ncmes, ncj, nco, ncartas;
	int no, gnj, gno;
	int uncmes;
	boolean uordult;
	int ncar;
	// Point values
	int voro, vsot, vesc, v7;
	int v7velo;
	int vcarta;
	// Escobas of player and computer
	int[] jugesc = new int[20];
    int[] ordesc = new int[20];
    int nej, neo, nj;
    int nec;
    int unc;
    int sumjug,sumord,fsumjug,fsumord;
    // Points per game
    int[] puntuacionord = new int[20]; 
    int[] puntuacionjug = new int[20]; 
    int cpad=15,ncom; 
	int sepm;
	// Game speed
	int vel=1500;
	int color;
	String name=""; String msgonline="";
	String msg;
	// Boolean flags
	boolean oland,salir;
	int mosncartas=1;
	// Type of animation
	int animacion=2;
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
	boolean gtjug[] = new boolean[2];
	String[] nombres = new String[2];		
	String Empate, GanaOp;
	boolean ordult; boolean cont=false;
	boolean pausado=false;
	int pfinanimacion=0;
	boolean pausado2=false;
	boolean mospun=false;
	boolean ordpri;
	boolean mospar=true; 
	boolean marind=true;
	boolean cargar=true;
	 boolean demostracion=false; 
	 int hjug=0, ojug=1;
	 boolean finmano; 
	 // Dialogs variables
	 int IntTcarta=0;
	 int TSize=0; int TSize3=0; 
	 double TEsc;
	 int modoint;
	 int npartidas;
	// Escoba made with the dealt table cards is pending
	 boolean pescmesa=false;
	 int[] psetenta = {0,16,12,13,14,15,18,21,10,10,10};
	 AlertDialog alertDialog=null;
	 Menu omenu=null;
	 
	// ==================== Card bitmap drawing ====================
	 // Get a card bitmap, creating it the first time
	 public Bitmap numeros(tcarta carta){		
		 // Each card is built once, at the anchoc and altoc in effect on first use. Valor must be
		 // 1..10 and palo 1..4, or the index goes out of bounds.
		 if (bcarta[carta.valor-1][carta.palo-1] == null) bcarta[carta.valor-1][carta.palo-1] = cnumeros(carta);
		 return bcarta[carta.valor-1][carta.palo-1];}
	 
    // Generate a card bitmap
	public Bitmap cnumeros (tcarta carta){  
	    Bitmap prvbitmap = BitmapFactory.decodeResource(getResources(), 
	      getResources().getIdentifier(carta.getbitmapname(), "drawable", getPackageName()));
	    Paint prvPaint=new Paint(); prvPaint.setFlags(Paint.FILTER_BITMAP_FLAG);
	    // The factors map the source image onto anchoc x altoc; e.g. oancho 229 and anchoc 100
	    // give 100/229, about 0.437.
	    Matrix matrix = new Matrix(); matrix.postScale(
	    (float) (((double)anchoc/oancho)), (float) (((double)altoc/oalto)));	     
        Bitmap bitmap = Bitmap.createBitmap(anchoc,altoc,prvbitmap.getConfig());
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(prvbitmap,matrix,prvPaint);
        if (cartashd && numgrandes) {
      	  int cx = 14; int cy = 10; int tx; int val;
      	  if (carta.valor >= 8) val = carta.valor+2; else val = carta.valor;
      	  // Single digits (val 1 to 7) use a backing offset 5 and text offset 10. Two digits (10
      	  // to 12) use 14 and 7. All offsets are in source-image pixels and are scaled by the
      	  // matrix factors.
      	  int tam = 37; if (val < 10) {cx = 5; tx = 10;} else tx = 7;   
      	  Bitmap prvnumero; Bitmap prvnumero2; Bitmap prvsuperior;
            if (val < 10) prvnumero = BitmapFactory.decodeResource(getResources(), R.drawable.b);
            else {if (val == 11)  prvnumero = BitmapFactory.decodeResource(getResources(), R.drawable.b2);
            else {   prvnumero = BitmapFactory.decodeResource(getResources(), R.drawable.b3);}}
            // The upright number of a 3 has its own image
            if (val == 3) {if (carta.palo==4) prvsuperior = BitmapFactory.decodeResource(getResources(), R.drawable.b3b);           
            else prvsuperior = BitmapFactory.decodeResource(getResources(), R.drawable.b3o);}
            else prvsuperior = prvnumero;
            // This must run before the next line, which overwrites prvnumero. The bottom corner
            // drawn after the rotation uses the plain backing, while the top one may use the 3
            // variant.
            prvnumero2 = Bitmap.createBitmap(prvnumero,0,0,prvnumero.getWidth(),prvnumero.getHeight(),matrix,true);
            prvnumero = Bitmap.createBitmap(prvsuperior,0,0,prvsuperior.getWidth(),prvsuperior.getHeight(),matrix,true);
    	  Paint textPaint = new Paint(); textPaint.setStyle(Paint.Style.FILL);
    	  textPaint.setColor(Color.BLACK);
    	  textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
    	  textPaint.setFlags(Paint.FILTER_BITMAP_FLAG); textPaint.setAntiAlias(true);
    	  textPaint.setTextSize(tam*((float) (((double)altoc/oalto))));
    	  canvas.drawBitmap(prvnumero,cx*((float) (((double)anchoc/oancho))),cy*((float) (((double)altoc/oalto))),null);
    	  canvas.drawText(""+val,tx*((float) (((double)anchoc/oancho))),
    			  40*((float) (((double)altoc/oalto))),textPaint);
    	  // Rotating 180 degrees about the centre makes the same coordinates land in the opposite
    	  // corner, upside down.
    	  canvas.rotate(180,(int) anchoc/2, (int) altoc/2);
    	  canvas.drawBitmap(prvnumero2,cx*((float) (((double)anchoc/oancho))),cy*((float) (((double)altoc/oalto))),null);
    	  canvas.drawText(""+val,tx*((float) (((double)anchoc/oancho))),
    			  40*((float) (((double)altoc/oalto))),textPaint);
    	    }        
        return bitmap;
    }	 
	 
	 // ==================== Deck setup ====================
	 public void initcarpun(){vcarta=10; vsot=70; voro=25; v7velo=200; v7=80; vesc=300;
	 for (int i = 0; i < 200; i++){
		 combinaciones[i] = new tcombinaciones(0,0,0,0,0,0,0,0,0);
		 // Every combination slot gets 8 non-null cards, so later code can write valor and palo
		 // without allocating.
		 carcom[i] = new tcarcom(0,0,new tcarta[8]);
		 for (int j = 0; j < 8; j++){
			 carcom[i].carm[j] = new tcarta(0,0); }}
	 for (int j = 0; j < 8; j++){
		 tirada.carm[j] = new tcarta(0,0);}}	
	 
    public void barajar() {
    	int nsiete;
    	do{for (int i = 0; i < 40; i++) {carta[i].valor = 0; carta[i].palo = 0;}
	    for (int i = 1; i <= 10; i++) {for (int j = 1; j <= 4; j++) {	
	    	  // Picks a position among the empty slots still left. For card (i,j), (i-1)*4+(j-1)
	    	  // slots are filled, so 41-(i-1)*4-j are empty and rando2 falls in 1..that count;
	    	  // e.g. the first card gets 1..40 and the last gets exactly 1. Every carta[k] must
	    	  // already exist.
	    	  double rando = Math.random()*(41-(i-1)*4-j)+1; 
	    	  int rando2 = (int) rando; int cont = 0;
	    	  for (int k = 0; k < 40; k++) {
	    		  if (carta[k].valor == 0) {cont++; if (cont == rando2) {carta[k].valor = i; carta[k].palo = j;}}}}}
	    ncmes = 4; ncj = 3; nco = 3;
		for (int i = 0; i < ncj; i++) {cartasj[i] = carta[i];}
		for (int i = 0; i < nco; i++) {cartaso[i] = carta[i+3];}
		nsiete = 0;
		for (int i = 0; i < ncmes; i++) {cartasm[i] = carta[i+6]; if (cartasm[i].valor == 10) nsiete++;}
		ncartas = ncmes + ncj + nco;
		dncartas();
    	} while(scopa && nsiete >= 3); detectamesa(true);
	}  
	
    // Checks whether the dealt table cards make an escoba and, if so, gives them away after a pause
    public void detectamesa(boolean check) {if (!scopa && !online) {int nat = 0;
        boolean hscopa = false;
	    for (int i = 0; i < ncmes; i++) {nat = nat + cartasm[i].valor;
      	  for (int j = i+1; j < ncmes; j++) {if (cartasm[i].valor + cartasm[j].valor == 15) hscopa = true;}}
	    // A total of 15 is one escoba. A total of 30 counts only if some pair sums to 15, and then
	    // scores two.
	    if ((nat == 15 && escmesa) || (nat == 30 && descmesa && hscopa)) {
	    	boolean demesa = (nat == 30); pescmesa=true; String Op;
	    	// When ordpri is set, the dealt escoba goes to the player, otherwise to the computer.
	    	if (ordpri) Op = getString(R.string.jug); else Op = getString(R.string.ord);
	    	if (check) {if (!demesa) Toast.makeText(getApplicationContext(), getString(R.string.pescmesa) +
	    			" " + Op, Toast.LENGTH_SHORT).show(); else 
	    		Toast.makeText(getApplicationContext(), getString(R.string.pdescmesa) +
	    				" " + Op, Toast.LENGTH_SHORT).show();}
	    	for (int i = 0; i < ncmes; i++) {Icartasm[i].setBackgroundColor(Color.BLUE);}
	    	// With the default vel of 1500, the award waits 2250 ms. Clearing pausado or pescmesa
	    	// in the meantime, or going online, cancels it.
	    	pausado = true; HandlerOrd.postDelayed(new Runnable() { public void run() {
					if (pausado && !online && pescmesa) {
						if (ordpri) {for (int i = 0; i < ncmes; i++) {jugcar[i] = cartasm[i];}
			    		nj += ncmes;
			    		// Marker 0 records the escoba, and a second marker 2 records the double
			    		// one.
			    		jugesc[nej] = 0; nej++; if (demesa) {jugesc[nej] = 2; nej++;}
			    		// In this branch pausado stays set and the computer plays next.
			    		dmonj(nj); gnj = nj; ncmes = 0;
			    		if (pausado && !online) ordenador((int) (1.5*vel));				
						} else {
					    	for (int i = 0; i < ncmes; i++) {ordcar[i] = cartasm[i];}
					    	no += ncmes;
					    	ordesc[neo] = 0; neo++; if (demesa) {ordesc[neo] = 2; neo++;}
					    	dmono(no); gno = no; pausado = false; ncmes = 0;
					    	if (demostracion) JugDemo((int) (1.5*vel)); selactjug(hjug,-1);}
						pescmesa = false;
						// ncmes is already 0 here, so the redraw shows an empty table.
						dcarmes(cartasm,ncmes,select); puntos(mospun,online);
					}}}, (int) (1.5*vel));
			}}}
    
	/**
	 * mosncartas 0 always shows the count. Mode 1 shows it only on the last deal, when 6 or fewer
	 * cards remain.
	 */
	public void dncartas(){	if ((mosncartas == 0) || (mosncartas == 1 && 40-ncartas <= 6)) {				
    	// Once all 40 are dealt, the label shows the last-deal text, cut to its first character
    	// when online in portrait.
    	if (ncartas == 40) {if (!online || oland) ((TextView)findViewById(R.id.TV_NCartas)).setText(getString(R.string.ult)); 
		else ((TextView)findViewById(R.id.TV_NCartas)).setText(getString(R.string.ult).substring(0,1));}
    	else ((TextView)findViewById(R.id.TV_NCartas)).setText(Integer.toString(40-ncartas));	
    	findViewById(R.id.TV_NCartas).setVisibility(View.VISIBLE);
    } else {findViewById(R.id.TV_NCartas).setVisibility(View.GONE);}}
	 
	/**
	 * This requires the launching intent to carry extras.
	 */
	public int getStatusBarHeight() {return this.getIntent().getExtras().getInt("StatusBar",0);}

	@SuppressLint("NewApi")
	public int Height() { int ssize=0; if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
	 		&& oland) {Point size = new Point(); getWindowManager().getDefaultDisplay().getSize(size); 
	 ssize = size.y;}
	 	if (ssize == 0) {DisplayMetrics metrics = new DisplayMetrics();
	 		Bundle extras = this.getIntent().getExtras(); 
	 		int h = extras.getInt("Height", metrics.heightPixels);
	 		int w = extras.getInt("Width", metrics.widthPixels);
	 		// Get the dimensions of the display in pixels
	 		getWindowManager().getDefaultDisplay().getMetrics(metrics);		
	 		// This picks whichever stored dimension matches the current orientation. Height takes
	 		// the larger one in portrait, and Width mirrors the rule.
	 		if (metrics.heightPixels > metrics.widthPixels) {ssize = (int) Math.max(h,w);} else {ssize = (int) Math.min(h,w);}	 		
	 		// When the chosen size differs from the stored height, the excess of the current width
	 		// over it is subtracted. Width adds the same amount.
	 		if ((ssize != h) && ((metrics.widthPixels - h) > 0)) ssize = ssize - (metrics.widthPixels - h);
	 	}
	 	return ssize;
	 }
	 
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
}
