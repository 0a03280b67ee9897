/*
 * Derives a shared secret by XORing two Base64-decoded strings, and supplies the pieces of a
 * request signature: a clock reading, a random nonce, URL encoding, and an MD5 hex digest over
 * sorted parameters with the secret appended. Callers add the timestamp and nonce as parameters
 * before calling sign, so both are covered by the digest.
 */
package com.eltetix.x.common.net.sign;

import android.support.annotation.NonNull;
import android.util.Base64;

import com.eltetix.x.common.util.UrlCodec;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public final class Signer {
    private static final Random random = new SecureRandom();

    /**
     * Package-visible so signing code in the same package can pass it to sign.
     */
    final String secret;

    public Signer(String cipherText, String keyText) {
        this.secret = xorDecode(cipherText, keyText);
    }

    static long timestampMillis() {
        return System.currentTimeMillis();
    }

    static String randomNonce() {
        return String.valueOf(Math.abs(random.nextInt()) % 2000000000);
    }

    // MD5 hex digest of the sorted key=value pairs followed by the key
    static String sign(@NonNull List<KeyValuePair> params, String key) throws IOException {
        // Sorts the caller's list in place, so the digest does not depend on insertion order; for
        // example [b=2, a=1] with key K is hashed as the text a=1b=2K.
        Collections.sort(params);

        StringBuilder sb = new StringBuilder();
        for (KeyValuePair kvp : params) {
            sb.append(kvp.key).append("=").append(kvp.value);
        }
        sb.append(key);

        byte[] digestBytes;
        try {
            digestBytes = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
        } catch (GeneralSecurityException e) {
            // A missing digest algorithm is reported as an IOException, the one checked exception
            // callers must handle.
            throw new IOException(e);
        }

        StringBuilder sbDigest = new StringBuilder();
        for (byte b : digestBytes) {
            int v = b & 0xFF;
            String s = Integer.toHexString(v);
            // Pads single-digit values so each byte gives two hex characters, e.g. 0x0A becomes
            // 0a, and the 16-byte digest always yields 32 characters.
            if (s.length() == 1) {
                sbDigest.append("0");
            }
            sbDigest.append(s);
        }

        return sbDigest.toString();
    }

    static String urlEncode(String s) {
        return UrlCodec.encode(s, "UTF-8");
    }

    // Base64-decodes both values and XORs the data with the repeating key
    private static String xorDecode(String secretEncrypted, String key) {
        byte[] keyData = Base64.decode(key, android.util.Base64.DEFAULT);
        byte[] secretData = Base64.decode(secretEncrypted, android.util.Base64.DEFAULT);
        for (int i = 0; i < secretData.length; i++) {
            // The key repeats over the data: with a 4-byte key, data byte 5 is XORed with key byte
            // 1. An empty key with non-empty data throws ArithmeticException.
            int keyIndex = i % keyData.length;
            secretData[i] = (byte) (secretData[i] ^ keyData[keyIndex]);
        }
        // Decoded with the platform default charset.
        return new String(secretData);
    }

}
