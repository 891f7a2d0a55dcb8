package com.game.escoba;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

public class Activity1 extends recordutils implements MediaPlayer.OnPreparedListener {

	boolean pausado;
	protected void selactjug(int jug, int anterior) {
		if (online) return;
		
		// The card count is chosen by whether the previous player is the human, even when anterior
		// is -1 and it goes unused.
		int cartasAnterior = (anterior == hjug) ? ncj : nco;
		if (anterior != -1) {
			// The grey mark stays only while the previous player still holds cards and gtjug is
			// set.
			if (cartasAnterior != 0 && gtjug[anterior])
				((GradientDrawable)Tjug[anterior].getBackground()).setColor(-6710887);
			else
				setTextEmpty(Tjug[anterior]);
		}
		int bordeactivo;
		if (cmarcador==0)
			bordeactivo = Color.rgb(0,0,0);
		else
			bordeactivo = Color.rgb(255,255,255);
		if (jug == hjug) {
			// The human is marked yellow only with gtjug set and cmarcador 1.
			if (jug == hjug && gtjug[hjug] && cmarcador==1) 
				((GradientDrawable)Tjug[jug].getBackground()).setColor(-256);
			else
				((GradientDrawable)Tjug[jug].getBackground()).setColor(bordeactivo);
		} else {
			((GradientDrawable)Tjug[jug].getBackground()).setColor(bordeactivo);
		}
	}

	boolean demostracion;
	private void JugDemo(int delay) {
		recomienda();
		HandlerOrd.postDelayed(new Runnable() {
			@Override public void run() {
				// The flag is read when the delay ends, so ending the demo before then drops the
				// pending click.
				if (demostracion) JugClick(tirada.caro);
			}
		}, delay);
	}

	public Bitmap overlay(int cardWidth, int cardHeight, Bitmap card, Bitmap back) {
		// Both bitmaps are stretched to exactly cardWidth x cardHeight, so they line up whatever
		// their source sizes. For example, a 200x300 card drawn at 100x150 gets sx 0.5 and sy 0.5.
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
		// The back is drawn after the card, so the card shows only where the back is transparent.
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

Handler HandlerOrd;
int altoc;
int anchoc;
int gno;
Canvas marordCan;
ImageView marordIv;
int ncj;
int nco;
int neo;
int npartidas;
double oalto;
double oancho;
boolean oland;
boolean ordpri;
Bitmap rmback;
int sepm;
ttirada tirada = new ttirada(0, new tcarta[8], false);
tcarta[] ordcar;
int[] ordesc;
int vel;
int cmarcador;
TextView[] Tjug;
boolean[] gtjug;
int hjug;
int ojug;
boolean pescmesa;



public void dmono(int nmono) { 
	int apilado=0;
	double alto=marordIv.getLayoutParams().height;
	// spacing between stacked cards; none when the view is tall enough
	double mcart=oancho/5.0*alto/oalto;
	if (alto > (double)altoc*.7) mcart=0;
	double mover;
	// The step is round(sepm*h/oalto). For example, sepm 4, h 300 and oalto 600 give 2, and a
	// short view doubles it to 4.
	if (alto > (double)altoc*.7) 
		mover=Math.round((double)(sepm*marordIv.getLayoutParams().height)/oalto);
	else
		mover=Math.round((double)(sepm*2*marordIv.getLayoutParams().height)/oalto);
	// Clamped to at least 1 pixel so that stacked cards never fully overlap.
	if (mover < 1) mover=1;
	double mcartL=Math.round((double)(sepm*anchoc)/oancho);
	if (mcartL < 1) mcartL=1;
	for (int i=0; i<nmono; i++) 
	{
		boolean noapilado=true;
		for (int p=0; p<neo; p++) 
			if (i==ordesc[p]) {
				// Cards below gno are not drawn but still count in apilado.
				if (i >= gno) {
					Matrix matrix = new Matrix();
					Bitmap fullcard = numeros(ordcar[i]);
					if (oland) {
						matrix.postScale((float)marordIv.getLayoutParams().width/fullcard.getWidth()*anchoc/altoc, (float)marordIv.getLayoutParams().width/fullcard.getHeight());
						marordCan.drawBitmap(Bitmap.createBitmap(fullcard, 0, 0, fullcard.getWidth(), fullcard.getHeight(), matrix, true), (float)((altoc - anchoc)/2), Math.round((double)(marordCan.getHeight() - altoc) - (double)i*mcartL), null);
					}
					else {
						matrix.preScale((float)marordIv.getLayoutParams().height/fullcard.getWidth()*anchoc/altoc, (float)marordIv.getLayoutParams().height/fullcard.getHeight());
						// In portrait the card is rotated to lie sideways in the strip.
						matrix.postRotate(90);
						marordCan.drawBitmap(Bitmap.createBitmap(fullcard, 0, 0, fullcard.getWidth(), fullcard.getHeight(), matrix, true), (int)((double)apilado*mcart + (double)i*mover), (int)((oalto - oancho)*0.5*alto/oalto), null);						
					}
				}
				apilado++;
				noapilado=false;
			}
		// card not yet played: draw its back
		if (noapilado) 
			if (i >= gno) { 
				if (oland) 
					marordCan.drawBitmap(rmback, (float)0, Math.round((double)marordCan.getHeight()-(oalto*5.0/11.0 + oancho)*(double)anchoc/oancho-(double)i*mcartL), null);
				else 
					marordCan.drawBitmap(rmback, (int)(oalto*5.0/11.0*alto/oalto + (double)apilado*mcart + (double)i*mover), (float)0, null);
			}
	};
	// Drawing on the canvas alone does not refresh the view.
	marordIv.invalidate();
}

public void nuevo(boolean check) {
	initcarpun();
	npartidas=0;
	if (Math.random()<0.5) ordpri=true; else ordpri=false;
	nuevo3(!check, true);
	if (!check && !pescmesa) 
	{
		if (ordpri) { 
			pausado=true;
			selactjug(ojug, -1);
			// The flags are checked again at run time, so pausing or going online within vel/2 ms
			// cancels the computer's move.
			HandlerOrd.postDelayed(new Runnable() { @Override public void run() {
				if (pausado && !online) ordenador(vel*2);
		} }, vel/2);
		} 
		else {
			selactjug(hjug, -1);
		}
	}
}

}
