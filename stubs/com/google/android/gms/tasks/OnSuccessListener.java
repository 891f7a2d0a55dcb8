// Stand-in for the Play services Tasks API (not the real library).
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T resultado);
}
