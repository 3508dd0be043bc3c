/*
 * Decides whether a purchase's signed JSON was signed with the private key that matches a base64
 * public key. verifyPurchase returns false for empty inputs, a signature that isn't base64 and a
 * signature that doesn't match. It throws only when the key itself can't be parsed, which
 * generatePublicKey reports as IOException.
 */
package com.syviria.gPlay;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a purchase's signature against the app's public key (RSA, SHA1withRSA)
 */
public class Security {
    private static final String TAG = "Security";

    /**
     * True only when signature is the base64 signature of signedData by the key's owner.
     *
     * @throws IOException when the key can't be read
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature)
            throws IOException {
        // These checks run before the key is parsed, so an empty key gives false rather than an
        // IOException.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            Log.w(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        PublicKey key = generatePublicKey(base64PublicKey);
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The exact UTF-8 bytes of signedData are verified, so any change to the JSON text,
            // even whitespace, makes verify return false.
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            // Malformed base64 throws IllegalArgumentException, which the catch below turns into
            // false.
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            Log.w(TAG, "Signature verification failed: " + e);
            return false;
        }
    }

    /**
     * The decoded bytes must be an X.509 SubjectPublicKeyInfo for an RSA key; any other content
     * ends in the IOException.
     */
    private static PublicKey generatePublicKey(String encodedPublicKey) throws IOException {
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            throw new IOException("Invalid key specification: " + e);
        }
    }
}
