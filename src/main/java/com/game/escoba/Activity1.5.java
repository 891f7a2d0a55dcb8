package com.game.escoba;
import android.media.MediaPlayer;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class Activity1 extends recordutils implements MediaPlayer.OnPreparedListener {
	/**
	 * One card; valor runs 1..10 and palo 1..4, and any palo other than 1..3 is drawn as "bas".
	 */
	public class tcarta { //estructura para una carta
		int valor;		//valor de la carta (1..10)
		int palo;		//palo de la carta (1..4)
		public tcarta(int v,int p)
		{
			valor=v;
			palo=p;
		}
		public String getbitmapname()
		{
			String s;
			int n=valor;
			if (palo==1)
				s="oro";
			else
				if (palo==2)
					s="cop";
				else
					if (palo==3)
						s="esp";
					else
						s="bas";
			// Values above 7 skip two image numbers, so valor 8 with palo 1 gives "oro10" and
			// valor 10 gives "oro12".
			if (n>7)
				n+=2;
			if (cartashd)
				return s+Integer.toString(n)+"hd";
			else
				return s+Integer.toString(n);
		}
	}
	boolean cont;
	int ncar;
	int no;
	int gno;
	int ncj;
	int nco;
	int v7;
	int v7velo;
	int vesc;
	int vsot;
	tcarcom[] carcom=new tcarcom[200];

	ttirada tirada=new ttirada(0,new tcarta[8],false);

	tcombinaciones[] combinaciones=new tcombinaciones[200];
	tcarta[] cartaso;
	tcarta[] cartasm;	//array con las cartas de la mesa
	tcarta[] carta2;	//copia de las cartas de la mesa
	ImageView[] Icartasm;	//imagenes java con las cartas de la mesa
	ImageView[] Icartaso;
	int ncmes;	//numero de cartas en la mesa
	boolean pausado;
	boolean[] select;		//array de cartas de la mesa seleccionadas por el jugador
	int ncom;	//numero de combinaciones encontradas
	int vel;
	int pfinanimacion;
	boolean mospun;
	boolean demostracion;
	int hjug;
	int ojug;


	public void asignar(tcarta[] tcartas, int nco) {
		int i, i1, i2, i3, i4, i5, i6, i7, nco2;
		int combmax = 0, combactual = 0;

		copiar();	//cargo las cartas de la mesa en cartas2
		ordenar();  //ordenamos cartas de la mesa de menor a mayor
		ncar = 0;
		// Each value n1..n8 of a combination is matched to a real table card from the sorted copy;
		// a slot whose value is 0 stays empty.
		for (combactual = 0; combactual < ncom; combactual++) {
			todas2();
			for (i2 = 0; i2 < 8; i2++) {
				carcom[combactual].carm[i2].palo = 0;
				carcom[combactual].carm[i2].valor = 0;
			}
			carcom[combactual].caro = combinaciones[combactual].caro;
			cont = true;
			// A card is only taken while cont is true, and cont is set again before each of the
			// eight slots.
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

				// vesc is added when ncmes is 0, and the vsot penalty applies only when ocho()
				// holds with v7 or v7velo set.
				if (ncmes == 0)
					carcom[combactual].sum = carcom[combactual].sum + vesc;
				if ((v7 != 0) || (v7velo != 0)) {
					if (ncmes != 0)
						if (ocho(combactual, 8, true))
							carcom[combactual].sum = carcom[combactual].sum - vsot;        //penalización
				}
				// max starts at 0 and only a strictly greater sum replaces it, so ties keep the
				// earliest combination and sums of 0 or less keep index 0.
				if (carcom[combactual].sum > max) {
					max = carcom[combactual].sum;
					combmax = combactual;
				}
			}
		}

		// With exactly one combination no score is computed and combmax stays 0, so that single
		// combination is played.
		tirada.caro = carcom[combmax].caro;
		for (int c = 0; c < 8; c++) {
			tirada.carm[c].valor = carcom[combmax].carm[c].valor;
			tirada.carm[c].palo = carcom[combmax].carm[c].palo;
		}
		// A caro of -1 tells callers that nothing can be picked up.
		if (ncom == 0) {
			tirada.caro = -1; //tirada no posible
			for (int c = 0; c < 8; c++) {
				tirada.carm[c].palo = 0;
				tirada.carm[c].valor = 0;
			}
		}
	}

	public void pensar(tcarta[] tcartas,int nco)
	{
		int  c,a1,a2,a3, a4,a5, a6, a7, a8;
		int pt,sale;

		for (c=0;c<8;c++)
		{
			tirada.carm[c].valor=0;
			tirada.carm[c].palo=0;
		}
		for (c=0;c<ncom;c++)
			carcom[c].caro=0;
		tirada.caro=-1;
		ncom=0;

		// With an empty table the bounds stay at 10 and 1, so the search loops never run and no
		// combination is found.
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

			// In escoba the table cards must add up to 15 minus the hand card: a hand 7 needs
			// table cards adding to 8. In scopa they must equal the card's own value.
			if (scopa==false)
				pt=15-tcartas[c].valor;
			else
				pt=tcartas[c].valor;

			sale=0;
			// In scopa an equal card on the table takes priority, and sale skips the search for
			// sums.
			if (scopa==true)
				for (int i=0;i<ncmes;i++)
					if (cartasm[i].valor==pt)
					{
						guarda(c,pt,0,0,0,0,0,0,0);
						sale=1;
					}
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
												// todas() runs again before each new check in the
												// innermost loop.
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
		int c=0,eco=1000,i,i1,aux,maxval,ncand,nfilt;
		// These arrays have room for only three cards, so nco must not exceed 3.
		int candidatas[]=new int[3],filtradas[]=new int[3],valores[]=new int[3];
		boolean encontrada;

		if (nco==1)//si la maquina sólo tiene una carta ya le toca ponerla
			return 0;
		if (scopa)
		{
			c=0;
			for (i=0;i<nco;i++) //buscamos la carta que menos puntua; en empate, la más alta
			{
				valores[i]=puntua(tcartas[i]);
				// On equal score the higher card is kept, because c starts at 0 and is only
				// replaced by a lower score or a higher value.
				if ((valores[i]<eco)||((valores[i]==eco)&&(tcartas[i].valor>tcartas[c].valor)))
				{
					eco=valores[i];
					c=i;
				}
			}
		}
		else
		{
			aux=0;
			for (i=0;i<ncmes;i++)
				aux=aux+cartasm[i].valor;
			// With a table sum below 4 only cards that keep the total under 5 qualify, and the
			// highest of them is chosen: with a sum of 3, only a 1 qualifies.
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
					ncand=0;
					for (i=0;i<nco;i++)
						if (((tcartas[i].valor+aux)>=15)&&(((tcartas[i].valor!=7)&&(tcartas[i].valor!=8))||((v7==0)&&(v7velo==0))))
						{
							candidatas[ncand]=i;
							ncand++;
						}
					nfilt=0;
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
			// When nothing qualifies, the fallback takes cards above 8 (or 8 when both options are
			// off) that have an equal card on the table.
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
					if ((tcartas[candidatas[i]].valor==8)&&((v7!=0)||(v7velo!=0)))
						valores[i]=vsot+puntua(tcartas[candidatas[i]]);
					else
						valores[i]=puntua(tcartas[candidatas[i]]);
					if ((ocho(0,8-tcartas[candidatas[i]].valor,false))&&((v7!=0)||(v7velo!=0)))
						valores[i]=valores[i]+vsot;
					if ((tcartas[candidatas[i]].valor>8)||((tcartas[candidatas[i]].valor==8)&&(v7==0))||(v7velo==0))
						valores[i]=valores[i]-vsot;
					// eco starts at 1000, so the first candidate always sets c.
					if (valores[i]<eco)
					{
						eco=valores[i];
						c=candidatas[i];
					}
				}
			}
			else
			{
				c=0;
				for (i=0;i<nco;i++)
				{
					if ((tcartas[i].valor==8)&&((v7!=0)||(v7velo!=0)))
						valores[i]=vsot+puntua(tcartas[i]);
					else
						valores[i]=puntua(tcartas[i]);
					if ((ocho(0,8-tcartas[i].valor,false))&&((v7!=0)||(v7velo!=0)))
						valores[i]=valores[i]+vsot;
					if ((tcartas[i].valor>8)||((tcartas[i].valor==8)&&(v7==0))||(v7velo==0))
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



	public void finanimacionord(boolean carzero)
	{
		pfinanimacion=0;
		int i;
		// Hand images are raised before table images, so table cards end up drawn on top.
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
		gno=no;
		// With carzero only the redraw happens; scoring and the next turn are skipped.
		if (carzero) return;
		puntos(mospun,online);
		tirada.caro=-1;
		pausado=false;
		// When both hands are empty, dar() deals; if it returns true the turn is not handed to the
		// player.
		if ((nco==0)&&(ncj==0))
			if (dar(online)) return;
		selactjug(hjug,ojug);//Selección por parte del jugador
		if ((demostracion)&&(ncj!=0))
			JugDemo(vel);
	}
}
