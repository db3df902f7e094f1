package com.oblaro.academiaanantu.Utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/** Encrypts the password for the login request with the server's RSA public key. */
public class RSAEncryption {

    /**
     * 2048-bit RSA public key, base64 X.509 (SubjectPublicKeyInfo). The key pair was generated for
     * this build; only the public half is kept here.
     */
    private static final String PUBLIC_KEY =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtaaI2dwqxG6XLkcOLx1CQLgsaLrjRW6EeGHO"
                    + "Z4JXt7JTapzv5jK25XZSwbEv6Wi4MPl4MKM0p9FZP2dCeDE01YTozI/a6vQ64m98d3vTFN3wzktGhRPX"
                    + "hFB6Se4WMc4SqueGlvrdZkJrVmFOQj7aP5Cb9uDz+J5rxcZIpYNJOSt2S4LqDwJQ664uPwG6UN6DjxTu"
                    + "5Yds2VtzgmXuIaMAVBWupPX10jmS52zQ+bAiYh6nacYU4YQN5ZLJw/pVT0+5NCv80pazyHN+sN9JYrsY"
                    + "iLuKjj/hFv9FUFGpd5VY4w1sycIiXBO9/kmHtaIkR/ApcIU31fA9JE4IeW0LqfYOQQIDAQAB";

    /** RSA/ECB/PKCS1Padding of the UTF-8 text, as base64 without line breaks; null if it fails. */
    public static String encryptData(String text) {
        try {
            byte[] keyBytes = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            ProjectUtils.showLog("RSAEncryption", "" + e.getMessage());
            return null;
        }
    }
}
