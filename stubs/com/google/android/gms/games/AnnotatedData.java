// Stand-in for the Play Games results (not the real library).
package com.google.android.gms.games;

public class AnnotatedData<T> {
    private final T dato;

    public AnnotatedData(T dato) {
        this.dato = dato;
    }

    public T get() {
        return dato;
    }
}
