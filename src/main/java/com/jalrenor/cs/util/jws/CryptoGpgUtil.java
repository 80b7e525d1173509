package com.jalrenor.cs.util.jws;

import com.jalrenor.bh.acl.consumer.model.CryptoKeyPair;
import com.jalrenor.bh.acl.error.base.BundleException;
import com.jalrenor.bh.acl.error.factory.BundleExceptionFactory;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

import org.jfrog.security.crypto.signing.jws.Jws;
import org.jfrog.security.crypto.signing.jws.JwsImpl;

/**
 * A utility class for GPG keys. Constructs JWS objects according to JSON Web Signature, and
 * verifies JWS objects of GPG format.
 */
@UtilityClass
public class CryptoGpgUtil {
    /**
     * A single JwsImpl instance is shared by every call in this class.
     */
    private static final Jws JWS = new JwsImpl();

    /**
     * Creates a JWS object, along with its signature, using the GPG private key.
     *
     * @param keyPair Contents of the key-pair.
     * @param payload Payload to sign.
     * @return The JWS object in a compact serialization format.
     */
    @NonNull
    public static String createSignature(@NonNull CryptoKeyPair keyPair, @NonNull String payload)
            throws BundleException {
        try {
            // Both the key text and the payload are encoded with the platform default charset. The
            // verifying side must see the same bytes.
            byte[] privateKey = keyPair.getPrivateKey().getBytes();
            return JWS.createJwsSignature(payload.getBytes(), privateKey, keyPair.getPassphrase());
        } catch (Exception e) {
            throw BundleExceptionFactory.buildInternalServerException(
                    e, "Failed to sign the payload with the GPG private key");
        }
    }

    /**
     * Verifies the JWS signature against the public key.
     *
     * @param keyPair   Contents of the key-pair.
     * @param signature Signature of the payload.
     * @return true if the signature was made with the private key matching the public key, false otherwise.
     */
    public static boolean isValidSignature(@NonNull CryptoKeyPair keyPair, @NonNull String signature)
            throws BundleException {
        try {
            byte[] publicKey = keyPair.getPublicKey().getBytes();
            // Only the public key and the JWS are given, so the signed payload is the one embedded
            // in the JWS itself.
            return JWS.verifyJwsSignature(publicKey, signature);
        } catch (Exception e) {
            throw BundleExceptionFactory.buildInternalServerException(
                    e, "Failed to verify the signature with the GPG public key");
        }
    }
}
