package com.game.escoba;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Runs the computer's turn and animates the cards on the table and in the computer's hand.
 */
public class Activity1 extends recordutils implements MediaPlayer.OnPreparedListener {

    public class tcarta {
    	int valor;
    	int palo;
    	
    	public tcarta(int valor1, int palo1){    		
    		valor = valor1;
    		palo = palo1;    		
    	}
    	
    	/**
    	 * Values above 7 are shifted by 2 in the name, so palo 3 with valor 8 gives "esp10", or
    	 * "esp10hd" when cartashd is set.
    	 */
    	public String getbitmapname(){
    		String cpap="bas";
    		
    		if(palo==1) cpap="oro"; 
    		if(palo==2) cpap="cop";
    		if(palo==3) cpap="esp";
    		
    		int valor = this.valor;
    		
    		if(valor>7) valor+=2;
    		
    		if (cartashd)
    			return cpap + Integer.toString(valor) +"hd";
    		else
    			return cpap + Integer.toString(valor);
    	}

    }

    ImageView Icartasm[],Icartaso[];
    tcarta cartaso[], cartasm[], ordcar[], ucartasm[],ucartas[];
    boolean cestar[],cestar2[],ordult,uordult,oland,cartashd;
    Handler HandlerOrd;
	int ncmes, no, hjug, nj, altoc, anchoc, nco, cpad, neo, ordesc[], animacion, pfinanimacion, vel, unc, ojug, uncmes;
	boolean pausado;
	TextView Tjug[];
	ttirada tirada = new ttirada(0,new tcarta[8],false);// tirada del ordenador
  
