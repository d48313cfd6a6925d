package com.pridazo.newdiary.utils.fingerprint.callback;

/**
 * Implemented by the activity that hosts the fingerprint dialog, which reports a recognised finger.
 */
public interface FingerprintStatusListener {
    void onFingerprintResult(FingerprintResult result);

    enum FingerprintResult {
        FINGERPRINT_STATUS_SUCCESS
    }
}
