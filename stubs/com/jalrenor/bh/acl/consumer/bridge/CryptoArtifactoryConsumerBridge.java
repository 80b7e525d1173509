package com.jalrenor.bh.acl.consumer.bridge;

import com.jalrenor.bh.acl.consumer.model.CryptoKeyPair;
import com.jalrenor.bh.acl.consumer.model.CryptoVaultPath;
import com.jalrenor.bh.acl.error.base.BundleException;
import com.jalrenor.bh.acl.error.factory.BundleExceptionFactory;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Stand-in for the com.jalrenor.bh.acl library's bridge to Artifactory, and for the Artifactory key
 * store and the Vault behind it. Key pairs are kept in memory for the life of the service. A pair
 * stored with Vault references keeps only those; its keys are read, when it is fetched, from the
 * files {@code <vaultRoot>/<path>/<key>} that the references name.
 */
@RequiredArgsConstructor
public class CryptoArtifactoryConsumerBridge {
    private final Map<String, CryptoKeyPair> keyPairs = new ConcurrentHashMap<>();
    private final Path vaultRoot;

    @NonNull
    public List<CryptoKeyPair> getKeys() {
        return List.copyOf(keyPairs.values());
    }

    @NonNull
    public CryptoKeyPair getKeyPair(@NonNull String name) throws BundleException {
        CryptoKeyPair keyPair = keyPairs.get(name);
        if (Objects.isNull(keyPair)) {
            throw BundleExceptionFactory.buildNotFoundException("Key pair not found: %s", name);
        }
        if (Objects.isNull(keyPair.getVaultKey())) {
            return keyPair;
        }
        return keyPair.toBuilder()
                .publicKey(readFromVault(keyPair.getVaultPublicKey()))
                .privateKey(readFromVault(keyPair.getVaultPrivateKey()))
                .passphrase(readFromVault(keyPair.getVaultPassphrase()))
                .build();
    }

    public void createKeyPair(@NonNull CryptoKeyPair keyPair) throws BundleException {
        if (Objects.nonNull(keyPairs.putIfAbsent(keyPair.getName(), keyPair))) {
            throw BundleExceptionFactory.buildConflictException("Key pair already exists: %s", keyPair.getName());
        }
    }

    public void updateKeyPair(@NonNull CryptoKeyPair keyPair) throws BundleException {
        if (Objects.isNull(keyPairs.replace(keyPair.getName(), keyPair))) {
            throw BundleExceptionFactory.buildNotFoundException("Key pair not found: %s", keyPair.getName());
        }
    }

    public void deleteKeyPair(@NonNull String name) throws BundleException {
        if (Objects.isNull(keyPairs.remove(name))) {
            throw BundleExceptionFactory.buildNotFoundException("Key pair not found: %s", name);
        }
    }

    private String readFromVault(CryptoVaultPath vaultPath) throws BundleException {
        if (Objects.isNull(vaultPath)) {
            return null;
        }
        Path secret = vaultRoot.resolve(vaultPath.getPath()).resolve(vaultPath.getKey());
        try {
            return Files.readString(secret);
        } catch (IOException e) {
            throw BundleExceptionFactory.buildInternalServerException(e, "Failed to read the Vault secret " + secret);
        }
    }
}
