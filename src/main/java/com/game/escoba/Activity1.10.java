package com.game.escoba;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Holds card sizes, back bitmaps, scoreboard canvases and table views. calcalto rebuilds all of
 * them for the current screen.
 */
public class Activity1 extends recordutils implements MediaPlayer.OnPreparedListener {
    
    int IntTcarta;
    int TSize;
    int TSize3;
    int altoc;
    int anchoc;
    int color;
    int cpad;
    int sepm;
    /**
     * Height and width of the card image the aspect ratio is taken from: 351x229 for HD, 110x80
     * otherwise.
     */
    double oalto;
    double oancho;
    Bitmap rback;
    Bitmap rmback;
    Bitmap[][] bcarta;
    boolean oland;
    boolean mospun;
    ImageView[] Icartasm;
    ImageView[] Icartaso;
    ImageView[] Icartasj;
    tcarta[] cartasj; 
    tcarta[] cartaso;
    ImageView marjugIv;
    ImageView marordIv;
    Bitmap marjugBmp;
    Bitmap marordBmp;
    Canvas marjugCan;
    Canvas marordCan;
    boolean marind;
    boolean cartashd;
    Bitmap tmpBmp;
    Canvas tmpCan;
    ImageView tmpIv;    
    /**
     * Usable height times 0.0021. It scales fixed pixel margins.
     */
    double TEsc;
   
    int ctapete;
    int cdorso;
    int cmarcador;
    boolean nofiligrana;
    
    TextView[] Tjug;
    boolean[] gtjug;

