/*
 * Checks that MatrixSignature signs with a hex SHA-1 over timeout, timestamp, nonce and payload
 * joined in that order, with a 16-character alphanumeric nonce.
 */
package galbetia.matrix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Test;

import okio.ByteString;

public class MatrixSignatureTest {

    @Test
    public void signatureIsSha1OfTimeoutTimestampNonceAndPayload() throws Exception {
        MatrixSignature signature = new MatrixSignature("{\"a\":1}", 60);
        assertTrue(signature.nonce.matches("[a-zA-Z0-9]{16}"));
        // For timeout 60 the input starts with "60", then the timestamp and the nonce, then the
        // JSON.
        String input = "60" + signature.timestamp_s + signature.nonce + "{\"a\":1}";
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(input.getBytes(StandardCharsets.UTF_8));
        assertEquals(ByteString.of(digest).hex(), signature.signature);
    }
}
