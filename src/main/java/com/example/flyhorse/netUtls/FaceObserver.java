/*
 * Callback pair for FaceHttpManager: success gets the raw body and onError gets the failure.
 * context is passed to send, which uses it for toasts.
 */
package com.example.flyhorse.netUtls;

import android.content.Context;

/** Result of a FaceHttpManager (ID-card OCR) call, delivered on the main thread. */
public abstract class FaceObserver {
    public final Context context;

    public FaceObserver(Context context) {
        this.context = context;
    }

    public abstract void success(String responseString);

    public abstract void onError(int code, String msg, String resposeString);
}
