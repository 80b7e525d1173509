/*
 * Describes a key pair kept in a vault, as read from a request's data object. It holds a top-level
 * key plus separate vault locations for the public key, the private key and the passphrase, each
 * given as a path and a key. Both the outer and the nested class are deserialized through Lombok
 * builder subclasses with snake_case JSON names.
 */
package com.jalrenor.cs.resource.model;

import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@JsonDeserialize(builder = CryptoDataInVaultElement.CryptoDataInVaultElementBuilderImpl.class)
public class CryptoDataInVaultElement {
    private final String key;
    /**
     * Each location may be absent, and the mapper then leaves the matching vault path null.
     */
    private final CryptoVaultPathElement publicKey;
    private final CryptoVaultPathElement privateKey;
    private final CryptoVaultPathElement passphrase;

    @Getter
    @SuperBuilder
    @JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
    @JsonDeserialize(builder = CryptoVaultPathElement.CryptoVaultPathElementBuilderImpl.class)
    public static class CryptoVaultPathElement {
        private final String path;
        private final String key;

        /**
         * The naming strategy is repeated on the builder because Jackson reads property names from
         * the builder class when it deserializes through it.
         */
        @JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
        @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
        static final class CryptoVaultPathElementBuilderImpl extends CryptoVaultPathElement.CryptoVaultPathElementBuilder<CryptoVaultPathElement, CryptoVaultPathElementBuilderImpl> {
        }
    }

    /**
     * Same builder setup for the outer class, so keys like public_key map to the nested locations.
     */
    @JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
    @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
    static final class CryptoDataInVaultElementBuilderImpl extends CryptoDataInVaultElementBuilder<CryptoDataInVaultElement, CryptoDataInVaultElementBuilderImpl> {
    }
}
