package com.game.escoba;

import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;

/**
 * Suits map from palo 1 to 4; in this file, palo 1 with valor 7 is the card that triggers the
 * sietev sound.
 */
public class Activity1 extends recordutils implements MediaPlayer.OnPreparedListener {
    int ncartas,ncmes,nco,ncj,nej,nj,no,unc,uncmes, pfinanimacion;
    boolean pausado,pausado2,oland,marind,mospun,mospar,uordult;

    // ── Estado de la mano y las capturadas ────────────────────────────

    tcarta[]cartasj,cartaso,cartasm,ucartas,ucartasm;
    ImageView[] Icartaso, Icartasj;
    boolean[]select;
    int[]jugesc;

    public class tcarta{
        int valor,palo;
        public tcarta( int v,  int p) {
            valor=v;palo=p;
        }
        public String getbitmapname(){
            String p;
            if (palo==1) p="oro";
            else if (palo==2) p="cop";
            else if (palo==3) p="esp";
            else p="bas";
            int v=valor;
            // Values above 7 skip two numbers in the image name, so valor 8 maps to 10 and valor
            // 10 maps to 12.
            if (valor>7) v+=2;
            if (cartashd)
                return p+Integer.toString(v)+"hd";
            else
                return p+Integer.toString(v);
        }
    }

    // Devuelve false si alguna combinación de cartas de la mesa suma lo necesario para llevarse baza
    public boolean poder(int cartapos){
        // With an empty table menor stays 10 and mayor stays 1, so the loops never run and the
        // result is true.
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
        // In escoba the table cards must make up 15 minus the played card; for example, a 5 needs
        // 10 from the table.
        if (scopa)
            carta=cartasj[carta].valor;
        else
            carta=15-cartasj[carta].valor;
        // Each index starts at the previous one, so every multiset of up to eight values is tried
        // once in nondecreasing order. A sum counts only when estar accepts every value in it.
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

    public void almacenajug(){
        // Values are copied into the existing ucartas and ucartasm objects, so those arrays need
        // at least ncj and ncmes entries.
        unc =ncj;uordult=false;
        for (int c=0;c<ncj;c++){
            ucartas[c].valor=cartasj[c].valor;ucartas[c].palo=cartasj[c].palo;
        }
        uncmes=ncmes;
        for (int m=0;m<ncmes;m++){
            ucartasm[m].valor=cartasm[m].valor;ucartasm[m].palo=cartasm[m].palo;
        }
    }

    tcarta[] jugcar;
    ttirada tirada = new ttirada(0, new tcarta[8], false);
    boolean ordult;

    Handler HandlerOrd;

    public boolean ocultavult(){
        // While pausado2 is set, a tap only cancels the pending HandlerOrd work and redraws the
        // board. It returns true, so JugClick treats the tap as used.
        if (pausado2){
            HandlerOrd.removeCallbacksAndMessages(null);
            pausado2=false;
            dcarmes(cartasm,ncmes,select);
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
            if (ncj ==0 && nco ==0 && ncartas==40) cargadialogs();
            return true;
        }
        else return false;
    }

    private void pulsap(){
        if ((!oland||marind) && findViewById(R.id.tableMarc).getVisibility()==View.VISIBLE){
            puntos(mospun, online);
            dncartas();
        }
        if ((!oland||marind) && findViewById(R.id.tablePartida).getVisibility()==View.VISIBLE) partida(mospar);
    }

    public boolean JugClick(int car) {
        if (!ocultavult()) {
            pulsap();
            if (!pausado && pfinanimacion == 0) {
                if (tirada.caro != -1) {
                    if (!online) {
                        setBackgroundEmpty(Icartasj[tirada.caro]);
                        tirada.caro = -1;
                    }
                }
                int carcom = 0, suma, s7mj = 0;
                boolean iguald = false;
                // In escoba the played card counts toward the 15. In scopa only the selected table
                // cards are summed and must equal the played card.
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
                // With nothing selected this always holds, because no single card reaches 15 and
                // the scopa sum stays 0. Such a throw is refused whenever poder finds a capture.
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
                // In scopa, a combination of several cards is refused when a single table card
                // matches the played value.
                if ((suma == cartasj[car].valor) && scopa && (carcom > 1) && iguald) {
                    psonido(R.raw.error);
                    Toast.makeText(getApplicationContext(), getString(R.string.mismovalor), Toast.LENGTH_SHORT).show();
                    return false;
                }
                if (((suma == 15) && !scopa) || ((suma==cartasj[car].valor) && scopa)) ordult = false;
                if (carcom != 0) almacenajug();
                ncj --;

                // This slot is always written, but nj only advances on a capture, so a thrown
                // card's entry is overwritten later.
                jugcar[nj] = cartasj[car];
                if (carcom != 0) nj++;

                for (int c = car; c < ncj; c++) cartasj[c] = cartasj[c + 1];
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
                            // Decrementing m rechecks the same index, because the next card has
                            // just shifted into it.
                            m--;
                        }
                    }
                } else {
                    if (!online) psonido(R.raw.echar);
                }
                // The loop runs up to ncmes inclusive, which also clears the slot freed by the
                // last shift; select needs ncmes + 1 entries.
                for (int m = 0; m <= ncmes; m++)
                    select[m] = false;
                // In scopa, clearing the table does not count once the two piles hold all 40
                // cards. jugesc records the size of the pile at that moment.
                if ((ncmes == 0) && (!scopa || ((nj + no) < 40))) {
                    jugesc[nej] = nj;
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
                finjug(car, false, ncj);
                return true;
            } else return false;
        } else return true;
    }

}
