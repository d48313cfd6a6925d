/*
 * Adapts the platform fingerprint callbacks to the FingerprintCallback of the dialog fragment
 * passed in. The error and help codes and texts are dropped, so the fragment learns only which of
 * the four outcomes happened. startAuth begins a scan with a fresh CancellationSignal, and
 * cancelAuth stops that scan.
 */
package com.pridazo.newdiary.utils.fingerprint.listener;

import android.annotation.TargetApi;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.support.v4.app.DialogFragment;

import com.pridazo.newdiary.utils.fingerprint.callback.FingerprintCallback;

/**
 * Listens to the fingerprint sensor and hands each result on to the fragment's FingerprintCallback.
 */
@TargetApi(23)
public class FingerprintListener extends FingerprintManager.AuthenticationCallback {

    private final FingerprintCallback callback;
    private CancellationSignal cancellationSignal;

    public FingerprintListener(DialogFragment fragment) {
        // The cast throws ClassCastException at construction if the fragment does not implement
        // FingerprintCallback.
        callback = (FingerprintCallback) fragment;
    }

    public void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {
        cancellationSignal = new CancellationSignal();
        manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    public void cancelAuth() {
        // Must come after startAuth; before it, cancellationSignal is still null.
        cancellationSignal.cancel();
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        callback.onFingerprintError();
    }

    @Override
    public void onAuthenticationFailed() {
        callback.onFingerprintFailed();
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        callback.onFingerprintHelp();
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        callback.onFingerprintSuccess();
    }
}
