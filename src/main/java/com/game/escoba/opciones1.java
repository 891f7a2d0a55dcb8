/*
 * Settings screen for the card game: onCreate loads every option from the private preferences file
 * "Escoba", mirrors it into radio groups, checkboxes and text fields, and wires the listeners.
 * onPause reads the widgets back and writes them to the same file. The card preview drawn by
 * dibcarta depends on the resolution radio group plus three values (ctapete, cdorso, nofiligrana)
 * that this screen never edits or saves. They are reread from preferences when the colores1
 * activity, started with request code 900, returns. The consent form's outcome is kept in cStatus
 * and saved only if the form was closed.
 */
package com.game.escoba;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;

public class opciones1 extends Activity {

	/**
	 * Bounds the player-name loops in onCreate and onPause; index i maps to the EditText whose id
	 * name is "eT_n" followed by i+1.
	 */
	static final int maxjugs = 2; //el máximo de jugadores
	/**
	 * Milliseconds, shown beside the ms label; the picker limits it to 0..10000, and the default
	 * is 1500.
	 */
	int vel; //velocidad entre tiradas unica para el modo 1 jugador
	/**
	 * Stored from the radio group as radio22 -> 0, radio21 -> 1, radio20 -> 2.
	 */
	int modoint; //modo interactivo en 1 jugador 0 2 1 auto
	int animacion; //animacion en 1 jugador, 2 siempre si no entorpece
	/**
	 * Tcarta is "Auto", "Original" or a percentage as decimal text such as "75"; Rcarta is "Auto",
	 * "HD" or "LD".
	 */
	String Tcarta, Rcarta;
	/**
	 * Preview card height in pixels, set in onCreate; anchoc is derived from it in dibcarta using
	 * the artwork aspect ratio.
	 */
	int altoc;
	int anchoc;
	boolean sonido;
	int mosncartas;
	boolean mospar;
	boolean mospun;
	boolean marind;
	boolean numgrandes;
	int ctapete, cdorso;
	boolean nofiligrana;
	/**
	 * Source artwork size chosen by dibcarta; only the ratio oancho/oalto matters for anchoc.
	 */
	double oalto;
	double oancho;
	/**
	 * Low-resolution artwork is 80x110 and HD artwork 229x351, so their aspect ratios differ
	 * slightly.
	 */
	final double oaltold = 110.0; //para el sistema de dibujo
	final double oanchold = 80.0; //para el sistema de dibujo
	final double oaltohd = 351;
	final double oanchohd = 229;
	/**
	 * Set when the preview is tapped and cleared in onActivityResult, so repeated taps start only
	 * one colores1 activity.
	 */
	boolean pausado = false;
	String nombres[] = new String[maxjugs]; 
	ConsentForm form;
	/**
	 * -1 means the consent form was not closed this session; otherwise 0 unknown, 1
	 * non-personalized, 2 personalized.
	 */
	int cStatus = -1;

	/**
	 * Uses the right edge of the visible display frame, which equals its width only when the frame
	 * starts at x = 0; Height likewise uses the bottom edge.
	 */
	int Width() {
		Rect rectgle= new Rect();
		Window window= getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
		return rectgle.right;
	}
	int Height() {
		Rect rectgle= new Rect();
		Window window= getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
		return rectgle.bottom;
	}

