package org.jfrog.security.crypto.signing.jws;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Iterator;
import java.util.Objects;

import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.jcajce.JcaPGPObjectFactory;
import org.bouncycastle.openpgp.operator.jcajce.JcaKeyFingerprintCalculator;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentVerifierBuilderProvider;
import org.bouncycastle.openpgp.operator.jcajce.JcePBESecretKeyDecryptorBuilder;

/**
 * Stand-in for the org.jfrog.security.crypto signing library's JWS over OpenPGP keys, on Bouncy
 * Castle. The JWS is base64url(header) "." base64url(payload) "." base64url(signature), where the
 * signature is a binary OpenPGP signature over the signing input, header "." payload.
 */
public class JwsImpl implements Jws {
    private static final String HEADER = "{\"alg\":\"PGP\"}";

    @Override
    public String createJwsSignature(byte[] payload, byte[] privateKey, String passphrase) throws PGPException, IOException {
        String signingInput = encode(HEADER.getBytes(StandardCharsets.UTF_8)) + "." + encode(payload);
        PGPSecretKey secretKey = findSigningKey(privateKey);
        char[] password = Objects.isNull(passphrase) ? new char[0] : passphrase.toCharArray();
        PGPSignatureGenerator generator = new PGPSignatureGenerator(
                new JcaPGPContentSignerBuilder(secretKey.getPublicKey().getAlgorithm(), HashAlgorithmTags.SHA256),
                secretKey.getPublicKey());
        generator.init(PGPSignature.BINARY_DOCUMENT,
                secretKey.extractPrivateKey(new JcePBESecretKeyDecryptorBuilder().build(password)));
        generator.update(signingInput.getBytes(StandardCharsets.US_ASCII));
        return signingInput + "." + encode(generator.generate().getEncoded());
    }

    @Override
    public boolean verifyJwsSignature(byte[] publicKey, String jws) throws PGPException, IOException {
        int end = jws.lastIndexOf('.');
        if (jws.indexOf('.') == end) {
            throw new IllegalArgumentException("Not a compact JWS");
        }
        Object signatures = new JcaPGPObjectFactory(Base64.getUrlDecoder().decode(jws.substring(end + 1))).nextObject();
        if (!(signatures instanceof PGPSignatureList signatureList) || signatureList.isEmpty()) {
            throw new IllegalArgumentException("The JWS holds no OpenPGP signature");
        }
        PGPSignature signature = signatureList.get(0);
        PGPPublicKey key = new PGPPublicKeyRingCollection(PGPUtil.getDecoderStream(new ByteArrayInputStream(publicKey)),
                new JcaKeyFingerprintCalculator()).getPublicKey(signature.getKeyID());
        if (Objects.isNull(key)) {
            return false;
        }
        signature.init(new JcaPGPContentVerifierBuilderProvider(), key);
        signature.update(jws.substring(0, end).getBytes(StandardCharsets.US_ASCII));
        return signature.verify();
    }

    private static PGPSecretKey findSigningKey(byte[] privateKey) throws PGPException, IOException {
        PGPSecretKeyRingCollection keyRings = new PGPSecretKeyRingCollection(
                PGPUtil.getDecoderStream(new ByteArrayInputStream(privateKey)), new JcaKeyFingerprintCalculator());
        for (PGPSecretKeyRing keyRing : keyRings) {
            Iterator<PGPSecretKey> keys = keyRing.getSecretKeys();
            while (keys.hasNext()) {
                PGPSecretKey key = keys.next();
                if (key.isSigningKey()) {
                    return key;
                }
            }
        }
        throw new IllegalArgumentException("No OpenPGP signing key found");
    }

    private static String encode(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
