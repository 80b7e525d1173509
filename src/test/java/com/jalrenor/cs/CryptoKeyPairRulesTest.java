/*
 * Checks the key-pair rules without Spring or HTTP: the service is built straight from
 * CryptoServiceBeansConfig over an in-memory bridge rooted at the test key folder, and the signing
 * utilities are called directly on pairs read from that folder.
 */
package com.jalrenor.cs;

import static com.jalrenor.cs.TestKeys.dbData;
import static com.jalrenor.cs.TestKeys.read;
import static com.jalrenor.cs.TestKeys.request;
import static com.jalrenor.cs.TestKeys.rsaData;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.jalrenor.bh.acl.consumer.bridge.CryptoArtifactoryConsumerBridge;
import com.jalrenor.bh.acl.consumer.model.CryptoKeyPair;
import com.jalrenor.bh.acl.error.BundleBadRequestException;
import com.jalrenor.bh.acl.error.base.BundleException;
import com.jalrenor.cs.config.CryptoServiceBeansConfig;
import com.jalrenor.cs.service.CryptoKeysService;
import com.jalrenor.cs.util.jws.CryptoGpgUtil;
import com.jalrenor.cs.util.jws.CryptoRsaUtil;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The rules that storing and signing rest on: the validators behind CryptoKeysService, and the
 * key handling behind the signing utilities.
 */
class CryptoKeyPairRulesTest {
    private final CryptoKeysService keysService =
            new CryptoServiceBeansConfig(new CryptoArtifactoryConsumerBridge(Path.of(TestKeys.VAULT_ROOT))).cryptoKeysService();

    @Test
    void storeRejectsInvalidPairsAsBadRequests() throws Exception {
        Map<String, Object> withoutPrivateKey = new HashMap<>(rsaData());
        withoutPrivateKey.remove("private_key");
        // The Vault references name a public key but no private key, so the contents validator
        // takes the vault branch and finds no reference for the private key.
        Map<String, Object> vaultWithoutPrivateKey = Map.of("key", "signing", "public_key", Map.of("path", "rsa", "key", "public"));

        // Each request breaks one rule: a missing name, type or private key, a vault pair without
        // a private-key reference, the rsa private key beside the other folder's public key, a
        // wrong passphrase, GPG keys sent as RSA, and an unknown type.
        for (String json : new String[] {
                request(null, "RSA", "db", rsaData()),
                request("no-type", null, "db", rsaData()),
                request("no-private-key", "RSA", "db", withoutPrivateKey),
                request("no-vault-private-key", "RSA", "vault", vaultWithoutPrivateKey),
                request("other-public-key", "RSA", "db", dbData("other", "rsa", read("rsa", "passphrase"))),
                request("wrong-passphrase", "RSA", "db", dbData("rsa", "rsa", "not-the-passphrase")),
                request("gpg-as-rsa", "RSA", "db", dbData("gpg", "gpg", read("gpg", "passphrase"))),
                request("unknown-type", "DSA", "db", rsaData())}) {
            assertThatThrownBy(() -> keysService.storeKeyPair(json)).as(json).isInstanceOf(BundleBadRequestException.class);
        }
        // The bridge was created empty with this instance, so an empty listing shows that no
        // rejected request was stored.
        assertThat(keysService.getKeys()).isEmpty();
    }

    @Test
    void encryptedRsaKeyOpensOnlyWithItsPassphrase() throws Exception {
        CryptoKeyPair keyPair = CryptoKeyPair.builder()
                .publicKey(read("rsa", "public")).privateKey(read("rsa", "private")).passphrase(read("rsa", "passphrase")).build();

        assertThat(CryptoRsaUtil.isValidSignature(keyPair, CryptoRsaUtil.createSignature(keyPair, "text"))).isTrue();
        // Without its passphrase the encrypted private key cannot be opened, and the utility
        // throws status 500; the RSA validator wraps that kind of failure as a 400, as the
        // wrong-passphrase case above expects.
        assertThatThrownBy(() -> CryptoRsaUtil.createSignature(keyPair.toBuilder().passphrase(null).build(), "text"))
                .isInstanceOf(BundleException.class).hasFieldOrPropertyWithValue("status", 500);
    }

    @Test
    void gpgSignatureWithAnAlteredHeaderDoesNotVerify() throws Exception {
        CryptoKeyPair keyPair = CryptoKeyPair.builder()
                .publicKey(read("gpg", "public")).privateKey(read("gpg", "private")).passphrase(read("gpg", "passphrase")).build();
        String jws = CryptoGpgUtil.createSignature(keyPair, "text");

        // Keeps the payload and signature but puts another header before the first dot; the
        // signature covers header and payload together, so verification must return false rather
        // than throw.
        assertThat(CryptoGpgUtil.isValidSignature(keyPair, "eyJhbGciOiJub25lIn0" + jws.substring(jws.indexOf('.')))).isFalse();
    }
}