    // Sizes the cards for the current screen and lays out the scoreboards, deck images and counters
    @SuppressLint("NewApi") protected void calcalto(){
    	// Mode 0 is a private preferences file.
    	SharedPreferences prefs =getSharedPreferences("Escoba", 0);
    	String tmag=prefs.getString("TCarta", "Auto");
        // && binds tighter than ||, so "HD" always picks the HD sizes, and "Auto" picks them only
        // when Height() is over 480. Nothing here sets cartashd back to false.
        if (prefs.getString("CartasHD", "Auto").equals("HD") || prefs.getString("CartasHD", "Auto").equals("Auto") && Height()>480) {
                cartashd=true;
                oalto=351;
                oancho=229;
                sepm=6;
            } else {
                oalto=110;
                oancho=80;
                sepm=2;
            }
        double rel = 1.0;
        
        // Portrait keeps only 88% of the height for cards.
        if (Width() < Height()) {
            oland = false;
            rel= 0.88;
        } else {
            oland = true;
        }
        if (tmag.equals("Auto") || tmag.equals("Original")) {
            //calculo por camino auxiliar
            IntTcarta=0;    
            // The card height is the smaller of two limits. One is the height of a card 1/3.6 of
            // the width wide, taken through the aspect ratio. The other is 1/3.6 of the usable
            // height, scaled by rel. Portrait HD 1080x1920 with a 60 px status bar:
            // 1080/3.6/229*351 = 459.8 against 1860*0.88/3.6 = 454.7, so altoc is 454.
            double auxiliar=1.0*Width()/3.6/oancho*oalto;
            if (auxiliar<(Height()-getStatusBarHeight())*rel/3.6) {
                altoc=(int)(1.0*Width()/3.6/oancho*oalto);        
            } else {
                altoc=(int)((Height()-getStatusBarHeight())*rel/3.6);
            }
            // A low-resolution size computed between 107 and 120 snaps to the native 110 so the
            // image is drawn unscaled. "Original" is excluded because it has its own clamp further
            // down.
            if (altoc>=107 && altoc<=120 && cartashd==false && !(tmag.equals("Original"))) {
                altoc=(int)oalto;
            } else if (altoc>250 && oland==false && !(tmag.equals("Original"))) {
                altoc=(int)(0.95*altoc);
                if (cartashd==false) altoc=250;
            }                        
        } else {
            // Any TCarta value other than "Auto" or "Original" is read as a percentage. parseInt
            // throws NumberFormatException if it is not an integer.
            IntTcarta=Integer.parseInt(tmag);
            //calculo por camino auxiliar
            double auxiliar=1.0*Width()/3.48125*IntTcarta/100/oancho*oalto;
            // Same smaller-of-two rule as the automatic branch, with divisors 3.48125 and 3.3
            // scaled by the stored percentage.
            if (auxiliar<(Height()-getStatusBarHeight())*rel/3.3*IntTcarta/100.0) {
                altoc=(int)(1.0*Width()/3.48125*IntTcarta/100/oancho*oalto);            
            } else {
                altoc=(int)((Height()-getStatusBarHeight())*rel/3.3*IntTcarta/100);
            }
        }
		// Based on the larger of 90% of the width and the usable height.
		TSize3=(int)(Math.max(Width()*0.9, (Height()-getStatusBarHeight()))/36.0);
        // Integer division. A usable height of 1020 gives TSize 28.
        TSize=(Height()-getStatusBarHeight())/36;
        // TEsc is 0.0021 per usable pixel. 1860 gives 3.906, and margins below are written as
        // multiples of it.
        TEsc=(Height()-getStatusBarHeight())*0.0021;
        // mospun, cdorso, ctapete, cmarcador, nofiligrana and marind are all read only after this
        // call.
        cargaconf();
        double marginBase;
        if (oland==true) {
            // Very wide landscape (aspect 1.85 or more) reserves a larger right margin for the
            // card counter.
            if (Width()*1.0/Height()>=1.85) marginBase=232.0;
            else marginBase=195.0;
        } else if (mospun==false) {
            marginBase=15.0;
        } else {
            marginBase=87;
        }
        if (oland==true) {
            // Narrow landscape (aspect under 1.45) shrinks Auto cards by 7.5% and text by 12%. It
            // also overrides marginBase with 155.
            if (Width()*1.0/Height()<1.45) {
                if (tmag.equals("Auto")) altoc=(int)(0.925*altoc);
                TSize=(int)(TSize*0.88);
                marginBase=155.0;
            }
        }
        
        // "Original" never draws cards taller than the native image height.
        if (tmag.equals("Original") && altoc>oalto) altoc=(int)oalto;
    
        // anchoc is derived from the height and truncated. altoc is then rebuilt from that width,
        // so both keep the oancho:oalto aspect after rounding. HD example: altoc 431 gives anchoc
        // 281.19, so 281, then altoc 281/229*351 = 430.7, so 430. cpad below still uses the value
        // from before this step.
        anchoc=(int)(altoc/oalto*oancho);                
        if (cartashd==false) {
            cpad=(int)(altoc*0.05);
        } else {
            cpad=(int)(altoc*0.035);
        }
        altoc=(int)(anchoc/oancho*oalto);
        
        int dr;
        if (prefs.getString("CartasHD", "Auto").equals("LD")) {
            // cdorso values 1 to 6 pick a back colour. Any other value falls back to the default
            // drawable. LD uses the "f" set, and every other setting uses the "b...esp" set.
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
        
        if (nofiligrana==false) {
            if (prefs.getString("CartasHD", "Auto").equals("LD")) 
                rback		= overlay(anchoc, altoc, BitmapFactory.decodeResource(getResources(), dr),     
                    BitmapFactory.decodeResource(getResources(), R.drawable.fdib));
            
            else if (cartashd==false) 
                rback		= overlay(anchoc, altoc, BitmapFactory.decodeResource(getResources(), dr),     
                        BitmapFactory.decodeResource(getResources(), R.drawable.fdibauto));
            
            else {
                // Each overlay drawable is chosen by card height: up to 100, under 150, then
                // larger.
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
            // Without an overlay, the plain back is stretched independently on each axis to
            // exactly anchoc by altoc, with bitmap filtering.
            matrix.postScale((float)(anchoc*1.0/bnfil.getWidth()), (float)(altoc*1.0/bnfil.getHeight() ));
            Paint paint = new Paint();       
            paint.setFlags(Paint.FILTER_BITMAP_FLAG);
            
            rback=Bitmap.createBitmap(anchoc, altoc, bnfil.getConfig()); 
            Canvas canvas = new Canvas(rback);
            canvas.drawBitmap(bnfil, matrix, paint);            
        }
        
        // Every bcarta entry is dropped so none built at the previous size survives. bcarta must
        // be at least 10 by 4.
        for (int i=0;i<10;i++){
        	for(int j=0;j<4;j++)
        		bcarta[i][j]=null; 
        }
        
        RelativeLayout rl=(RelativeLayout)findViewById(R.id.LayoutP);
        // ctapete 1 to 5 pick a table colour. Anything else gives teal.
        if (ctapete==1) color=Color.rgb(190, 190, 190);
        else if (ctapete==2) color=Color.rgb(35, 67, 118);
        else if (ctapete==3) color=Color.rgb(55, 100, 67);
        else if (ctapete==4) color=Color.rgb(90, 28, 49);
        else if (ctapete==5) color=Color.rgb(92, 34, 33);
        else color=Color.rgb(0,128,128);
        rl.setBackgroundColor(color);
        
        int colores;
        // cmarcador 1 gives black score text. Every other value gives white.
        if (cmarcador==1) colores=Color.rgb(0, 0, 0);
        else colores=Color.rgb(255, 255, 255);        
        
        for (int i=0;i<2;i++) {
            Tjug[i].setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)((double)(TSize3*0.60)));
            GradientDrawable d = new GradientDrawable();
            d.setCornerRadius((float)((double)(TSize3)/3.8));
            // setBackground exists only from API 16. Older devices take the deprecated call, which
            // is why the method suppresses NewApi.
            if (Build.VERSION.SDK_INT>=16) Tjug[i].setBackground(d);
            else Tjug[i].setBackgroundDrawable(d);            
            // Integer padding: cpad 15 gives 75/7 = 10.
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
        // Views found by name through getIdentifier are used without a null check. tableRow1 to
        // tableRow6 must exist in the layout.
        for (int i=1;i<=6;i++) ((View) findViewById(getResources().getIdentifier("tableRow" + i, "id", getPackageName()))).setPadding(TSize/8, TSize/8, TSize/8, TSize/8);
        ((View) findViewById(R.id.TV_Ord)).setPadding((int)(TSize/1.5), 0, (int)(TSize/1.5), 0);
        ((View) findViewById(R.id.TV_Jug)).setPadding((int)(TSize/1.5), 0, (int)(TSize/1.5), 0);
        
        // freeWidth is half the width left after three card slots of anchoc+2*cpad and two more
        // 2*cpad gaps. Landscape HD 1920x1080 with a 60 px status bar: altoc 282, anchoc 184, cpad
        // 9, so (1920-606-36)/2 = 639.
        int freeWidth=(int)((Width()-(anchoc+cpad*2)*3-(cpad*2)*2)/2.0);
        int marginLeft;
        if (oland) {
            // The score table has one column of TSize*4.4 and two of TSize*3.6, matching the
            // widths set on TV_Ord and TV_Jug above. The leftover width is split into four. With
            // TSize 28: (639-124-204)/4 = 77.
            marginLeft=(freeWidth-(int)(TSize*4.4+1.3333333333333333)-
                    (int)(TSize*3.6+1.3333333333333333)*2)/4;
        } else {
            marginLeft=TSize*2;
        }
        RelativeLayout.LayoutParams p0=(RelativeLayout.LayoutParams) ((View) findViewById(R.id.tableMarc)).getLayoutParams();
        p0.setMargins(0, (int)(TSize/1.5), marginLeft, 0);
        ((View) findViewById(R.id.tableMarc)).setLayoutParams(p0);
        // The same applies to tableRowP1 to tableRowP7, and to TV_POrd1 to 12 and TV_PJug1 to 12
        // below.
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
            // The game table has four columns of TSize*3. With the same numbers: (639-85*4)/4 =
            // 74.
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
            // With marind false the game label stacks above textViewPartida. Otherwise it is
            // pinned to the parent bottom.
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
                
        // All scoreboard and counter bitmaps use ARGB_8888.
        Bitmap.Config conf = Bitmap.Config.ARGB_8888; 
        RelativeLayout.LayoutParams p=(RelativeLayout.LayoutParams) marordIv.getLayoutParams();
        
        int x=0;
        int xo=0; 
        int y=0;
            
        if (oland) {
            double auxi=(Height()-getStatusBarHeight())*0.0021;
            double auxj=(Width()-getStatusBarHeight())*0.0021;
            if (auxi<auxj) auxi=auxj;
            // Landscape offset is 20% of the width minus a card height. It is never less than 23
            // times the larger of the two 0.0021 scale factors. 1920*0.2-282 = 102 beats 89.8.
            x=(int)(Width()*0.2-altoc);
            if (x<auxi*23.0) x=(int)(auxi*23);
            y=altoc;
            marordIv.getLayoutParams().width=y;
            // The strip is 25% of the usable height plus (oalto-oancho)*5/3 scaled to altoc.
            // Landscape HD: 255 + 203.3*282/351 = 418. The same expression is repeated for
            // marjugIv and must stay identical.
            marordIv.getLayoutParams().height=(int)((Height()-getStatusBarHeight())*0.25+(1.0*(oalto-oancho)*5.0/3.0)*altoc/oalto);                
            marordBmp = createBitmap2((int)(1.0*altoc),(int)((Height()-getStatusBarHeight())*0.25+(1.0*(oalto-oancho)*5.0/3.0)*altoc/oalto), conf);
            xo=x;
            p.setMargins(xo, 0, 0, 0);
        } else {
            y=altoc;
            int fit=(int)((((Height()-getStatusBarHeight())/3.0)-(altoc+cpad*2))*0.8);
            // When fit is no larger than the card height, y becomes the smaller of fit and 75% of
            // altoc. Portrait example: third 620 minus slot 460 gives fit 128, so y is 128.
            if (fit<=y) {
                if (fit>0.75*y) y=(int)(0.75*y);
                else y=fit;
            }
            int gap=(int)(((Height()-getStatusBarHeight())/3.0-(altoc+cpad*2))*0.1);
            int room=(int)((Height()-getStatusBarHeight())*0.06+((Height()-getStatusBarHeight())*(rel/3.0)-(altoc+cpad*2))*0.5);
            // This keeps the strip plus its top gap inside room+cpad-gap. In the portrait example
            // y 128 and gap 16 give 144 against 153, so y is unchanged.
            if (y+gap>room+cpad-gap) y=room+cpad-gap-gap;
            marordIv.getLayoutParams().width=(int)((Width())*0.6);
            marordIv.getLayoutParams().height=y;
            marordBmp = createBitmap3((int)(Width()*0.6),y, conf);
            p.setMargins((int) (15*TEsc), gap, 0, 0);
            xo=0;
        }
        
        // x is the small back's width for height y in card aspect. For y 128 it is 83.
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
        
        // Landscape places marjugIv at the bottom edge, mirroring marordIv's left offset xo from
        // the right. Portrait reuses the same 10% gap formula as the top strip.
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
                // The small back uses finer height steps: 30, 60, 100, under 150, then larger.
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

        Matrix matrix = new Matrix();
        if (oland) {
            // In landscape the small back is turned 90 degrees, so it is y wide and x tall,
            // matching the vertical strip whose width is y.
            matrix.postRotate(90);
            rmback = Bitmap.createBitmap(smallBack, 0, 0, x, y, matrix, true);
        }
        else {
            rmback=smallBack;
        }
        // Icartasm needs at least 20 entries, and Icartaso and Icartasj at least 3. Each slot is
        // one card plus cpad on every side.
        for (int i=0;i<20;i++) {
            Icartasm[i].getLayoutParams().width=anchoc+cpad*2;
            Icartasm[i].getLayoutParams().height=altoc+cpad*2;
        }        
        for (int i=0;i<3;i++) {
            Icartaso[i].getLayoutParams().width=anchoc+cpad*2;
            Icartaso[i].getLayoutParams().height=altoc+cpad*2;
            // Both hands are emptied whenever the layout is recomputed.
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
                
        // Integer division of the larger usable dimension. tmpIv is a square 1.5 times that size.
        int ncanvas=(Math.max(Width(), (Height()-getStatusBarHeight())))/36;
        ViewGroup.LayoutParams cParams = tmpIv.getLayoutParams();
        cParams.height = (int)(1.5*ncanvas);
        tmpIv.getLayoutParams().width =(int)(1.5*ncanvas);
        
        // A new bitmap and canvas replace the previous ones on every call.
        tmpBmp = Bitmap.createBitmap((int)(1.5*ncanvas),(int)(1.5*ncanvas), conf);
        tmpCan = new Canvas(tmpBmp);
        tmpIv.setImageBitmap(tmpBmp);
        
        ((TextView) findViewById(R.id.TV_penalizacion)).setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (0.55*((Math.max(Width(), (Height()-getStatusBarHeight())))/36)));
        ((View) findViewById(R.id.TV_penalizacion)).setPadding((int) (0.025*altoc), (int) (0.008*altoc), (int) (0.025*altoc), (int) (0.008*altoc));

        RelativeLayout.LayoutParams pt3;
        if (oland==false) {
            RelativeLayout.LayoutParams pt2 = (RelativeLayout.LayoutParams) ((View) findViewById(R.id.TV_penalizacion)).getLayoutParams();
            // Portrait puts the penalty text and tmpIv side by side left of the counter. Landscape
            // stacks them below it.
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
        
        
        // Offline, both views are hidden. This method never makes them visible again.
        if (online==false) {
        	tmpIv.setVisibility(View.GONE);
            findViewById(R.id.TV_penalizacion).setVisibility(View.GONE);
        }
    }

}
