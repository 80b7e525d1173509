package com.jalrenor.cs.service;

import com.jalrenor.bh.acl.consumer.bridge.CryptoArtifactoryConsumerBridge;
import com.jalrenor.bh.acl.consumer.model.CryptoKeyPair;
import com.jalrenor.bh.acl.error.BundleBadRequestException;
import com.jalrenor.bh.acl.error.base.BundleException;
import com.jalrenor.bh.acl.error.factory.BundleExceptionFactory;
import com.jalrenor.cs.mapper.CryptoKeyPairRequestMapper;
import com.jalrenor.cs.resource.model.CryptoKeyPairRequest;
import com.jalrenor.cs.resource.model.CryptoKeyPairSummary;
import com.jalrenor.cs.validator.CryptoKeyPairContentsValidator;
import com.jalrenor.cs.validator.CryptoKeyPairGpgValidator;
import com.jalrenor.cs.validator.CryptoKeyPairRsaValidator;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class CryptoKeysService {
    /**
     * Store and key types are compared with exact, case-sensitive string matching, so "gpg" or
     * "DB" never match these constants.
     */
    public static final String STORE_TYPE_DB = "db";
    public static final String STORE_TYPE_VAULT = "vault";
    public static final String KEY_TYPE_GPG = "GPG";
    public static final String KEY_TYPE_RSA = "RSA";

    private final CryptoArtifactoryConsumerBridge bridgeToArtifactory;

    @NonNull
    public List<CryptoKeyPairSummary> getKeys() throws BundleException {
        // Each key pair from the bridge is reduced to a summary. The list from toList() is
        // unmodifiable, and it is empty when the bridge returns no keys.
        return bridgeToArtifactory.getKeys().stream()
                .map(CryptoKeyPairRequestMapper::mapCryptoKeyPairSummary)
                .toList();
    }

    /**
     * Returns the public key associated with the given name.
     *
     * @param keyPairName Name of the key-pair.
     * @return The public key in a PEM format.
     * @throws BundleException In case no such key-pair exists.
     */
    @NonNull
    public String getPublicKey(@NonNull String keyPairName) throws BundleException {
        return bridgeToArtifactory.getKeyPair(keyPairName).getPublicKey();
    }

    /**
     * Stores a JSON-like byte sequence that represents a cryptographic key-pair.
     *
     * @param payload A string that respects the {@link CryptoKeyPairRequest} type.
     * @throws BundleException When validation failed.
     */
    public void storeKeyPair(@NonNull String payload) throws BundleException {
        CryptoKeyPairRequest request = CryptoKeyPairRequestMapper.mapKeyPairRequest(payload);
        // On creation, the key-pair name comes from the request body.
        CryptoKeyPair keyPair = CryptoKeyPairRequestMapper.mapCryptoKeyPair(request, request.getName());
        // Validation runs before the bridge call, so a rejected key pair is never sent to be
        // created.
        validateCryptoKeyPair(keyPair, request.getStoreType());
        bridgeToArtifactory.createKeyPair(keyPair);
    }

    /**
     * Updates a JSON-like byte sequence that represents a cryptographic key-pair.
     *
     * @param payload A string that respects the {@link CryptoKeyPairRequest} type.
     * @throws BundleException When validation failed.
     */
    public void updateKeyPair(@NonNull String payload, @NonNull String keyPairName) throws BundleException {
        CryptoKeyPairRequest request = CryptoKeyPairRequestMapper.mapKeyPairRequest(payload);
        // On update, the name argument is used and any name in the request body is ignored.
        CryptoKeyPair keyPair = CryptoKeyPairRequestMapper.mapCryptoKeyPair(request, keyPairName);
        // Both update and store pass the same validation, so an update cannot bypass the
        // type-specific checks.
        validateCryptoKeyPair(keyPair, request.getStoreType());
        bridgeToArtifactory.updateKeyPair(keyPair);
    }

    /**
     * Deletes the key-pair associated with the given name.
     *
     * @param keyPairName Name of the key-pair.
     * @throws BundleException In case no such key-pair exists.
     */
    public void deleteKeyPair(@NonNull String keyPairName) throws BundleException {
        bridgeToArtifactory.deleteKeyPair(keyPairName);
    }

    /**
     * Validates the contents of the key-pair.
     * <p>
     * In addition, in case the key-pair is stored locally (i.e. storeType is "db"), the key-pair is also validated according
     * to its key-type (GPG or RSA). Any other key-type is rejected.
     *
     * @param keyPair A key-pair (private, public) keys, along with an alias, type and type of storage.
     * @throws BundleBadRequestException When validation failed.
     */
    private void validateCryptoKeyPair(@NonNull CryptoKeyPair keyPair, @NonNull String storeType) throws BundleBadRequestException {
        CryptoKeyPairContentsValidator.validate(keyPair);
        // The constant is placed first in equals() so a null storeType does not throw. Any store
        // type other than "db" gets only the contents check, and its key type is accepted
        // unchecked.
        if (STORE_TYPE_DB.equals(storeType)) {
            // A switch on a null String throws NullPointerException, so a null type never reaches
            // the default branch.
            switch (keyPair.getType()) {
                case KEY_TYPE_GPG:
                    CryptoKeyPairGpgValidator.validate(keyPair);
                    break;
                case KEY_TYPE_RSA:
                    CryptoKeyPairRsaValidator.validate(keyPair);
                    break;
                default:
                    // Unknown key types stored in "db" are rejected with a bad-request error.
                    throw BundleExceptionFactory.buildBadRequestException("Unrecognized key-pair type: %s", keyPair.getType());
            }
        }
    }
}
