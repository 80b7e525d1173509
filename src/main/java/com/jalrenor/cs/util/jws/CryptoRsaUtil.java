package com.jalrenor.cs.util.jws;

import com.jalrenor.bh.acl.consumer.model.CryptoKeyPair;
import com.jalrenor.bh.acl.error.base.BundleException;
import com.jalrenor.bh.acl.error.factory.BundleExceptionFactory;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.JWSVerifier;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jose.crypto.factories.DefaultJWSVerifierFactory;

import java.security.PrivateKey;
import java.security.PublicKey;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

import org.jfrog.security.crypto.signing.rsa.RSAKeyParser;

/**
 * A utility class for RSA keys. Constructs JWS objects according to JSON Web Signature, and
 * verifies JWS objects of RSA format.
 */
@UtilityClass
public class CryptoRsaUtil {

    /**
     * Creates a JWS object, along with its signature, using the RSA private key.
     *
     * @param keyPair Contents of the key-pair.
     * @param payload Payload to sign.
     * @return The JWS object in a compact serialization format.
     */
    @NonNull
    public static String createSignature(@NonNull CryptoKeyPair keyPair, @NonNull String payload)
            throws BundleException {
        try {
            // The passphrase is passed along so that encrypted private keys can be decrypted
            // during parsing.
            PrivateKey privateKey = RSAKeyParser.parsePrivateKey(keyPair.getPrivateKey(), keyPair.getPassphrase());
            // The algorithm is fixed to RS256 and recorded in the header, which is where the
            // verifier reads it from.
            JWSHeader headers = new JWSHeader.Builder(JWSAlgorithm.RS256).build();
            JWSObject jws = new JWSObject(headers, new Payload(payload));
            jws.sign(new RSASSASigner(privateKey));
            // Compact form is header.payload.signature, with each part base64url-encoded.
            return jws.serialize();
        } catch (Exception e) {
            throw BundleExceptionFactory.buildInternalServerException(
                    e, "Failed to sign the payload with the RSA private key");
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
            // Malformed input makes parse() throw, which ends up as a 500, not a false result.
            JWSObject jwsObject = JWSObject.parse(signature);
            DefaultJWSVerifierFactory factory = new DefaultJWSVerifierFactory();
            PublicKey publicKey = RSAKeyParser.parsePublicKey(keyPair.getPublicKey());
            // The verifier is chosen from the header's alg, so any RSA algorithm the factory
            // supports is accepted, not only RS256. An algorithm unfit for an RSA public key makes
            // this call throw.
            JWSVerifier verifier = factory.createJWSVerifier(jwsObject.getHeader(), publicKey);
            // Returns false when the signature does not match this public key.
            return jwsObject.verify(verifier);
        } catch (Exception e) {
            throw BundleExceptionFactory.buildInternalServerException(
                    e, "Failed to verify the signature with the RSA public key");
        }
    }
}
