package com.game.escoba;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Activity1 extends recordutils implements MediaPlayer.OnPreparedListener {

    int altoc;
    int anchoc;
    int gnj;
    Canvas marjugCan;
    ImageView marjugIv;
    int ncj;
    int ncmes;
    int nco;
    int nej;
    int nj;
    double oalto;
    double oancho;
    boolean oland;
    Bitmap rmback;
    int sepm;
    int unc;
    int uncmes;
    tcarta[] jugcar;
    tcarta[] cartasj;
    tcarta[] cartasm;
    tcarta[] ucartasm;
    ImageView[] Icartasm;
    ImageView[] Icartasj;
    boolean[] select;
    int[] jugesc;
    int cpad;
    int vel;
    boolean pausado;
    int pfinanimacion;
    boolean mospun;
    int animacion;
    boolean cartashd;
    TextView[] Tjug;
    int hjug;

    public void finjug(int car2, boolean verant, int ncj) {
        int animacion = this.animacion;
        // Animation is skipped when online, when animacion is neither 1 nor 2, or when animacion
        // is 1 and nothing was captured (ncmes == uncmes + 1). Otherwise finanimacionjug runs
        // later, from the end listener.
        if (animacion != 2 && (animacion != 1 || this.ncmes == this.uncmes + 1) || online) {
            finanimacionjug(verant);
        } else {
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
                // HD cards widen the gap by 5/3.5, so 0.5 becomes about 0.714.
                gapFactor = gapFactor * 5.0 / 3.5;
            }
            int handSlots = ncj + 1;
            // A slot step is one card plus cpad on each side plus the gap, anchoc + cpad*(gap +
            // 2).
            double stepFactor = gapFactor + 2.0;
            // Position of the played card while it was still in the hand
            int playedX = (int) ((Width() - ((cpad * 2 + anchoc) * handSlots + cpad * gapFactor * ncj)) / 2.0)
                    + (int) (anchoc + cpad * stepFactor) * car2;
            int playedY = (int) ((Height() - getStatusBarHeight()) * (heightFactor * 2.0 / 3.0 + yOffsetFactor)
                    + ((Height() - getStatusBarHeight()) / 3.0 * heightFactor - (altoc + this.cpad * 2))
                    * centerFactor);
            // Top of a card centred in the middle third. Example: height minus status bar 1200,
            // altoc 150, cpad 10 gives 400 + (400 - 170)/2 = 515.
            int tableY = (int) ((Height() - getStatusBarHeight()) / 3.0
                    + ((Height() - getStatusBarHeight()) / 3.0 - (altoc + this.cpad * 2)) / 2.0);
            if (this.ncmes != this.uncmes + 1) {
                // Cards were captured: captured ones fly to the corner, the rest close up
                int keptCount = 0;
                for (int pos = 0; pos < this.uncmes + 1; pos++) {
                    // Index uncmes is the played card itself, which flies to the bottom-right
                    // corner with the captured cards.
                    if (pos == this.uncmes) {
                        animations[pos] = new TranslateAnimation(0.0F, Width() - this.cpad - playedX, 0.0F,
                                Height() - getStatusBarHeight() - this.cpad - playedY);
                    } else {
                        int captured;
                        // When unc is 0, every previous table card counts as captured. Otherwise a
                        // card is kept only if the same valor and palo is still in cartasm.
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
                        // A row of n cards is (anchoc + 2cpad)*n + cpad*gap*(n-1) wide and
                        // centred. Example: Width 1000, anchoc 100, cpad 10, gap 0.5, n 3 gives
                        // width 370, start 315, step 125.
                        int oldStart = (int) Math.round((Width() - ((this.anchoc + this.cpad * 2) * this.uncmes
                                + Math.round(this.cpad * gapFactor * (this.uncmes - 1)))) / 2.0);
                        int newStart = (int) Math.round((Width() - ((this.anchoc + this.cpad * 2) * this.ncmes
                                + Math.round(this.cpad * gapFactor * (this.ncmes - 1)))) / 2.0);
                        int newX;
                        // If the row is wider than the screen, cards are spread evenly from 0 to
                        // Width - anchoc - 2cpad. This divides by n - 1.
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
                    // Example: vel 900 gives 200 ms.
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
            // The hand held ncj + 1 cards before the play. Skipping car2 leaves ncj cards, which
            // move into a row of ncj slots.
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
            Tjug[hjug].setVisibility(View.GONE);
            // The played card is raised so it is drawn over the table cards while it moves. The
            // layout is then refreshed so the new child order takes effect.
            Icartasj[car2].bringToFront();
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.LayoutP);
            layout.requestLayout();
            layout.invalidate();
            int handCard = 0;
            // Only animations[0] gets a listener. All animations share the same duration, so its
            // end stands for the end of all of them; animations[0] always exists because uncmes +
            // 1 >= 1.
            animations[0].setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation1) {
                    // The fill-after translations are cleared here before finanimacionjug redraws
                    // the views in their new places.
                    int card = 0;
                    for (int pos = 0; pos < Math.max(Activity1.this.ncmes, Activity1.this.uncmes + 1); pos++) {
                        if (pos == Math.max(Activity1.this.ncmes, Activity1.this.uncmes + 1) - 1) {
                            // The last table slot's animation always belongs to the played card's
                            // hand view Icartasj[car2], not to an Icartasm view. In both branches
                            // that slot holds the played card's path.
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

    public void finanimacionjug(boolean verant) {
        int pos = 0;
        // finjug set pfinanimacion to 12 or 2 while paused; 0 marks that no animation end is
        // pending.
        pfinanimacion = 0;
        for (int card = 0; card < 3; card++) {
            Icartasj[card].bringToFront();
        }
        // The counts 3 and 20 are fixed, so Icartasj and Icartasm must hold at least that many
        // views. Table views are raised last and end up above the hand.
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
        // gnj must be updated only after dmonj. dmonj draws only pile positions >= gnj, the ones
        // added since the last draw.
        gnj = nj;
        // With verant set, no scoring is done and ordenador is not called.
        if (!verant) {
            if (!online) {
                puntos(mospun, online);
            }
            // When nco and ncj are both 0 and dar returns true, the method returns before
            // ordenador is called.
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
        // This is the extra shift per escoba in portrait. It is 0 when the pile view is taller
        // than 0.7 of a card.
        double escobaStep = this.oancho / 5.0 * marjugIv.getLayoutParams().height / this.oalto;
        if (marjugIv.getLayoutParams().height > altoc * 0.7) {
            escobaStep = 0.0;
        }
        double cardStep;
        if (marjugIv.getLayoutParams().height > altoc * 0.7) {
            // Example: sepm 6, view height 100, oalto 200 gives 3. A shorter view doubles this to
            // 6. The step never goes below 1 pixel.
            cardStep = Math.round(sepm * marjugIv.getLayoutParams().height / this.oalto);
        } else {
            cardStep = Math.round(sepm * 2 * marjugIv.getLayoutParams().height / this.oalto);
        }
        double landStep = 1.0;
        if (cardStep < 1.0) {
            cardStep = 1.0;
        }
        double landRound = Math.round(sepm * anchoc / this.oancho);
        // landStep stays 1 unless the scaled step is at least 1.
        if (!(landRound < 1.0)) {
            landStep = landRound;
        }
        // escobas also counts escobas before gnj, so later cards keep the same offsets they would
        // have had in a full redraw.
        int escobas = 0;
        for (int pos = 0; pos < cartas; pos++) {
            int found = 0;
            for (int k = 0; k < nej; k++) {
                if (pos == jugesc[k]) {
                    // Positions below gnj are already on marjugCan and are not drawn again.
                    if (pos >= gnj) {
                        Matrix matrix = new Matrix();
                        Bitmap bitmap = numeros(jugcar[pos]);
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
                            // The card is scaled first and then rotated, so it lies sideways
                            // across the pile.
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
}
