package com.jalrenor.cs.service;

import com.jalrenor.bh.acl.consumer.bridge.CryptoArtifactoryConsumerBridge;
import com.jalrenor.bh.acl.consumer.model.CryptoKeyPair;
import com.jalrenor.bh.acl.error.BundleNotImplementedException;
import com.jalrenor.bh.acl.error.base.BundleException;
import com.jalrenor.bh.acl.error.factory.BundleExceptionFactory;
import com.jalrenor.cs.util.jws.CryptoGpgUtil;
import com.jalrenor.cs.util.jws.CryptoRsaUtil;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class CryptoSignaturesService {
    /**
     * These values must equal CryptoKeysService.KEY_TYPE_GPG and KEY_TYPE_RSA, otherwise stored
     * keys cannot be used for signing.
     */
    private static final String TYPE_GPG = "GPG";
    private static final String TYPE_RSA = "RSA";

    private final CryptoArtifactoryConsumerBridge bridgeToArtifactory;

    /**
     * Queries for the key-pair with the given name, and creates a signature over the given payload.
     *
     * @param keyPairName Name of the key-pair.
     * @param payload     Payload to sign.
     * @return The signature in a JWS format.
     * @throws BundleException In case querying for the key failed.
     */
    @NonNull
    public String createSignature(@NonNull String keyPairName, @NonNull String payload) throws BundleException {
        CryptoKeyPair keyPair = bridgeToArtifactory.getKeyPair(keyPairName);
        // A key stored outside "db" skips the type check in CryptoKeysService, so any type can
        // reach this point. Unknown types are reported as 501, not 400.
        switch (keyPair.getType()) {
            case TYPE_GPG:
                return CryptoGpgUtil.createSignature(keyPair, payload);
            case TYPE_RSA:
                return CryptoRsaUtil.createSignature(keyPair, payload);
            default:
                throw buildUnsupportedTypeException(keyPair);
        }
    }

    /**
     * Queries for the key-pair with the given name, and verifies that the signature is a valid signature over the payload. Throws 400
     * otherwise.
     *
     * @param keyPairName Name of the key-pair.
     * @param signature   A signature in a JWS format, which is cryptographically valid for the payload it represents.
     * @throws BundleBadRequestException The signature is invalid.
     * @throws BundleException           In case querying for the key failed.
     */
    public void verifySignature(@NonNull String keyPairName, @NonNull String signature) throws BundleException {
        CryptoKeyPair keyPair = bridgeToArtifactory.getKeyPair(keyPairName);
        boolean isValidSignature;
        switch (keyPair.getType()) {
            case TYPE_GPG:
                isValidSignature = CryptoGpgUtil.isValidSignature(keyPair, signature);
                break;
            case TYPE_RSA:
                isValidSignature = CryptoRsaUtil.isValidSignature(keyPair, signature);
                break;
            default:
                throw buildUnsupportedTypeException(keyPair);
        }
        // Only a well-formed signature that fails to match becomes a 400. Parse or key errors
        // inside the utility classes surface as 500.
        if (!isValidSignature) {
            throw BundleExceptionFactory.buildBadRequestException("Invalid signature");
        }
    }

    /**
     * Handles the case of an unsupported type of crypto key.
     *
     * @param keyPair Contents of the key-pair.
     * @return A {@link BundleException} instance, which when thrown, will produce an HTTP response with code 501.
     */
    @NonNull
    private BundleNotImplementedException buildUnsupportedTypeException(@NonNull CryptoKeyPair keyPair) {
        // This carries 501 so that an unsupported type is told apart from a malformed request
        // (400).
        return BundleExceptionFactory.buildNotImplementedException("Unsupported key type: %s", keyPair.getType());
    }
}
