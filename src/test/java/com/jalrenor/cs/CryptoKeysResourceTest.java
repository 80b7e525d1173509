package com.jalrenor.cs;

import static com.jalrenor.cs.TestKeys.dbData;
import static com.jalrenor.cs.TestKeys.read;
import static com.jalrenor.cs.TestKeys.request;
import static com.jalrenor.cs.TestKeys.rsaData;
import static org.assertj.core.api.Assertions.assertThat;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

/**
 * Each crypto/keys job over HTTP, as a signed-in admin. The key store lives as long as the context,
 * so every test uses names of its own.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "vault.root=" + TestKeys.VAULT_ROOT)
class CryptoKeysResourceTest {
    /**
     * Vault references to the files of the rsa folder, so a "vault" pair built from them resolves
     * to the same keys as rsaData(); the "key" entry is the vault key that the contents validator
     * requires of such a pair.
     */
    private static final Map<String, Object> RSA_VAULT_DATA = Map.of(
            "key", "signing",
            "public_key", Map.of("path", "rsa", "key", "public"),
            "private_key", Map.of("path", "rsa", "key", "private"),
            "passphrase", Map.of("path", "rsa", "key", "passphrase"));

    @Autowired
    private TestRestTemplate anonymous;

    /**
     * withBasicAuth returns a new template, so the autowired one stays without credentials for the
     * unauthorized test.
     */
    private TestRestTemplate admin() {
        return anonymous.withBasicAuth("admin", "admin");
    }

    private ResponseEntity<String> send(HttpMethod method, String path, MediaType type, String body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(type);
        return admin().exchange("/crypto/keys" + path, method, new HttpEntity<>(body, headers), String.class);
    }

    private void store(String json) {
        assertThat(send(HttpMethod.POST, "", MediaType.APPLICATION_JSON, json).getStatusCode()).isEqualTo(HttpStatus.CREATED);
    }

    private String sign(String name, String text) {
        ResponseEntity<String> response = send(HttpMethod.POST, "/" + name + "/sign", MediaType.TEXT_PLAIN, text);
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.OK);
        return response.getBody();
    }

    /**
     * A signature that does not match answers 400, not 200 with a false body, so the status alone
     * tells the outcome.
     */
    private HttpStatus verify(String name, String jws) {
        return send(HttpMethod.POST, "/" + name + "/verify", MediaType.TEXT_PLAIN, jws).getStatusCode();
    }

    @Test
    void listsStoredPairsAsSummaries() throws Exception {
        store(request("listed", "RSA", "db", rsaData()));

        ResponseEntity<String> response = admin().getForEntity("/crypto/keys", String.class);

        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.OK);
        // The listing holds summaries only: the name, an alias equal to the name, and the type,
        // with no key text.
        assertThat(response.getBody()).contains("{\"name\":\"listed\",\"alias\":\"listed\",\"type\":\"RSA\"}");
    }

    @Test
    void returnsThePublicKeyOrNotFound() throws Exception {
        store(request("public", "GPG", "db", dbData("gpg", "gpg", read("gpg", "passphrase"))));

        ResponseEntity<String> response = admin().getForEntity("/crypto/keys/public", String.class);

        assertThat(response.getBody()).isEqualTo(read("gpg", "public"));
        assertThat(response.getHeaders().getContentType()).isEqualTo(MediaType.TEXT_PLAIN);
        // A name the bridge does not hold answers 404.
        assertThat(admin().getForEntity("/crypto/keys/unknown", String.class).getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
    }

    @Test
    void rejectsATakenNameAndBadRequestsWithTheirMessages() throws Exception {
        String json = request("taken", "RSA", "db", rsaData());
        store(json);

        assertThat(send(HttpMethod.POST, "", MediaType.APPLICATION_JSON, json).getStatusCode()).isEqualTo(HttpStatus.CONFLICT);
        ResponseEntity<String> unknownStore = send(HttpMethod.POST, "", MediaType.APPLICATION_JSON, request("odd", "RSA", "disk", Map.of()));
        assertThat(unknownStore.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        // The exception mapper sends the message as a plain-text body, so the text must match
        // exactly.
        assertThat(unknownStore.getBody()).isEqualTo("Unrecognized store_type: 'disk'");
        // Truncated JSON is refused with 400 as well.
        assertThat(send(HttpMethod.POST, "", MediaType.APPLICATION_JSON, "{\"name\":").getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
    }

    @Test
    void updateReplacesThePairOfThePathName() throws Exception {
        store(request("updated", "RSA", "db", rsaData()));
        // The body names "ignored", but an update keys on the path name; the later PUT to /ignored
        // answers 404, showing that the body name created nothing and that an update never creates
        // a pair.
        String gpgPair = request("ignored", "GPG", "db", dbData("gpg", "gpg", read("gpg", "passphrase")));

        // An update answers 201, as a store does.
        assertThat(send(HttpMethod.PUT, "/updated", MediaType.APPLICATION_JSON, gpgPair).getStatusCode()).isEqualTo(HttpStatus.CREATED);
        assertThat(admin().getForObject("/crypto/keys/updated", String.class)).isEqualTo(read("gpg", "public"));
        assertThat(send(HttpMethod.PUT, "/ignored", MediaType.APPLICATION_JSON, gpgPair).getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
    }

    @Test
    void deleteRemovesThePair() throws Exception {
        store(request("deleted", "RSA", "db", rsaData()));

        assertThat(send(HttpMethod.DELETE, "/deleted", null, null).getStatusCode()).isEqualTo(HttpStatus.NO_CONTENT);
        assertThat(send(HttpMethod.DELETE, "/deleted", null, null).getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
    }

    @Test
    void rsaPairSignsAndVerifies() throws Exception {
        store(request("rsa-signer", "RSA", "db", rsaData()));

        String jws = sign("rsa-signer", "release 1.0");

        assertThat(jws.split("\\.")).hasSize(3);
        assertThat(verify("rsa-signer", jws)).isEqualTo(HttpStatus.OK);
        String otherSignature = sign("rsa-signer", "release 2.0").split("\\.")[2];
        // Splices the signature of another text onto the header and payload of the first JWS, e.g.
        // header.payload(release 1.0).signature(release 2.0), which must be refused.
        assertThat(verify("rsa-signer", jws.substring(0, jws.lastIndexOf('.') + 1) + otherSignature)).isEqualTo(HttpStatus.BAD_REQUEST);
    }

    @Test
    void gpgPairSignsAndVerifies() throws Exception {
        store(request("gpg-signer", "GPG", "db", dbData("gpg", "gpg", read("gpg", "passphrase"))));

        String[] jws = sign("gpg-signer", "release 1.0").split("\\.");
        String otherPayload = sign("gpg-signer", "release 2.0").split("\\.")[1];

        assertThat(verify("gpg-signer", String.join(".", jws))).isEqualTo(HttpStatus.OK);
        // Here the payload is swapped and the original signature kept; the signature covers the
        // payload, so this must fail too.
        assertThat(verify("gpg-signer", jws[0] + "." + otherPayload + "." + jws[2])).isEqualTo(HttpStatus.BAD_REQUEST);
    }

    @Test
    void vaultPairSignsWithTheKeysOfItsFolder() throws Exception {
        store(request("vault-signer", "RSA", "vault", RSA_VAULT_DATA));
        store(request("db-verifier", "RSA", "db", rsaData()));

        assertThat(admin().getForObject("/crypto/keys/vault-signer", String.class)).isEqualTo(read("rsa", "public"));
        // The vault pair's keys are read from the files its references name, the same ones
        // rsaData() holds, so a signature made with the vault pair verifies under the db pair.
        assertThat(verify("db-verifier", sign("vault-signer", "release 1.0"))).isEqualTo(HttpStatus.OK);
    }

    @Test
    void signingWithAnUnsupportedTypeIsNotImplemented() throws Exception {
        // The store accepts the EC type; only signing refuses it, with 501.
        store(request("elliptic", "EC", "vault", RSA_VAULT_DATA));

        assertThat(send(HttpMethod.POST, "/elliptic/sign", MediaType.TEXT_PLAIN, "text").getStatusCode()).isEqualTo(HttpStatus.NOT_IMPLEMENTED);
    }

    @Test
    void requestsWithoutCredentialsAreUnauthorized() {
        // The security filter chain requires authentication on every request, so a request without
        // credentials gets 401 before Jersey is reached.
        assertThat(anonymous.getForEntity("/crypto/keys", String.class).getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);
    }
}
