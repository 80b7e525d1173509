/*
 * Holds the parsed top-level request for storing or updating a key pair, read from snake_case JSON
 * through the builder below.
 */
package com.jalrenor.cs.resource.model;

import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.Map;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@JsonDeserialize(builder = CryptoKeyPairRequest.CryptoKeyPairRequestBuilderImpl.class)
public class CryptoKeyPairRequest {
    private final String name;
    private final String type;
    /**
     * The mapper accepts only "db" or "vault" here, compared case-sensitively.
     */
    private final String storeType;
    /**
     * Kept as an untyped map because its shape depends on store_type. The mapper later converts it
     * to the matching element class.
     */
    private final Map<?, ?> data;

    @JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
    @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
    static final class CryptoKeyPairRequestBuilderImpl extends CryptoKeyPairRequestBuilder<CryptoKeyPairRequest, CryptoKeyPairRequestBuilderImpl> {
    }

}
