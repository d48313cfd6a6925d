package com.pridazo.newdiary.utils.fingerprint;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

/**
 * A class that tells you fingerprint availability or showing it's state via provided enum
 */
public class FingerprintAvailability {

    /**
     * Checks fingerprint availability
     *
     * @param context context of application we use this to access device resources
     * @return an enum value that indicates fingerprint availability
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static Availability getAvailability(Context context) {
        if (FingerprintManagerCompat.from(context).isHardwareDetected()) {
            KeyguardManager keyguardManager = (KeyguardManager)
                    context.getSystemService(Context.KEYGUARD_SERVICE);
            FingerprintManagerCompat fingerprintManagerCompat =
                    FingerprintManagerCompat.from(context);
            // The lock screen must be secured by a PIN, pattern or password before fingerprints
            // can be used.
            if (!keyguardManager.isKeyguardSecure()) {
                return Availability.NOT_BLOCKED;
            } else if (!fingerprintManagerCompat
                    .hasEnrolledFingerprints()) {
                return Availability.NO_FINGERPRINTS;
            }
            return Availability.READY;
        } else {
            return Availability.NOT_SUPPORTED;
        }
    }

    public enum Availability {
        /**
         * Fingerprints is not supported by device
         */
        NOT_SUPPORTED,
        /**
         * Device neither protected by PIN nor Pattern
         */
        NOT_BLOCKED,
        /**
         * No fingerprints prints were added by user
         */
        NO_FINGERPRINTS,
        /**
         * Fingerprints is ready to use
         */
        READY
    }
}
