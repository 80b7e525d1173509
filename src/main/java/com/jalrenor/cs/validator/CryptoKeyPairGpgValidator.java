package com.jalrenor.cs.validator;

import com.jalrenor.bh.acl.consumer.model.CryptoKeyPair;
import com.jalrenor.bh.acl.error.BundleBadRequestException;
import com.jalrenor.bh.acl.error.base.BundleException;
import com.jalrenor.bh.acl.error.factory.BundleExceptionFactory;
import com.jalrenor.cs.util.jws.CryptoGpgUtil;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

/**
 * Checks that the private key, opened with the passphrase, and the public key are ASCII-armored
 * OpenPGP keys of one pair: a fixed text signed with the private key must verify with the public
 * key.
 */
@UtilityClass
public class CryptoKeyPairGpgValidator {
    private static final String PROBE = "key-pair check";

    public static void validate(@NonNull CryptoKeyPair keyPair) throws BundleBadRequestException {
        boolean isValidPair;
        try {
            isValidPair = CryptoGpgUtil.isValidSignature(keyPair, CryptoGpgUtil.createSignature(keyPair, PROBE));
        } catch (BundleException e) {
            throw BundleExceptionFactory.buildBadRequestException(e, "Not a valid GPG key pair: " + e.getMessage());
        }
        if (!isValidPair) {
            throw BundleExceptionFactory.buildBadRequestException("The GPG public key does not belong to the private key");
        }
    }
}
