package com.pridazo.newdiary.utils.fingerprint.callback;

/**
 * What the fingerprint sensor reports to the dialog that listens to it.
 */
public interface FingerprintCallback {
    void onFingerprintError();

    void onFingerprintFailed();

    void onFingerprintHelp();

    void onFingerprintSuccess();
}
