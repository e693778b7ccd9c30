/*
 * Starts a fingerprint scan through FingerprintManagerCompat and forwards each outcome to an
 * optional FingerprintCallback. Only when every device check passes does authenticate report
 * onAuthenticationStart, create a fresh CancellationSignal, store it in the static field and begin
 * scanning. cancelAuthentication cancels whichever signal was stored last.
 */
package com.quamevo.applockone.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;

import com.quamevo.applockone.LockApplication;

/**
 * Precondition checks run in order (hardware, secure lock screen, enrolled fingerprints), and only
 * the first failing one is reported. The callback may be null. authenticate returns the signal of
 * the attempt it started, or null when a check failed, so each screen can cancel its own attempt.
 */
public class FingerprintHelper {
    /**
     * Holds only the latest attempt's signal. After two authenticate calls, cancelAuthentication
     * stops just the second; the first can only be cancelled through the signal it returned.
     */
    public static CancellationSignal cancellationSignal;

    public static CancellationSignal authenticate(final FingerprintCallback callback) {

        FingerprintManagerCompat fingerprintManagerCompat = FingerprintManagerCompat.from(LockApplication.getInstance());
        if (!fingerprintManagerCompat.isHardwareDetected()) {
            if (callback != null) {
                callback.onNoHardware();
            }
        } else {
            KeyguardManager keyguardManager = (KeyguardManager) LockApplication.getInstance().getSystemService(Context.KEYGUARD_SERVICE);
            // isKeyguardSecure is false when no PIN, pattern or password protects the device; in
            // that case no scan is started.
            if (!keyguardManager.isKeyguardSecure()) {
                if (callback != null) {
                    callback.onNoSecureLock();
                }
            } else if (!fingerprintManagerCompat.hasEnrolledFingerprints()) {
                if (callback != null) {
                    callback.onNoFingerprintEnrolled();
                }
            } else {
                if (callback != null) {
                    // This runs before the new signal is stored, so calling cancelAuthentication
                    // from inside this callback would cancel the previous attempt, not this one.
                    callback.onAuthenticationStart();
                }

                cancellationSignal = new CancellationSignal();

                // A null CryptoObject means the result is not bound to any key. Every system
                // callback is passed through unchanged when a callback was given.
                fingerprintManagerCompat.authenticate(null, 0, cancellationSignal, new FingerprintManagerCompat.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errMsgId, CharSequence errString) {
                        if (callback != null) {
                            callback.onAuthenticationError(errMsgId, errString);
                        }
                    }

                    @Override
                    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                        if (callback != null) {
                            callback.onAuthenticationHelp(helpMsgId, helpString);
                        }
                    }

                    @Override
                    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                        if (callback != null) {
                            callback.onAuthenticationSucceeded(result);
                        }
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        if (callback != null) {
                            callback.onAuthenticationFailed();
                        }
                    }
                }, null);
                return cancellationSignal;
            }
        }
        return null;
    }

    public static void cancelAuthentication() {
        // Null until the first scan starts. Calling cancel again on an already cancelled signal
        // does nothing.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
    }

    /**
     * Each authenticate call yields exactly one of onNoHardware, onNoSecureLock or
     * onNoFingerprintEnrolled. Otherwise it yields onAuthenticationStart followed by scan events,
     * where help and failed events may repeat before a final success or error.
     */
    public interface FingerprintCallback {
        void onNoHardware();

        void onAuthenticationStart();

        void onNoSecureLock();

        void onNoFingerprintEnrolled();

        void onAuthenticationError(int errMsgId, CharSequence errString);

        void onAuthenticationHelp(int helpMsgId, CharSequence helpString);

        void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result);

        void onAuthenticationFailed();
    }
}
