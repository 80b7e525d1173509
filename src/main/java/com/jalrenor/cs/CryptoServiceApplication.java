package com.jalrenor.cs;

import com.jalrenor.bh.acl.consumer.bridge.CryptoArtifactoryConsumerBridge;
import com.jalrenor.bh.acl.error.BundleExceptionMapper;
import com.jalrenor.cs.config.CryptoServiceBeansConfig;
import com.jalrenor.cs.resource.CryptoKeysResource;

import java.nio.file.Path;

import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.filter.RolesAllowedDynamicFeature;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.web.SecurityFilterChain;

/**
 * Does the host's part for the crypto/keys module: supplies the bridge that
 * CryptoServiceBeansConfig wires, serves its resource through Jersey, and signs users in with HTTP
 * Basic. The configuration is imported, not scanned, so the resource is one bean.
 */
@SpringBootConfiguration
@EnableAutoConfiguration
@Import(CryptoServiceBeansConfig.class)
public class CryptoServiceApplication {

    public static void main(String[] args) {
        SpringApplication.run(CryptoServiceApplication.class, args);
    }

    @Bean
    public CryptoArtifactoryConsumerBridge bridgeToArtifactory(@Value("${vault.root}") Path vaultRoot) {
        return new CryptoArtifactoryConsumerBridge(vaultRoot);
    }

    @Bean
    public ResourceConfig jerseyConfig(CryptoKeysResource cryptoKeysResource) {
        return new ResourceConfig()
                .register(cryptoKeysResource)
                .register(RolesAllowedDynamicFeature.class)
                .register(BundleExceptionMapper.class);
    }

    /**
     * API clients send no CSRF token. The admin role itself is checked by Jersey's
     * RolesAllowedDynamicFeature.
     */
    @Bean
    public SecurityFilterChain securityFilterChain(HttpSecurity http) throws Exception {
        return http.csrf().disable()
                .authorizeRequests().anyRequest().authenticated()
                .and().httpBasic()
                .and().build();
    }
}
