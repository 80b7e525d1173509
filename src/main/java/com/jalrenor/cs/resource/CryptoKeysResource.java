/*
 * Exposes key-pair management and signing as a JAX-RS resource under crypto/keys, limited to the
 * admin role. Each endpoint passes its path name and raw body straight to the key or signature
 * service and only chooses the response status and entity. Parsing and validation happen in the
 * services, and their BundleExceptions propagate out of the endpoints unchanged.
 */
package com.jalrenor.cs.resource;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;
import static javax.ws.rs.core.MediaType.TEXT_PLAIN;

import com.jalrenor.bh.acl.error.base.BundleException;
import com.jalrenor.cs.resource.model.CryptoKeyPairSummary;
import com.jalrenor.cs.service.CryptoKeysService;
import com.jalrenor.cs.service.CryptoSignaturesService;

import java.util.List;

import javax.annotation.security.RolesAllowed;
import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import lombok.NonNull;

import org.springframework.stereotype.Controller;

@Controller
@Consumes(APPLICATION_JSON)
@Produces(APPLICATION_JSON)
@Path("crypto/keys")
@RolesAllowed("admin")
public class CryptoKeysResource {

    private final CryptoKeysService cryptoKeysService;
    private final CryptoSignaturesService cryptoSignaturesService;

    @Inject
    public CryptoKeysResource(@NonNull CryptoKeysService cryptoKeysService, @NonNull CryptoSignaturesService cryptoSignaturesService) {
        this.cryptoKeysService = cryptoKeysService;
        this.cryptoSignaturesService = cryptoSignaturesService;
    }

    @GET
    public Response getKeys() throws BundleException {
        List<CryptoKeyPairSummary> response = cryptoKeysService.getKeys();
        // Returns summaries, which the mapper limits to name, alias and type.
        return Response.ok().entity(response).build();
    }

    @GET
    @Path("/{keyPairName}")
    @Produces(TEXT_PLAIN)
    public Response getPublicKey(@PathParam("keyPairName") @NonNull String keyPairName) throws BundleException {
        // The method-level TEXT_PLAIN overrides the class-level JSON type, so the public key goes
        // back as a bare string.
        String publicKey = cryptoKeysService.getPublicKey(keyPairName);
        return Response.ok().entity(publicKey).build();
    }

    @POST
    public Response storeKeyPair(@NonNull String payload) throws BundleException {
        // The JSON body goes to the service unparsed, so malformed input is rejected there.
        // Success is 201 with no body.
        cryptoKeysService.storeKeyPair(payload);
        return Response.status(201).build();
    }

    @PUT
    @Path("/{keyPairName}")
    public Response updateKeyPair(@PathParam("keyPairName") @NonNull String keyPairName, @NonNull String payload) throws BundleException {
        // The service takes the payload first and the name second, the reverse of this method's
        // parameter order.
        cryptoKeysService.updateKeyPair(payload, keyPairName);
        return Response.status(201).build();
    }

    @DELETE
    @Path("/{keyPairName}")
    public Response deleteKeyPair(@PathParam("keyPairName") @NonNull String keyPairName) throws BundleException {
        cryptoKeysService.deleteKeyPair(keyPairName);
        // Success is 204 with no body.
        return Response.status(204).build();
    }

    @POST
    @Path("/{keyPairName}/sign")
    @Consumes(TEXT_PLAIN)
    @Produces(TEXT_PLAIN)
    public Response createSignature(@PathParam("keyPairName") @NonNull String keyPairName, @NonNull String payload) throws BundleException {
        // The body to sign is read as plain text, and the signature is returned as plain text with
        // status 200.
        String signature = cryptoSignaturesService.createSignature(keyPairName, payload);
        return Response.status(200).entity(signature).build();
    }

    @POST
    @Path("/{keyPairName}/verify")
    @Consumes(TEXT_PLAIN)
    public Response verifySignature(@PathParam("keyPairName") @NonNull String keyPairName, @NonNull String signature) throws BundleException {
        // Any return value is ignored, so the 200 status only means the call did not throw.
        cryptoSignaturesService.verifySignature(keyPairName, signature);
        return Response.status(200).build();
    }
}
