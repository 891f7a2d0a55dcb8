// Stand-in for the Play services Tasks API (not the real library): a task that is already
// finished, and hands its result or its failure to the listeners on the main looper.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    private final T resultado;
    private final Exception error;

    public Task(T resultado, Exception error) {
        this.resultado = resultado;
        this.error = error;
    }

    public boolean isSuccessful() {
        return error == null;
    }

    /**
     * On failure this still returns the stored value, where the real Task throws.
     */
    public T getResult() {
        return resultado;
    }

    public Task<T> addOnSuccessListener(final OnSuccessListener<? super T> oyente) {
        if (error == null) entrega(() -> oyente.onSuccess(resultado));
        return this;
    }

    /**
     * The activity is ignored; the real Task drops this listener when it stops.
     */
    public Task<T> addOnSuccessListener(Activity actividad, OnSuccessListener<? super T> oyente) {
        return addOnSuccessListener(oyente);
    }

    public Task<T> addOnFailureListener(final OnFailureListener oyente) {
        if (error != null) entrega(() -> oyente.onFailure(error));
        return this;
    }

    public Task<T> addOnCompleteListener(Activity actividad, final OnCompleteListener<T> oyente) {
        entrega(() -> oyente.onComplete(this));
        return this;
    }

    private static void entrega(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
