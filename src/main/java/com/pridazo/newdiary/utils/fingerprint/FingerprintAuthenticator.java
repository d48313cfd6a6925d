/*
 * Ties fingerprint input to an Android Keystore key so that a sensor match unlocks a cipher.
 * startListening first generates an AES key under the alias "UniDiary" and requires user
 * authentication for it, then sets up an AES/CBC/PKCS7 cipher for encryption with that key. It
 * wraps the cipher in a CryptoObject and hands it to a FingerprintListener built on the given
 * fragment. The listening flag makes repeated start or stop calls do nothing, and stopListening
 * cancels only a session that was actually started.
 */
package com.pridazo.newdiary.utils.fingerprint;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.support.v4.app.DialogFragment;

import com.pridazo.newdiary.utils.fingerprint.listener.FingerprintListener;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * A wrapper class to work with fingerprints on API 23 and newer. Creates the key and the cipher
 * and starts or stops listening for fingerprint input.
 */
@TargetApi(23)
public class FingerprintAuthenticator {

    private final Context context;
    private final DialogFragment fragment;
    /**
     * True only between a successful startListening and the next stopListening.
     */
    private boolean listening = false;

    private Cipher cipher;
    /**
     * Assigned in createKey; initCipher reads the key through it, so createKey must run first.
     */
    private KeyStore keyStore;
    /**
     * Created anew for each session; stopListening cancels through this instance.
     */
    private FingerprintListener listener;

    /**
     * A constructor to initialize
     *
     * @param context  a Context for accessing device services
     * @param fragment a Fragment to be attached and communicate with
     */
    public FingerprintAuthenticator(Context context, DialogFragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    /**
     * Returns false only when the key has been permanently invalidated. Every other keystore or
     * cipher failure is rethrown unchecked.
     */
    private boolean initCipher() {
        try {
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get Cipher", e);
        }

        try {
            // The Android Keystore needs load(null) before a key can be fetched by alias.
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey("UniDiary", null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            return false;
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException
                | IOException | NoSuchAlgorithmException | InvalidKeyException e) {
            throw new RuntimeException("Failed to init Cipher", e);
        }
    }

    /**
     * Called on every start, so each session generates a new key under the same alias. Failures
     * are only printed, which leaves initCipher to fail when it reads the key.
     */
    private void createKey() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,"AndroidKeyStore");
            keyStore.load(null);
            keyGenerator.init(new
                    KeyGenParameterSpec.Builder("UniDiary",
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();
        } catch (KeyStoreException | IOException | CertificateException | NoSuchAlgorithmException
                | InvalidAlgorithmParameterException | NoSuchProviderException e) {
            e.printStackTrace();
        }

    }

    /**
     * Checks if we're listening for fingerprint input
     *
     * @return true if we listen for input
     * false if not
     */
    public boolean isListening() {
        return listening;
    }

    /**
     * Starts listening for fingerprint input if it's available and not already listening
     */
    public void startListening() {
        if (!listening) {
            createKey();
            // If the key is invalidated, nothing starts and listening stays false, so a later call
            // tries again with a newly generated key.
            if (initCipher()) {
            FingerprintManager manager = (FingerprintManager)
                    context.getSystemService(Context.FINGERPRINT_SERVICE);
            FingerprintManager.CryptoObject cryptoObject =
                    new FingerprintManager.CryptoObject(cipher);
            listener = new FingerprintListener(fragment);
            listener.startAuth(manager, cryptoObject);
            // Set last, so a failure before this point leaves the object not listening.
            listening = true;
        }
        }
    }

    /**
     * Stops listening for fingerprint input
     */
    public void stopListening() {
        if (listening) {
            listener.cancelAuth();
            listening = false;
        }
    }
}