	public void fin(int caro, boolean verant, int nco){
		// Animation is skipped when online, when animacion is neither 1 nor 2, or when animacion
		// is 1 and the turn only added one card to the table.
		if((animacion != 2 && (animacion != 1 || ncmes == uncmes + 1)) || online){
			finanimacionord(verant);
		}
		else{
			if(verant) pfinanimacion = 11;
			else pfinanimacion = 1;
			
			// The first max(ncmes, uncmes+1) slots are table positions, with the last one used by
			// the played hand card. The remaining nco slots are the hand cards that stay.
			TranslateAnimation[] ap= new TranslateAnimation[Math.max(ncmes, uncmes+1)+nco];
			int xini;
			int yini;
			int ymesa;
			int asd;
			int jk;
			double pccgality,pccizq;
			double d1,d2,d3;
			
			//separacion entre cartas
			d3=0.5;
			if(oland){
				pccgality = 0;
				pccizq = 1;
				d1 = 0.75;
				d3 = 2;
			}
			else{
				pccgality = 0.06;
				pccizq = 0.88;
				d1 = 0.5;
			}
			// In HD the gap grows by 5/3.5, so the portrait gap 0.5 becomes about 0.714 and d2
			// becomes about 2.714.
			if(cartashd) d3 = d3*5/3.5;
			d2 = d3+2;
			
			//posicion de la carta jugada en la mano del ordenador
			xini = (int)((Width()-((anchoc+cpad*2)*(nco+1)+cpad*d3*nco))/2.)+(int)(anchoc+cpad*d2)*caro;
			yini = (int)((Height()-getStatusBarHeight())*pccgality+((Height()-getStatusBarHeight())*(pccizq/3.)-(altoc+cpad*2))*d1);
			//altura de las cartas de la mesa
			ymesa = (int)((Height()-getStatusBarHeight())/3.+((Height()-getStatusBarHeight())/3.-(altoc+cpad*2))/2.);
					
			// The table did not just gain one card, so this was a capture. Captured cards fly off
			// to the top left, and the others close the gaps.
			if(ncmes != uncmes + 1){
				int nou = 0;
				for(asd = 0; asd < uncmes + 1; asd++){
					if(asd==uncmes){
						ap[asd]= new TranslateAnimation(0,-anchoc-cpad-xini,0,-altoc-cpad-yini);
					}
					else{
						//la carta ya no esta en la mesa: se la lleva el ordenador
						boolean b4 = true;
						// When unc is 0, b4 stays true and every old table card is treated as
						// taken.
						if(unc != 0){
							for(jk = 0; jk< ncmes; jk++){
								if((ucartasm[asd].valor == cartasm[jk].valor && ucartasm[asd].palo == cartasm[jk].palo)) b4=false;
							}
						}
						
						// If the row is wider than the screen, cards are spread evenly across the
						// width instead. That division by uncmes-1 or ncmes-1 is only reached in
						// that case.
						int xant = (int)Math.round((Width()-((anchoc+cpad*2)*uncmes+Math.round(cpad*d3*(uncmes-1))))/2.);
						int xact = (int)Math.round((Width()-((anchoc+cpad*2)*ncmes+Math.round(cpad*d3*(ncmes-1))))/2.);
						
						int xdest;
						if(xact>0) xdest = (int)(xact+nou*Math.round(anchoc+cpad*d2));
						else xdest = Math.round(Width()-anchoc-cpad*2)*nou/(ncmes-1);
						
						int xorig;
						if(xant>0) xorig = (int)(xant+asd*Math.round(anchoc+cpad*d2));
						else xorig = Math.round(Width()-anchoc-cpad*2)*asd/(uncmes-1);
						
						if(b4){
							Icartasm[asd].bringToFront();
							ap[asd]= new TranslateAnimation(0,-anchoc-cpad-xorig,0,-altoc-cpad-ymesa);							
						}
						else{
							ap[asd]= new TranslateAnimation(0,xdest-xorig,0,0);
							nou++;
						}
					}
						
					ap[asd].setInterpolator(new LinearInterpolator());
					ap[asd].setFillAfter(true);
					ap[asd].setRepeatCount(0);
					ap[asd].setDuration((int)(vel/4.5));
				}
			}
			else{
				// A plain drop: the played card lands in the last table slot, and the other table
				// cards re-centre.
				for(asd = 0; asd < ncmes; asd++){
					int xact = (int)Math.round((Width()-((anchoc+cpad*2)*ncmes+Math.round(cpad*d3*(ncmes-1))))/2.);
					int xdest;
					if(xact>0) xdest = (int)(xact+asd*Math.round(anchoc+cpad*d2));
					else xdest = Math.round(Width()-anchoc-cpad*2)*asd/(ncmes-1);
					
					if(asd==ncmes-1) ap[asd]= new TranslateAnimation(0,xdest-xini,0,ymesa-yini);
					else{
						int xant = (int)Math.round((Width()-((anchoc+cpad*2)*uncmes+Math.round(cpad*d3*(uncmes-1))))/2.);
						int xorig;
						if(xant>0) xorig = (int)(xant+asd*Math.round(anchoc+cpad*d2));
						else xorig = Math.round(Width()-anchoc-cpad*2)*asd/(uncmes-1);
						
						ap[asd]= new TranslateAnimation(0,xdest-xorig,0,0);
					}
						
					ap[asd].setInterpolator(new LinearInterpolator());
					ap[asd].setFillAfter(true);
					ap[asd].setRepeatCount(0);
					ap[asd].setDuration((int)(vel/4.5));
				}
			}

			//recolocar el resto de cartas de la mano del ordenador
			int vrt=0;
			// vrt is the card's new index in the shrunken hand, while asd is its old index.
			for(asd = 0; asd <= nco; asd++){
				if(asd!=caro){
					int xdest = (int)((Width()-((anchoc+cpad*2)*nco+cpad*d3*(nco-1)))/2.)+(int)(anchoc+cpad*d2)*vrt;
					int xorig = (int)((Width()-((anchoc+cpad*2)*(nco+1)+cpad*d3*nco))/2.)+(int)(anchoc+cpad*d2)*asd;
					ap[vrt+Math.max(ncmes, uncmes+1)]= new TranslateAnimation(0,xdest-xorig,0,0);
					ap[vrt+Math.max(ncmes, uncmes+1)].setInterpolator(new LinearInterpolator());
					ap[vrt+Math.max(ncmes, uncmes+1)].setFillAfter(true);
					ap[vrt+Math.max(ncmes, uncmes+1)].setRepeatCount(0);
					ap[vrt+Math.max(ncmes, uncmes+1)].setDuration((int)(vel/4.5));
					vrt++;
				}
			}
			
			Tjug[ojug].setVisibility(View.GONE);
			
			Icartaso[caro].bringToFront();
			RelativeLayout npl=(RelativeLayout)findViewById(R.id.LayoutP);
			npl.requestLayout();
			npl.invalidate();
			
			// All animations share the duration vel/4.5, so the end of ap[0] is used as the end of
			// the whole move.
			ap[0].setAnimationListener(new Animation.AnimationListener(){
				@Override
		        public void onAnimationEnd(Animation animation) {
					// The last table slot belongs to the played hand card, not to Icartasm.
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
			for(asd=0;asd<Math.max(ncmes,uncmes+1);asd++){
				if(asd==Math.max(ncmes,uncmes+1)-1){
					setBackgroundEmpty(Icartaso[caro]);
					Icartaso[caro].startAnimation(ap[asd]);
				}
				else{
					setBackgroundEmpty(Icartasm[asd]);
					Icartasm[asd].startAnimation(ap[asd]);
				}
			}
			vrt=0;
			for(asd=0;asd<=nco;asd++){
				if(asd!=caro){
					Icartaso[asd].startAnimation(ap[vrt+Math.max(ncmes,uncmes+1)]);
					vrt++;
				}
			}
		}
	}
	
	
	/**
	 * The fields are copied into the existing ucartas and ucartasm objects, so later shifts of
	 * cartaso and cartasm leave the saved copy unchanged.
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
	
	public void ordenador(int tim){
		
		// tim is an int, so this truncates: 1000 becomes 800.
		if((animacion == 2 || (animacion == 1 && tirada.caro != -1)) && !online) tim/=1.25;

		pausado=true;
		selactjug(ojug, hjug);
		pensar(cartaso, nco); //Hemos terminado de pensar, tenemos en tirada.caro la carta a utilizar por orden
		// A value of -1 means no capture was found, so a card is dropped instead.
		if(tirada.caro==-1){			
			tirada.caro=nocoger(cartaso,nco);			
						
			Icartaso[tirada.caro].setImageBitmap(numeros(cartaso[tirada.caro]));
			
			Tjug[ojug].bringToFront();
			
			RelativeLayout npl=(RelativeLayout)findViewById(R.id.LayoutP);
			npl.requestLayout();
			npl.invalidate();
			HandlerOrd.postDelayed(new Runnable() {
				public void run() {
					if(pausado){//si sigo en el activity
						// The previous table and hand must be saved before they change, because
						// fin animates from those saved positions.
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
		
			// All 8 slots of tirada.carm are summed, so unused slots must hold valor 0. Without
			// scopa the total must be 15. With scopa the captured cards must sum to the played
			// card.
			if(!scopa) carabril += cartaso[tirada.caro].valor;
			
			for(int cab = 0; cab < 8; cab++){
				carabril += tirada.carm[cab].valor;
			}
			if((carabril!=15 && !scopa) || (carabril != cartaso[tirada.caro].valor && scopa)){
				Toast.makeText(getApplicationContext(), "Error de pensamiento, suma= "+Integer.toString(carabril), Toast.LENGTH_SHORT).show();
			}
			
			Icartaso[tirada.caro].setImageBitmap(numeros(cartaso[tirada.caro]));
			Icartaso[tirada.caro].setBackgroundColor(Color.BLUE);
			
			// opc highlights each table card at most once, even if it matches several slots.
			for(int cc=0;cc<ncmes;cc++){
				boolean opc=true;
				for(int che=0;che<8;che++){
					if(cartasm[cc].valor==tirada.carm[che].valor&&cartasm[cc].palo==tirada.carm[che].palo&&opc){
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
						boolean agmjota=false;						
						
						// This is the 7 of palo 1, which is "oro" in getbitmapname.
						if((cartaso[tirada.caro].valor==7)&&(cartaso[tirada.caro].palo==1)){
							agmjota=true;
						}
						
						setBackgroundEmpty(Icartaso[tirada.caro]);
						
						ordult=true;
						// bagas is the capture count before this play, and it is recorded for each
						// escoba.
						int bagas=no;
						boolean op;
						for(int cont=0; cont<ncmes; cont++){
							op=true;
							for(int cont2=0;cont2<8;cont2++){
								// After the shift, the next card sits at cont, so cont is
								// decremented to recheck that slot.
								if(op && cartasm[cont].valor==tirada.carm[cont2].valor&&cartasm[cont].palo==tirada.carm[cont2].palo){ //PARA EVITAR QUE SE ME LIE CON LAS REPES, OP
									if((cartasm[cont].valor==7)&&(cartasm[cont].palo==1)){
										agmjota=true;
									}									
									ordcar[no]=cartasm[cont];
									no++;																		
									op=false;
									for(int cont3=cont;cont3<ncmes-1;cont3++){
										cartasm[cont3]=cartasm[cont3+1]; //REORGANIZAR LA MESA
									}
									ncmes--;
									cont--;
								}
							}
						}
						ordcar[no]=cartaso[tirada.caro];
						no++;
						// In scopa mode, clearing the table only counts while nj+no is below 40.
						if((ncmes==0) && (!scopa || nj+no<40)){
							ordesc[neo]=bagas;
							neo++;
							psonido(R.raw.escoba);
						}
						else{
							if(agmjota)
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
         * This consumes the first table card of value vld that is still flagged. todas must be
         * called first to reset the flags.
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
         * cestar2 is indexed by the value vld, not by table position, and each value is consumed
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

}
