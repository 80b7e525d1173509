/*
 * Registers the key and signature services and the REST resource as Spring beans. Both services
 * are built on the same injected bridge field, and the resource bean takes the two service beans
 * as parameters, so Spring must create the services first.
 */
package com.jalrenor.cs.config;

import com.jalrenor.bh.acl.consumer.bridge.CryptoArtifactoryConsumerBridge;
import com.jalrenor.cs.resource.CryptoKeysResource;
import com.jalrenor.cs.service.CryptoKeysService;
import com.jalrenor.cs.service.CryptoSignaturesService;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class CryptoServiceBeansConfig {
    /**
     * Set by the Lombok-generated constructor and shared by both service beans.
     */
    private final CryptoArtifactoryConsumerBridge bridgeToArtifactory;

    @Bean
    public CryptoKeysService cryptoKeysService() {
        return new CryptoKeysService(bridgeToArtifactory);
    }

    @Bean
    public CryptoSignaturesService cryptoSignaturesService() {
        return new CryptoSignaturesService(bridgeToArtifactory);
    }

    @Bean
    public CryptoKeysResource cryptoKeysResource(@NonNull CryptoKeysService keysService, @NonNull CryptoSignaturesService signaturesService) {
        return new CryptoKeysResource(keysService, signaturesService);
    }
}
