/*
 * Builds request signatures. SHA hashes text to lowercase hex. getSign joins the request parts
 * into one canonical text and signs it with HMAC-SHA256 under the app key. Both return their bytes
 * through hex.
 */
package com.ixrolia.uniplugin_paactive.request.biap.encrycpt;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求签名
 */
public class BiapEncrypt {

    /**
     * The lowercase hex digest of the text's UTF-8 bytes, by algorithm such as "SHA-256".
     */
    public static String SHA(String text, String algorithm) {
        try {
            return hex(MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            // An unknown algorithm name surfaces as IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * HMAC-SHA256 (hex) keyed by appKey over the lines method, path, query, each X- header as
     * "name:value" (name in lower case, sorted by name) and the body digest.
     */
    public static String getSign(String method, String path, String query, Map<String, String> headers,
                                 String bodySha256, String appKey) {
        // For GET, path /a, query b=1 and headers X-B " 2 ", x-a "1" and Host "h", the text is
        // GET\n/a\nb=1\nx-a:1\nx-b:2\n followed by the digest, with no newline after it.
        StringBuilder text = new StringBuilder(method).append('\n').append(path).append('\n').append(query).append('\n');
        Map<String, String> signed = new TreeMap<>();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            String name = header.getKey().toLowerCase(Locale.ROOT);
            if (name.startsWith("x-")) {
                // Names are lowercased before insertion, so X-Foo and x-foo collide, and the one
                // iterated later wins.
                signed.put(name, header.getValue().trim());
            }
        }
        for (Map.Entry<String, String> header : signed.entrySet()) {
            text.append(header.getKey()).append(':').append(header.getValue()).append('\n');
        }
        text.append(bodySha256);
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(appKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // Formatter treats a negative byte as unsigned, so -1 gives ff, and every byte yields
            // exactly two digits.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
