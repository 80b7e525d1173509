package com.jalrenor.cs.validator;

import com.jalrenor.bh.acl.consumer.model.CryptoKeyPair;
import com.jalrenor.bh.acl.consumer.model.CryptoVaultPath;
import com.jalrenor.bh.acl.error.BundleBadRequestException;
import com.jalrenor.bh.acl.error.factory.BundleExceptionFactory;

import java.util.Objects;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

/**
 * Checks that a key-pair holds what every store type needs: a name and a type, and either the key
 * text (store type "db") or the Vault references to it (store type "vault"). The passphrase is
 * optional for both.
 */
@UtilityClass
public class CryptoKeyPairContentsValidator {

    public static void validate(@NonNull CryptoKeyPair keyPair) throws BundleBadRequestException {
        requireText(keyPair.getName(), "name");
        requireText(keyPair.getType(), "type");
        // The mapper sets only the Vault references for a "vault" pair, and only the key text for a
        // "db" pair.
        if (Objects.isNull(keyPair.getVaultKey()) && Objects.isNull(keyPair.getVaultPublicKey()) && Objects.isNull(keyPair.getVaultPrivateKey())) {
            requireText(keyPair.getPublicKey(), "public key");
            requireText(keyPair.getPrivateKey(), "private key");
            return;
        }
        requireText(keyPair.getVaultKey(), "vault key");
        requireVaultPath(keyPair.getVaultPublicKey(), "public key");
        requireVaultPath(keyPair.getVaultPrivateKey(), "private key");
        if (Objects.nonNull(keyPair.getVaultPassphrase())) {
            requireVaultPath(keyPair.getVaultPassphrase(), "passphrase");
        }
    }

    private static void requireVaultPath(CryptoVaultPath vaultPath, @NonNull String what) throws BundleBadRequestException {
        if (Objects.isNull(vaultPath)) {
            throw BundleExceptionFactory.buildBadRequestException("Key pair has no vault reference for its %s", what);
        }
        requireText(vaultPath.getPath(), "vault path of its " + what);
        requireText(vaultPath.getKey(), "vault key of its " + what);
    }

    private static void requireText(String value, @NonNull String what) throws BundleBadRequestException {
        if (Objects.isNull(value) || value.isBlank()) {
            throw BundleExceptionFactory.buildBadRequestException("Key pair has no %s", what);
        }
    }
}
