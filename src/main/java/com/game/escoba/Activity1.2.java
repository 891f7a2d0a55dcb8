package com.game.escoba;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Activity1 extends recordutils implements MediaPlayer.OnPreparedListener {

    double TEsc;
    int TSize;
    int TSize3;
    int altoc;
    int anchoc;
    int gnj;
    int gno;
    int nej;
    int neo;
    int nj;
    int no;
    int npartidas;
    double oancho;
    boolean oland;
    boolean ordult;
    Bitmap rback;
    int sepm;
    ImageView[] Icartasm;
    ImageView[] Icartaso;
    ImageView[] Icartasj;
    boolean[] select;
    int[] puntuacionord;
    int[] puntuacionjug;
    int cpad;
    boolean pausado;
    int pfinanimacion;
    boolean mospar;
    boolean marind;
    boolean demostracion;
    boolean cartashd;
    TextView[] Tjug;
    boolean[] gtjug;
    int hjug;
    int ojug;
    boolean pescmesa;
    int IntTcarta;

    /** Tipo para el almacenamiento de cartas (palo + valor). */
    public class tcarta {
        int valor, palo;

        public tcarta(int _valor, int _palo) {
            valor = _valor;
            palo = _palo;
        }
        public String getbitmapname()
        {
            String s;
            int x;
            x=valor;
                if (palo==1) {s="oro";}
                else if (palo==2) {s="cop";}
                else if (palo==3) {s="esp";}
                else {s="bas";}
                if (valor>7) {x=x+2;};
                // Values above 7 skip two numbers in the image name, so valor 8 gives "oro10" and
                // valor 10 gives "oro12"; a palo outside 1–3 falls back to "bas".
                if (cartashd) {
                    return s + Integer.toString(x)+"hd";
                }
                else {
                    return s + Integer.toString(x);
                }
        }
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
        if (cartashd)
        {
            // HD images use a wider gap between cards, scaled by 5/3.5.
            alfa=alfa*5.0/3.5;
        }

        // The opponent's row sits in the top third of the usable height (height minus status bar).
        // It is centred in that band in portrait and placed lower in landscape (centrado 0.75).
        int y1 = (int) ((Height() - getStatusBarHeight()) * margen
                + ((Height() - getStatusBarHeight()) * (zona / 3.0) - (altoc + cpad * 2)) * centrado);

        // x de la primera carta, usada para colocar la etiqueta
        int xetiqueta = cpad;

            for (int i = 0; i < 3; i++) {
                if (i < numcartas) {
                    Icartaso[i].setImageBitmap(rback);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) Icartaso[i].getLayoutParams();
                    // Centres a row of numcartas cards. With Width 1000, anchoc 100, cpad 10, alfa
                    // 0.5 and 3 cards the row is 120*3 + 10*0.5*2 = 370 wide, so it starts at 315,
                    // and each card is 125 further right: a 120-wide padded card plus a 5 gap.
                    int xcarta = (int) ((Width() - ((anchoc + cpad * 2) * numcartas + cpad * alfa * (numcartas - 1))) / 2.0)
                            + i * (int) (anchoc + cpad * (alfa + 2.0));

                    params.setMargins(xcarta, y1, 0, 0);
                    Icartaso[i].setLayoutParams(params);
                    Icartaso[i].setPadding( cpad, cpad, cpad, cpad);

                    Icartaso[i].setVisibility(View.VISIBLE);

                    if (i == 0) {xetiqueta = xcarta;}

                } else {
                    Icartaso[i].setVisibility(View.GONE);
                }
            }

        // With no cards the label goes where a single centred card would be.
        if (numcartas==0){xetiqueta=(int) ((double) (Width() - (anchoc + cpad * 2)) / 2.0);}
        int y=ojug;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) Tjug[y].getLayoutParams();
        double escala = Math.round(sepm * anchoc / oancho);
        int signo = escala < 1.0 ? -1 : escala == 1.0 ? 0 : 1;

        // The label goes below the cards only if IntTcarta is under 94 and it fits above the
        // bottom of the screen. Otherwise it overlaps the bottom of the cards and gtjug records
        // that.
        boolean cabe = IntTcarta < 94
                && !(altoc + y1 + cpad * 1.5 + TSize3 > Height() - getStatusBarHeight());

        // The label background must be a GradientDrawable, both here and in setTextEmpty.
        if (cabe) {setTextEmpty(Tjug[y]);params.setMargins(xetiqueta + cpad, (int) (y1 + altoc + cpad * 1.5), 0, 0);gtjug[y]=false;}
        else{

        // An overlapping label gets a grey background only when there are cards under it to cover.
        if (numcartas==0){setTextEmpty(Tjug[y]);}
             else
                {((GradientDrawable) Tjug[y].getBackground()).setColor(0xFF999999);}

                params.setMargins(xetiqueta + cpad * 2, y1 + altoc + cpad - TSize3, 0, 0);gtjug[y]=true;

        }


        Tjug[y].bringToFront();Tjug[y].setVisibility(View.VISIBLE);

        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.LayoutP);layout.requestLayout();layout.invalidate();



    }

    public void setTextEmpty(TextView tvv) {
        ((GradientDrawable) tvv.getBackground()).setColor(Color.TRANSPARENT);
    }

    @TargetApi(16)
    public void setBackgroundEmpty(ImageView iii) {
        // setBackground exists only from API 16; older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16)
            iii.setBackground(null);
        else
            iii.setBackgroundDrawable(null);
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

        // The player's row sits in the bottom third. In landscape centrado 0.25 pulls it up
        // towards the table.
        int y1 = (int) ((Height() - getStatusBarHeight()) * (zona * 2.0 / 3.0 + margen)
                + ((Height() - getStatusBarHeight()) / 3.0 * zona - (altoc + cpad * 2)) * centrado);

        // x de la primera carta, usada para colocar la etiqueta
        int xetiqueta = cpad;

        for (int i = 0; i < 3; i++) {
            if (i < numcartas) {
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

            if (numcartas==0){xetiqueta=(int) ((double) (Width() - (anchoc + cpad * 2)) / 2.0);}
            int y=hjug;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) Tjug[y].getLayoutParams();
            double escala = Math.round(sepm * anchoc / oancho);
            int signo = escala < 1.0 ? -1 : escala == 1.0 ? 0 : 1;

            boolean cabe = false;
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
        if (oland) {
            ancl = 2;
        } else {
            ancl = 0.5;
        }
        if (cartashd)
        {
            ancl=ancl*5.0/3.5;
        }
        for (int i = 0; i < 20; i++) {
            if (i < numcartas) {
                Icartasm[i].setImageBitmap(numeros(cartas[i]));


                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) Icartasm[i].getLayoutParams();
                int a, b;

                long ancho = Width();
                int huecos = numcartas - 1;
                // Same centring as the hands, but with up to 20 slots. The gap is rounded to whole
                // pixels before it is subtracted.
                double libre = ancho - ((anchoc + cpad * 2) * numcartas + Math.round(cpad * ancl * huecos));
                a=(int) Math.round(libre / 2.0);
                // If the centred row is wider than the screen, the cards overlap and are spread
                // evenly. The first card sits at 0 and the last sits flush with the right edge.
                if (a>0)
                {a=(int) (a + i * Math.round(anchoc + cpad * (ancl + 2.0)));}
                else
                {a=i * Math.round(Width() - anchoc - cpad * 2) / huecos;}

                // The table row is centred vertically in the middle third of the usable height.
                b = (int) ((Height() - getStatusBarHeight()) / 3.0
                        + ((Height() - getStatusBarHeight()) / 3.0 - (altoc + cpad * 2)) / 2.0);
                params.setMargins(a, b, 0, 0);


                Icartasm[i].setLayoutParams(params);
                Icartasm[i].setPadding( cpad, cpad, cpad, cpad);


                // cp needs at least numcartas entries.
                if (cp[i]) {
                    Icartasm[i].setBackgroundColor(0xFF0000FF);
                } else {
                   // While pescmesa is set, unselected cards keep whatever background they already
                   // had.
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
        // ocultavult() runs first and can take the click, so the click then neither sounds nor
        // changes the selection.
        if (ocultavult()) {return;}
        pulsap();
        if (!(pausado|| demostracion)) {
            // Selection changes only when the game is not paused, no demo is running and no
            // animation is pending (pfinanimacion 0). pulsap() still runs in those cases.
            if (pfinanimacion==0) {
                select[indice] = !(select[indice]);
                if (select[indice]) {Icartasm[indice].setBackgroundColor(Color.BLUE);}
                else {setBackgroundEmpty(Icartasm[indice]);}
            }
        }
    }

    public void nuevo2(boolean revolver) {
        if (revolver) {barajar();}
        ordult=false;nj=0;no=0;gnj=0;gno=0;nej=0;neo=0;

        // All 20 table slots are cleared, not just the ones in use, so no selection carries over
        // into the next deal.
        for (int i=0;i<20;i++){select[i] = false;}

    }

    /**
     * Dibuja la puntuación.
     */
    public void partida(boolean demmar)

    {
        int l;
        String a=null;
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
                // Only the last 12 games fit in the table. With npartidas 15, l is 3 and rows 1–12
                // show games 3–14.
                if (npartidas <= 12) {
                    l = 0;
                } else {
                    l = npartidas - 12;
                }
                for (int i = l; i < npartidas; i++) {
                    Resources resources = getResources();
                    ((TextView) findViewById(resources.getIdentifier("TV_POrd" + Integer.toString(i - l + 1), "id", getPackageName()))).setText(Integer.toString(puntuacionord[i]));
                    ((TextView) findViewById(getResources().getIdentifier("TV_PJug" + Integer.toString(i - l + 1), "id", getPackageName()))).setText(Integer.toString(puntuacionjug[i]));
                    // The higher score is shown in green. On a tie both scores turn green.
                    if (puntuacionord[i] >= puntuacionjug[i]) {
                        ((TextView) findViewById(getResources().getIdentifier("TV_POrd" + Integer.toString(i - l + 1), "id", getPackageName()))).setTextColor(Color.rgb(0, 143, 57));
                    }
                    if (puntuacionord[i] <= puntuacionjug[i]) {
                        ((TextView) findViewById(getResources().getIdentifier("TV_PJug" + Integer.toString(i - l + 1), "id", getPackageName()))).setTextColor(Color.rgb(0, 143, 57));
                    }
                }

                // Landscape shows the full table. Portrait shows only a single line with the
                // latest result.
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
        if (demmar) {
            findViewById(R.id.textPartida).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.textPartida).setVisibility(View.GONE);
        }
        // The history views are hidden whenever the score is not shown or marind draws its own
        // scoreboard.
        if (!demmar  || marind) {
            findViewById(R.id.textViewPartida).setVisibility(View.GONE);
            findViewById(R.id.tablePartida).setVisibility(View.GONE);
        }

    }
}
