package com.jalrenor.bh.acl.consumer.model;

import lombok.Builder;
import lombok.Getter;

/**
 * Stand-in for the com.jalrenor.bh.acl library's key-pair model: the key text itself (store type
 * "db") or the Vault references to it (store type "vault").
 */
@Getter
@Builder(toBuilder = true)
public class CryptoKeyPair {
    private final String name;
    private final String alias;
    private final String type;
    private final String publicKey;
    private final String privateKey;
    private final String passphrase;
    private final String vaultKey;
    private final CryptoVaultPath vaultPublicKey;
    private final CryptoVaultPath vaultPrivateKey;
    private final CryptoVaultPath vaultPassphrase;
}
