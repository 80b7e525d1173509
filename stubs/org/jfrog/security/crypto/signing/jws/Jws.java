package org.jfrog.security.crypto.signing.jws;

/**
 * Stand-in for the org.jfrog.security.crypto signing library's JWS interface over OpenPGP keys.
 */
public interface Jws {
    /**
     * Signs the payload with an ASCII-armored OpenPGP secret key, opened with the passphrase.
     *
     * @return A compact JWS whose signature part is an OpenPGP signature over the signing input.
     */
    String createJwsSignature(byte[] payload, byte[] privateKey, String passphrase) throws Exception;

    /**
     * @return true when the JWS was signed by the pair of the ASCII-armored OpenPGP public key,
     *         false when its signature does not match.
     */
    boolean verifyJwsSignature(byte[] publicKey, String jws) throws Exception;
}
