/*
 * Turns a raw JSON key-pair request into the consumer model's key pair, and turns a stored key
 * pair into a summary. The usual path is mapKeyPairRequest, which parses the payload, and then
 * mapCryptoKeyPair. That method picks a data mapping by store_type and completes the builder with
 * name, alias and type. Both public mapping entry points report parse or conversion failures as
 * bad-request exceptions, and all JSON work shares one static ObjectMapper.
 */
package com.jalrenor.cs.mapper;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.json.JsonReadFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalrenor.bh.acl.consumer.model.CryptoKeyPair;
import com.jalrenor.bh.acl.consumer.model.CryptoVaultPath;
import com.jalrenor.bh.acl.error.BundleBadRequestException;
import com.jalrenor.bh.acl.error.factory.BundleExceptionFactory;
import com.jalrenor.cs.resource.model.CryptoDataInDatabaseElement;
import com.jalrenor.cs.resource.model.CryptoDataInVaultElement;
import com.jalrenor.cs.resource.model.CryptoKeyPairRequest;
import com.jalrenor.cs.resource.model.CryptoKeyPairSummary;

import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

@UtilityClass
public class CryptoKeyPairRequestMapper {
    /**
     * Accepts unescaped control characters, such as literal line breaks inside string values,
     * instead of rejecting them as invalid JSON.
     */
    private static final ObjectMapper JSON_MAPPER = new ObjectMapper().enable(JsonReadFeature.ALLOW_UNESCAPED_CONTROL_CHARS.mappedFeature());

    @NonNull
    public static CryptoKeyPairRequest mapKeyPairRequest(@NonNull String payload) throws BundleBadRequestException {
        try {
            return JSON_MAPPER.readValue(payload, CryptoKeyPairRequest.class);
        } catch (JsonProcessingException e) {
            // Malformed JSON, or JSON that does not fit the request builder, is reported as a bad
            // request instead of a Jackson exception.
            throw BundleExceptionFactory.buildBadRequestException(e, "Key pair request is not valid");
        }
    }

    @NonNull
    public static CryptoKeyPair mapCryptoKeyPair(@NonNull CryptoKeyPairRequest request, @Nullable String name) throws BundleBadRequestException {
        try {
            // The same name fills both name and alias, and a null name passes through unchecked.
            // Catching RuntimeException also covers the IllegalArgumentException that convertValue
            // throws when data does not fit the element type.
            return mapCryptoKeyPairData(request).name(name).alias(name).type(request.getType()).build();
        } catch (RuntimeException e) {
            throw BundleExceptionFactory.buildBadRequestException(e, "Key pair request data is not valid");
        }
    }

    @NonNull
    private static CryptoKeyPair.CryptoKeyPairBuilder mapCryptoKeyPairData(@NonNull CryptoKeyPairRequest request) throws BundleBadRequestException, IllegalArgumentException {
        // Missing data is checked before store_type, so a request lacking both is reported as
        // undefined data.
        if (Objects.isNull(request.getData())) {
            throw BundleExceptionFactory.buildBadRequestException("Undefined key-pair data");
        }

        String storeType = request.getStoreType();

        // The comparison is case-sensitive and puts the literal first, so a null store_type falls
        // through to the error below instead of throwing a NullPointerException.
        if ("db".equals(storeType)) {
            return mapCryptoDataInDatabase(request.getData());
        }

        if ("vault".equals(storeType)) {
            return mapCryptoDataInVault(request.getData());
        }
        // Any other value ends here, including "DB" in a different case.
        throw BundleExceptionFactory.buildBadRequestException("Unrecognized store_type: '%s'", storeType);
    }

    @NonNull
    private static CryptoKeyPair.CryptoKeyPairBuilder mapCryptoDataInDatabase(@NonNull Map<?, ?> data) {
        // Keys must use the snake_case spelling, for example public_key. Unknown keys or wrong
        // value types make convertValue throw IllegalArgumentException.
        CryptoDataInDatabaseElement element = JSON_MAPPER.convertValue(data, CryptoDataInDatabaseElement.class);
        return CryptoKeyPair.builder().publicKey(element.getPublicKey()).privateKey(element.getPrivateKey()).passphrase(element.getPassphrase());
    }

    @NonNull
    private static CryptoKeyPair.CryptoKeyPairBuilder mapCryptoDataInVault(@NonNull Map<?, ?> data) {
        CryptoDataInVaultElement element = JSON_MAPPER.convertValue(data, CryptoDataInVaultElement.class);
        // Only the vault fields are set. Each vault location may be absent and then stays null.
        return CryptoKeyPair.builder()
                .vaultKey(element.getKey())
                .vaultPrivateKey(mapToCryptoVaultPath(element.getPrivateKey()))
                .vaultPublicKey(mapToCryptoVaultPath(element.getPublicKey()))
                .vaultPassphrase(mapToCryptoVaultPath(element.getPassphrase()));
    }

    @Nullable
    private static CryptoVaultPath mapToCryptoVaultPath(@Nullable CryptoDataInVaultElement.CryptoVaultPathElement vaultPath) {
        // Example: {"path": "p", "key": "k"} becomes a vault path with path p and key k.
        return Objects.isNull(vaultPath) ? null : CryptoVaultPath.builder().path(vaultPath.getPath()).key(vaultPath.getKey()).build();
    }

    @NonNull
    public static CryptoKeyPairSummary mapCryptoKeyPairSummary(@NonNull CryptoKeyPair keyPair) {
        // Copies only name, alias and type, so no key material or passphrase reaches the summary.
        return CryptoKeyPairSummary.builder().name(keyPair.getName()).alias(keyPair.getAlias()).type(keyPair.getType()).build();
    }
}
