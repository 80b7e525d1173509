package com.jalrenor.bh.acl.consumer.model;

import lombok.Builder;
import lombok.Getter;

/**
 * Stand-in for the com.jalrenor.bh.acl library's Vault reference: a secret's path and its key.
 */
@Getter
@Builder
public class CryptoVaultPath {
    private final String path;
    private final String key;
}
