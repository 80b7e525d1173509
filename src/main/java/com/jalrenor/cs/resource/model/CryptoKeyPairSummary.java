/*
 * Holds the name, alias and type of a key-pair as an immutable value. Jackson writes it as
 * snake_case JSON and reads it back through the Lombok builder instead of a constructor.
 */
package com.jalrenor.cs.resource.model;

import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * A summary of a cryptographic key-pair.
 */

@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@JsonDeserialize(builder = CryptoKeyPairSummary.CryptoKeyPairSummaryBuilderImpl.class)
@Getter
@SuperBuilder
public class CryptoKeyPairSummary {
    private final String name;
    private final String alias;
    private final String type;

    /**
     * Jackson instantiates this builder to deserialize. The empty withPrefix matches Lombok's
     * unprefixed builder methods such as name(...), and the snake_case naming here lets snake_case
     * JSON keys bind to those methods.
     */
    @JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
    @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
    static final class CryptoKeyPairSummaryBuilderImpl
            extends CryptoKeyPairSummaryBuilder<CryptoKeyPairSummary, CryptoKeyPairSummaryBuilderImpl> {
    }
}