	/**
	 * Superpone 2 mapas de bits
	 * @param bmp1
	 * @param bmp2
	 * @return mapa de bits superpuesto
	 */
	public Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
		// Both layers are scaled independently to anchoc x altoc, so inputs of any size fill the
		// frame; anchoc must already be set by dibcarta. bmp2 is drawn second, so bmp1 shows only
		// where bmp2 is transparent. Example: with anchoc 156, altoc 240 and a 229x351 bmp1, the
		// scale is about 0.681 by 0.684.
		Bitmap bmOverlay = Bitmap.createBitmap(anchoc, altoc, bmp1.getConfig());
		Paint paint = new Paint();
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);
		Matrix matrix1 = new Matrix();
		matrix1.postScale((float)(1.0*anchoc/bmp1.getWidth()), (float)(1.0*altoc/bmp1.getHeight()));
		Matrix matrix2 = new Matrix();
		matrix2.postScale((float)(1.0*anchoc/bmp2.getWidth()), (float)(1.0*altoc/bmp2.getHeight()));
		Canvas canvas = new Canvas(bmOverlay);
		canvas.drawBitmap(bmp1, matrix1,paint);
		canvas.drawBitmap(bmp2, matrix2, paint);
		return bmOverlay;
	}

	/**
	 * Order matters: widgets are restored before persvis, persvis2 and persvis3 read them, and
	 * altoc is set before dibcarta uses it.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opciones); 

		// The GDPR text is enabled when the request answers, whether it succeeds or fails. Its
		// colour is white before Lollipop and black from Lollipop on.
		ConsentInformation.getInstance(getApplicationContext()).requestConsentInfoUpdate(new String[]{"pub-0000000000000000"}, new ConsentInfoUpdateListener() {
			@Override
			public void onConsentInfoUpdated(ConsentStatus consentStatus) {
				findViewById(R.id.textGDPR).setEnabled(true);
				{if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) ((TextView) findViewById(R.id.textGDPR)).setTextColor(Color.WHITE); else ((TextView) findViewById(R.id.textGDPR)).setTextColor(Color.BLACK); }
			}

			@Override
			public void onFailedToUpdateConsentInfo(String errorDescription) {
				findViewById(R.id.textGDPR).setEnabled(true);
				{if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) ((TextView) findViewById(R.id.textGDPR)).setTextColor(Color.WHITE); else ((TextView) findViewById(R.id.textGDPR)).setTextColor(Color.BLACK); }
			}
		});

        int dispw = (Width() < Height() ? Width() / 34 : Height() / 34);

		// The same file that onPause writes.
		SharedPreferences settings = getSharedPreferences("Escoba", MODE_PRIVATE); 
		
		// The keys match those written in onPause, so any change to a key name must be made in
		// both places.
		vel = settings.getInt("vel", 1500);
		((TextView)(findViewById(R.id.textVel))).setText(vel+" "+getString(R.string.ms));
		// Any stored value other than "Auto" or "Original" is taken as a custom percentage and
		// selects radio2.
		Tcarta = settings.getString("TCarta", "Auto");
		if (Tcarta.equals("Auto")) ((RadioGroup)findViewById(R.id.radioGroup1)).check(R.id.radio0);
		else 
			if (Tcarta.equals("Original")) ((RadioGroup)findViewById(R.id.radioGroup1)).check(R.id.radio1);
			else ((RadioGroup)findViewById(R.id.radioGroup1)).check(R.id.radio2);
		// Any value other than "Auto" or "HD" selects radio32, the "LD" choice.
		Rcarta = settings.getString("CartasHD", "Auto");
		if (Rcarta.equals("Auto")) ((RadioGroup)findViewById(R.id.radioGroup3)).check(R.id.radio30);
		else 
			if (Rcarta.equals("HD")) ((RadioGroup)findViewById(R.id.radioGroup3)).check(R.id.radio31);
			else ((RadioGroup)findViewById(R.id.radioGroup3)).check(R.id.radio32);
		// 0 and 1 select their own buttons; any other value selects radio42.
		mosncartas = settings.getInt("mosncartas",1);
		if (mosncartas==0) ((RadioGroup)findViewById(R.id.radioGroup4)).check(R.id.radio40);
		else if (mosncartas==1) ((RadioGroup)findViewById(R.id.radioGroup4)).check(R.id.radio41);
		else ((RadioGroup)findViewById(R.id.radioGroup4)).check(R.id.radio42);
		mospar = settings.getBoolean("mospar", true);
		((CheckBox)findViewById(R.id.cB_Partida)).setChecked(mospar);
		mospun = settings.getBoolean("mospun", true);
		((CheckBox)findViewById(R.id.cB_Mano)).setChecked(mospun);
		marind = settings.getBoolean("marind", false);
		((CheckBox)findViewById(R.id.cB_Individual)).setChecked(marind);
		sonido = settings.getBoolean("sonido", true);
		((CheckBox)findViewById(R.id.cB_Sonido)).setChecked(sonido);
		for (int i = 0; i<maxjugs; i++) {
			nombres[i] = settings.getString("opcnombre"+i, "");
			((EditText)findViewById(getResources().getIdentifier("eT_n"+(i+1), "id", getPackageName())))
			.setText(nombres[i]);
		}
		// Values outside 0..2 check no button here, leaving the layout's initial selection;
		// animacion below behaves the same.
		modoint = settings.getInt("modoint",2);
		if (modoint==0) ((RadioGroup)findViewById(R.id.radioGroup2)).check(R.id.radio22);
		else if (modoint==1) ((RadioGroup)findViewById(R.id.radioGroup2)).check(R.id.radio21);
		else if (modoint==2) ((RadioGroup)findViewById(R.id.radioGroup2)).check(R.id.radio20);	
		animacion = settings.getInt("animacion",2);
		if (animacion==0) ((RadioGroup)findViewById(R.id.radioGroup5)).check(R.id.radio50);
		else if (animacion==1) ((RadioGroup)findViewById(R.id.radioGroup5)).check(R.id.radio51);
		else if (animacion==2) ((RadioGroup)findViewById(R.id.radioGroup5)).check(R.id.radio52);		
		// Not bound to any widget here; they only feed dibcarta and are refreshed in
		// onActivityResult.
		ctapete = settings.getInt("ctapete", 0);	
		cdorso = settings.getInt("cdorso", 0);
		nofiligrana = settings.getBoolean("nofiligrana", false);
		numgrandes = settings.getBoolean("numgrandes", true);
		((CheckBox)findViewById(R.id.cB_Numgrandes)).setChecked(numgrandes);

		// Brings the custom-size label, the large-numbers checkbox and the individual checkbox in
		// line with the restored state.
		persvis();		
		persvis2();
		persvis3();

		// Example: a 1080x1920 visible frame gives altoc 240 and a view height of 288. anch is
		// (int)(240/110*80) = 174, so the width is 174 + 120 = 294, with 24 px of padding on each
		// side.
		altoc = (int)(Math.max(Width(),Height())/8.0);
		findViewById(R.id.imagecarta).getLayoutParams().height = (int)(1.2*altoc);
		double anch = (int)(altoc/oaltold*oanchold);
		findViewById(R.id.imagecarta).getLayoutParams().width = (int)(anch+0.5*altoc);
		((ImageView)findViewById(R.id.imagecarta)).setPadding((int)(0.1*altoc),(int)(0.1*altoc),(int)(0.1*altoc),(int)(0.1*altoc));
		dibcarta();

		// The dialog is kept in alertDialog so onPause can dismiss it. OK stores the picker value,
		// the neutral button resets to 1500, and Cancel leaves vel unchanged.
		findViewById(R.id.textVel).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {				
				RelativeLayout rl = new RelativeLayout(opciones1.this);
				NumberPicker nP = new NumberPicker(opciones1.this);
				nP.setMaxValue(10000); 
				nP.setMinValue(0);
				nP.setValue(vel);
				nP.setWrapSelectorWheel(false);
				rl.setGravity(Gravity.CENTER);
				rl.addView(nP);
				AlertDialog.Builder builder = new AlertDialog.Builder(opciones1.this);
				builder.setTitle(getString(R.string.pickervel));
				builder.setView(rl).setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Clearing focus commits a number typed into the picker before getValue
						// reads it.
						nP.clearFocus();
						vel = nP.getValue();
						((TextView)findViewById(R.id.textVel)).setText(vel+" "+getString(R.string.ms));
					}}).setNeutralButton("1500", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							vel=1500;
							((TextView)findViewById(R.id.textVel)).setText(vel+" "+getString(R.string.ms));
						}})
						.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) { }});
				alertDialog = builder.create();
				alertDialog.show();
			}});

		// Request code 900 is the one onActivityResult checks to reload the card colours.
		findViewById(R.id.imagecarta).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (!pausado) {
					pausado = true;
					Intent intent = new Intent(opciones1.this, colores1.class);
					startActivityForResult(intent,900);
				}
			}});
		// Choosing Auto or Original only needs the custom label reset to its plain text.
		findViewById(R.id.radio0).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				persvis();
			}});
		findViewById(R.id.radio1).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				persvis();
			}});

		// Before Honeycomb, no picker appears; Tcarta keeps its old value and onPause reverts the
		// radio if that value is Auto or Original. Otherwise the picker runs 10..100 and starts at
		// the current percentage, or 100 when none is set.
		findViewById(R.id.radio2).setOnClickListener(new View.OnClickListener(){ 
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)	persvis();
				else {
					RelativeLayout rl = new RelativeLayout(opciones1.this);
					final NumberPicker nP = new NumberPicker(opciones1.this);
					nP.setMaxValue(100);//límite del tamaño carta
					nP.setMinValue(10);
					nP.setWrapSelectorWheel(false);
					if (Tcarta.equals("Auto") || Tcarta.equals("Original")) nP.setValue(100); 
					else nP.setValue(Integer.parseInt(Tcarta));
					rl.setGravity(Gravity.CENTER);
					rl.addView(nP);				
					AlertDialog.Builder builder = new AlertDialog.Builder(opciones1.this);

					builder.setTitle(getString(R.string.pickertam));
					builder.setView(rl).setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							nP.clearFocus();
							Tcarta = Integer.toString(nP.getValue());
							persvis();
						}}).setNeutralButton("100%", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Tcarta="100";
								persvis();
							}})
							.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
								// The click has already checked radio2, so Cancel and Back restore
								// the earlier button while Tcarta is still Auto or Original. If it
								// is already a percentage, radio2 stays with the old value.
								public void onClick(DialogInterface dialog, int id) { 
									if (Tcarta.equals("Auto")) ((RadioGroup)findViewById(R.id.radioGroup1)).check(R.id.radio0);
									if (Tcarta.equals("Original")) ((RadioGroup)findViewById(R.id.radioGroup1)).check(R.id.radio1);
									persvis(); }})
									.setOnCancelListener(new DialogInterface.OnCancelListener(){
										public void onCancel(DialogInterface dialog) { 
											if (Tcarta.equals("Auto")) ((RadioGroup)findViewById(R.id.radioGroup1)).check(R.id.radio0);
											if (Tcarta.equals("Original")) ((RadioGroup)findViewById(R.id.radioGroup1)).check(R.id.radio1);
											persvis(); }});

					alertDialog = builder.create(); alertDialog.show();
				}
			}});
		// Changing resolution switches the artwork set, so the preview is redrawn and the
		// large-numbers option rechecked; radio31 and radio32 do the same.
		findViewById(R.id.radio30).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dibcarta();
				persvis2();
			}});
		findViewById(R.id.radio31).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dibcarta();
				persvis2();
			}});
		findViewById(R.id.radio32).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dibcarta();
				persvis2();
			}});	 

		// The form loads asynchronously and is shown only once loaded, and not while the activity
		// is finishing. The privacy link comes from a string resource and the form page from the
		// app's assets.
		findViewById(R.id.textGDPR).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {

				URL privacyUrl = null;
				try {
					privacyUrl = new URL(getString(R.string.aypenlace));
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				form = new ConsentForm.Builder(opciones1.this, privacyUrl, "file:///android_asset/"+getString(R.string.cform))
						.withListener(new ConsentFormListener() {
							@Override
							public void onConsentFormLoaded() {
								if(!isFinishing()){
									form.show();
								}
							}

							@Override
							public void onConsentFormOpened() { }

							@Override
							public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
								// Maps the form result to the numeric cStatus code that onPause
								// writes under "cStatus".
								if (consentStatus== ConsentStatus.UNKNOWN) { cStatus = 0; }
								else if (consentStatus== ConsentStatus.PERSONALIZED) { cStatus = 2; }
								else if (consentStatus== ConsentStatus.NON_PERSONALIZED) { cStatus = 1; }
							}

							@Override
							public void onConsentFormError(String errorDescription) { }
						})
						.withPersonalizedAdsOption()
						.withNonPersonalizedAdsOption()
						.build();
				form.load();
			}});

		findViewById(R.id.cB_Partida).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				persvis3();
			}});
		findViewById(R.id.cB_Mano).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				persvis3();
			}});	 


	}
	/**
	 * The individual option stays enabled only while at least one of the two score checkboxes is
	 * ticked; disabling it does not clear its tick.
	 */
	protected void persvis3() {
		if (((CheckBox)findViewById(R.id.cB_Partida)).isChecked() || ((CheckBox)findViewById(R.id.cB_Mano)).isChecked())
			findViewById(R.id.cB_Individual).setEnabled(true);
		else findViewById(R.id.cB_Individual).setEnabled(false);
	}

	/**
	 * With radio2 checked the label shows the value, for example "...: 75 %"; otherwise it shows
	 * the plain text.
	 */
	protected void persvis() {
		if (((RadioGroup)findViewById(R.id.radioGroup1)).getCheckedRadioButtonId()==R.id.radio2)
			((TextView)findViewById(R.id.radio2)).setText(getString(R.string.tamano_personalizado)+": "+Tcarta+" %");
		else ((TextView)findViewById(R.id.radio2)).setText(getString(R.string.tamano_personalizado));		
	}
	/**
	 * Low-resolution cards force large numbers off and disable the box. Choosing another
	 * resolution re-enables it but does not tick it again.
	 */
	protected void persvis2() {
		if (((RadioGroup)findViewById(R.id.radioGroup3)).getCheckedRadioButtonId()==R.id.radio32) {
			findViewById(R.id.cB_Numgrandes).setEnabled(false);
			((CheckBox)findViewById(R.id.cB_Numgrandes)).setChecked(false);
		} else findViewById(R.id.cB_Numgrandes).setEnabled(true);
	}

	/**
	 * The most recent picker dialog, dismissed in onPause so it does not outlive the paused
	 * screen.
	 */
	AlertDialog alertDialog = null;
	@Override
	public void onPause() {
		super.onPause();
		// Values are taken from the widgets, not the fields, so choices made since onCreate are
		// saved; commit writes synchronously.
		if (alertDialog!=null)
			if (alertDialog.isShowing())
				alertDialog.dismiss();
		SharedPreferences settings = getSharedPreferences("Escoba", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("vel", vel);

		// If radio2 is checked, Tcarta keeps the picked percentage. If it is still Auto or
		// Original, no percentage was confirmed, so the radio reverts and that word is saved.
		if (((RadioGroup)findViewById(R.id.radioGroup1)).getCheckedRadioButtonId()==R.id.radio0)
			Tcarta = "Auto";
		else if (((RadioGroup)findViewById(R.id.radioGroup1)).getCheckedRadioButtonId()==R.id.radio1)
			Tcarta = "Original";
		else {
			if (Tcarta.equals("Auto")) ((RadioGroup)findViewById(R.id.radioGroup1)).check(R.id.radio0);
			else if (Tcarta.equals("Original")) ((RadioGroup)findViewById(R.id.radioGroup1)).check(R.id.radio1);
		}
		editor.putString("TCarta" , Tcarta);
		// If no button is checked, Rcarta keeps its previous value; mosncartas, modoint and
		// animacion behave the same way.
		if (((RadioGroup)findViewById(R.id.radioGroup3)).getCheckedRadioButtonId()==R.id.radio30)
			Rcarta = "Auto";
		else
			if (((RadioGroup)findViewById(R.id.radioGroup3)).getCheckedRadioButtonId()==R.id.radio31)
				Rcarta = "HD";
			else 
				if (((RadioGroup)findViewById(R.id.radioGroup3)).getCheckedRadioButtonId()==R.id.radio32)
					Rcarta = "LD";
		editor.putString("CartasHD" , Rcarta);

		mospar = ((CheckBox)findViewById(R.id.cB_Partida)).isChecked();
		mospun = ((CheckBox)findViewById(R.id.cB_Mano)).isChecked();
		marind = ((CheckBox)findViewById(R.id.cB_Individual)).isChecked();
		if (((RadioGroup)findViewById(R.id.radioGroup4)).getCheckedRadioButtonId()==R.id.radio40) mosncartas = 0;
		else
			if (((RadioGroup)findViewById(R.id.radioGroup4)).getCheckedRadioButtonId()==R.id.radio41) mosncartas = 1;
			else if (((RadioGroup)findViewById(R.id.radioGroup4)).getCheckedRadioButtonId()==R.id.radio42) mosncartas = 2;
		editor.putInt("mosncartas", mosncartas);
		sonido = ((CheckBox)findViewById(R.id.cB_Sonido)).isChecked();
		editor.putBoolean("mospar" , mospar);
		editor.putBoolean("mospun" , mospun);
		editor.putBoolean("sonido" , sonido);
		editor.putBoolean("marind" , marind);
		if (((RadioGroup)findViewById(R.id.radioGroup2)).getCheckedRadioButtonId()==R.id.radio20)
			modoint = 2;
		else
			if (((RadioGroup)findViewById(R.id.radioGroup2)).getCheckedRadioButtonId()==R.id.radio21)
				modoint = 1;
			else if (((RadioGroup)findViewById(R.id.radioGroup2)).getCheckedRadioButtonId()==R.id.radio22)
				modoint = 0;
		editor.putInt("modoint", modoint);
		if (((RadioGroup)findViewById(R.id.radioGroup5)).getCheckedRadioButtonId()==R.id.radio50)
			animacion = 0;
		else
			if (((RadioGroup)findViewById(R.id.radioGroup5)).getCheckedRadioButtonId()==R.id.radio51)
				animacion = 1;
			else if (((RadioGroup)findViewById(R.id.radioGroup5)).getCheckedRadioButtonId()==R.id.radio52)
				animacion = 2;
		editor.putInt("animacion", animacion);
		numgrandes = ((CheckBox)findViewById(R.id.cB_Numgrandes)).isChecked();
		editor.putBoolean("numgrandes", numgrandes);
		// Saved names are cut to 14 characters, so a 20-character entry keeps its first 14; the
		// text field itself is not changed.
		for (int i = 0; i<maxjugs; i++) {
			nombres[i] = (((EditText)findViewById(getResources().getIdentifier("eT_n"+(i+1), "id", getPackageName())))
					.getText()).toString();
			if (nombres[i].length()>14) nombres[i] = nombres[i].substring(0, 14);
			editor.putString("opcnombre"+i , nombres[i]);
		}
		// The previous stored consent code is left untouched unless the form was closed during
		// this session.
		if (cStatus!=-1) editor.putInt("cStatus" , cStatus);
		editor.commit();
	}
	/**
	 * Dibuja el dorso de la carta con fondo, tamaño, etc. 
	 */
	private void dibcarta() {
		// HD artwork is used when "HD" is chosen, or with "Auto" when the visible bottom edge is
		// above 480 px. Example with altoc 240: HD gives anchoc (int)(240/351*229) = 156, and low
		// resolution gives (int)(240/110*80) = 174.
		Bitmap bitmapo, bitmapf = null;
		int re;
		boolean hd = false;
		if (((RadioGroup)findViewById(R.id.radioGroup3)).getCheckedRadioButtonId()==R.id.radio30)
			Rcarta = "Auto";
		else
			if (((RadioGroup)findViewById(R.id.radioGroup3)).getCheckedRadioButtonId()==R.id.radio31)
				Rcarta = "HD";
			else 
				if (((RadioGroup)findViewById(R.id.radioGroup3)).getCheckedRadioButtonId()==R.id.radio32)
					Rcarta = "LD";
		if (Rcarta.equals("HD") || (Rcarta.equals("Auto") && Height()>480) ) {
			hd = true;
			oalto = oaltohd;  
			oancho = oanchohd; 
		} else {
			oalto = oaltold;  
			oancho = oanchold; 
		}
		anchoc = (int)(altoc/oalto*oancho);	
		// cdorso 1..6 picks a coloured back; 0 or any other value falls back to the default back.
		// "LD" uses the f-prefixed set, both other choices the b...esp set.
		if (Rcarta.equals("LD")) {
			if (cdorso==1) re = R.drawable.frojo;
			else
				if (cdorso==2) re = R.drawable.fazul;
				else
					if (cdorso==3) re = R.drawable.fverde;
					else
						if (cdorso==4) re = R.drawable.fverde2;
						else
							if (cdorso==5) re = R.drawable.fvioleta;
							else
								if (cdorso==6) re = R.drawable.fpistacho;
								else
									re = R.drawable.forig;
		} else {
			if (cdorso==1) re = R.drawable.brojoesp;
			else
				if (cdorso==2) re = R.drawable.bazulesp;
				else
					if (cdorso==3) re = R.drawable.bverdeesp;
					else	
						if (cdorso==4) re = R.drawable.bverde2esp;
						else
							if (cdorso==5) re = R.drawable.bvioletaesp;
							else
								if (cdorso==6) re = R.drawable.bpistachoesp;
								else
									re = R.drawable.borigesp;
		}

		// Three watermark layers exist for HD by card height: altoc up to 100, 101..149, and 150
		// or more. The non-HD auto case uses its own layer.
		if (!nofiligrana) {
			if (Rcarta.equals("LD")) bitmapo = overlay(BitmapFactory.decodeResource(getResources(), re), BitmapFactory.decodeResource(getResources(), R.drawable.fdib));
			else if (!hd) bitmapo = overlay(BitmapFactory.decodeResource(getResources(), re), BitmapFactory.decodeResource(getResources(), R.drawable.fdibauto));
			else {
				if (altoc<=100) bitmapo = overlay(BitmapFactory.decodeResource(getResources(), re), BitmapFactory.decodeResource(getResources(), R.drawable.bdib100esp));
				else if (altoc<150) bitmapo = overlay(BitmapFactory.decodeResource(getResources(), re), BitmapFactory.decodeResource(getResources(), R.drawable.bdib150esp));
				else bitmapo = overlay(BitmapFactory.decodeResource(getResources(), re), BitmapFactory.decodeResource(getResources(), R.drawable.bdibesp));
			}
		} else {
			// Without the watermark the back alone is scaled to anchoc x altoc, matching the size
			// overlay produces.
			bitmapf = BitmapFactory.decodeResource(getResources(), re);
			Matrix m = new Matrix();
			m.postScale((float)(1.0*anchoc/bitmapf.getWidth()), (float)(1.0*altoc/bitmapf.getHeight()));
			Paint paint = new Paint();
			paint.setFlags(Paint.FILTER_BITMAP_FLAG);
			bitmapo = Bitmap.createBitmap(anchoc, altoc, bitmapf.getConfig());
			Canvas canvas = new Canvas(bitmapo);
			canvas.drawBitmap(bitmapf, m, paint);
		} 
		// ctapete 1..5 select fixed colours and any other value gives teal. The colour fills the
		// ImageView background, visible through its padding around the card.
		int fillbcolor;
		if (ctapete == 1) fillbcolor = Color.rgb(190, 190, 190); 
		else
			if (ctapete == 2) fillbcolor = Color.rgb(35, 67, 118);
			else 
				if (ctapete == 3) fillbcolor = Color.rgb(55, 100, 67);
				else
					if (ctapete == 4) fillbcolor = Color.rgb(90, 28, 49);
					else
						if (ctapete == 5) fillbcolor = Color.rgb(92, 34, 33);
						else fillbcolor = Color.rgb(0, 128, 128);
		Bitmap bmOverlay = Bitmap.createBitmap((int)(altoc/oaltold*oanchold),altoc, Bitmap.Config.ARGB_8888);
		bmOverlay.eraseColor(fillbcolor);
		((ImageView)findViewById(R.id.imagecarta)).setImageBitmap(bitmapo);
		((ImageView)findViewById(R.id.imagecarta)).setBackgroundColor(fillbcolor);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cleared for any result so the preview can be tapped again, even when the request code is
		// not 900.
		pausado = false;
		if (requestCode == 900) {
			// The three values are read again because only the other activity can change them; the
			// preview is then redrawn.
			SharedPreferences settings = getSharedPreferences("Escoba", MODE_PRIVATE); 
			ctapete = settings.getInt("ctapete", 0);
			cdorso = settings.getInt("cdorso", 0);		
			nofiligrana = settings.getBoolean("nofiligrana", false);
			dibcarta();
		}
	}
}
