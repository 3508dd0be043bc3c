/*
 * Checks Security.verifyPurchase against a freshly generated RSA key pair. The matching signature
 * passes; changed data, another key's signature, a malformed or empty signature and an empty key
 * all fail; an unparseable key throws.
 */
package com.syviria.gPlay;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {
    private static final String DATA = "{\"productId\":\"gold_10\",\"purchaseToken\":\"tok-1\"}";

    /**
     * The standard encoder's output from java.util.Base64 is what android.util.Base64 DEFAULT
     * decodes, so keys and signatures made here read back unchanged.
     */
    private static String sign(KeyPair keys, String data) throws Exception {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signer.sign());
    }

    @Test
    public void acceptsOnlyTheKeyOwnersSignatureOfTheData() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        String key = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        String signature = sign(keys, DATA);

        assertTrue(Security.verifyPurchase(key, DATA, signature));
        assertFalse(Security.verifyPurchase(key, DATA.replace("tok-1", "tok-2"), signature));
        // The same data is signed by a second pair's private key, so only the key differs.
        assertFalse(Security.verifyPurchase(key, DATA, sign(generator.generateKeyPair(), DATA)));
        assertFalse(Security.verifyPurchase(key, DATA, "not base64!"));
        assertFalse(Security.verifyPurchase(key, DATA, ""));
        assertFalse(Security.verifyPurchase("", DATA, signature));
        // This key string can't be read as an RSA public key, so generatePublicKey's IOException
        // escapes instead of a false result.
        assertThrows(java.io.IOException.class, () -> Security.verifyPurchase("bm90IGEga2V5", DATA, signature));
    }
}
