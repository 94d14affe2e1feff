/*
 * Signs a request payload together with a timeout, the current time in seconds and a random nonce,
 * and keeps all four so they can be sent with the request. The default signer hashes the text with
 * SHA-1 and returns lowercase hex, and any Signer can be passed in place of it.
 */
package galbetia.matrix.service;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import okio.ByteString;

public class MatrixSignature {
    /**
     * Returns null when SHA-1 or UTF-8 is unavailable, so the signature field can then be null.
     */
    private static final Signer sDefaultSigner = new Signer() {
        @Override
        public String sign(String input) {
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-1");
                digest.update(input.getBytes("UTF-8"));
                // The 20-byte digest becomes 40 lowercase hex characters.
                return ByteString.of(digest.digest()).hex();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return null;
        }
    };
    /**
     * 密钥签名 nsg
     */
    public final String signature;

    /**
     * nonce n
     */
    public final String nonce;

    /**
     * 时间戳，单位为秒 t
     */
    public final long timestamp_s;

    /**
     * 有效时间 tn
     */
    public final long timeout_s;

    public interface Signer {
        String sign(String input);
    }

    public MatrixSignature(String payload) {
        this(payload, DEFAULT_AUTH_TIMEOUT);
    }

    public MatrixSignature(String payload, long timeout_s) {
        this(payload, timeout_s, sDefaultSigner);
    }

    public static final long DEFAULT_AUTH_TIMEOUT = 300; // 300s

    public MatrixSignature(String payload, long timeout_s, Signer signer) {
        // Truncates the current time to whole seconds.
        this.timestamp_s = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());  //timestamp
        this.timeout_s = timeout_s;
        this.nonce = genNonce(timestamp_s, 16); //randomstr
        //$NSG= sha1($tn.$t.$n.$post_body);
        String toEncode = String.valueOf(timeout_s) + timestamp_s + nonce + payload;
        // Concatenates the parts with no separators in the order timeout, timestamp, nonce,
        // payload. For example, timeout 300 and timestamp 1000 give "3001000" followed by the
        // nonce and the payload.
        this.signature = signer.sign(toEncode);
    }

    private static final String BASE = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /**
     * Draws each of the length characters independently from the 62-character alphabet using
     * SecureRandom.
     */
    private String genNonce(long seed, int length) {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; ++i) {
            int nextIndex = random.nextInt(BASE.length());
            sb.append(BASE.charAt(nextIndex));
        }
        return sb.toString();
    }
}
