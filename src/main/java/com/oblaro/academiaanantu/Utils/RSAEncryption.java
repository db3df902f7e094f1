/*
 * Encrypts a string with the embedded RSA public key, so only the holder of the matching private
 * key can read it. encryptData parses the key again on every call and keeps no shared state. It
 * reports every failure by logging and returning null, so callers must check for null instead of
 * catching exceptions.
 */
package com.oblaro.academiaanantu.Utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/** Encrypts a password (the login's, the reset's) with the server's RSA public key. */
public class RSAEncryption {

    /**
     * 2048-bit RSA public key, base64 X.509 (SubjectPublicKeyInfo). The key pair was generated for
     * this build; the server holds the private half (here the backend stand-in's passwordKey).
     */
    private static final String PUBLIC_KEY =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA3dF4rQ1UCWxHs2YOdBunauS8TpKGTOs/y1nJ"
                    + "W0nPp8jjOsRgaZc1G+nrDE0v78zi6gaWITGF/eBofeUX4QT62sgnaKBvOf6ZF764D3xpxEGUjK3MPglc"
                    + "VHZZ9tanZD+Vwj1aFByjopZPfN7CuYApfWbcm8oGitsVsh0fA8lzqESKyTB3Z7cmD9nsrpQLB9QU8EGK"
                    + "yDzmAnIbemjCDM81XNmrJTFTJRdksEhHsITZme/7l1qPJzBSk+jLSrDVc6X5ae2/RDjWwLsmXx881zE9"
                    + "rID1MdtAv4f30gea/tvQkO9TM9oFT3Tkath6TcbW4REe7JGIskskRbt0903R6GGuRwIDAQAB";

    /** RSA/ECB/PKCS1Padding of the UTF-8 text, as base64 without line breaks; null if it fails. */
    public static String encryptData(String text) {
        try {
            byte[] keyBytes = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
            // X509EncodedKeySpec matches the SubjectPublicKeyInfo layout that the base64 text
            // decodes to.
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // With a 2048-bit key and PKCS#1 v1.5 padding, at most 245 bytes of UTF-8 fit (256
            // minus 11). Longer text makes doFinal throw, and a null text throws in getBytes; both
            // end in the catch below.
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the ciphertext on one line.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            // Concatenating with "" turns a null message into the text "null".
            ProjectUtils.showLog("RSAEncryption", "" + e.getMessage());
            return null;
        }
    }
}
