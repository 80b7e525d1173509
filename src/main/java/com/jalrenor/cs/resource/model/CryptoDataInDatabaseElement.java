/*
 * Holds the key material of a key pair kept in the database, as read from a request's data object.
 * Jackson builds it through the Lombok builder subclass below, using snake_case names such as
 * public_key, private_key and passphrase.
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
@JsonDeserialize(builder = CryptoDataInDatabaseElement.CryptoDataInDatabaseElementBuilderImpl.class)
public class CryptoDataInDatabaseElement {
    private final String publicKey;
    private final String privateKey;
    private final String passphrase;

    /**
     * Lombok fills in this declared builder class. The annotations let Jackson call its unprefixed
     * methods under snake_case names.
     */
    @JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
    @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
    static final class CryptoDataInDatabaseElementBuilderImpl extends CryptoDataInDatabaseElementBuilder<CryptoDataInDatabaseElement, CryptoDataInDatabaseElementBuilderImpl> {
    }

}
