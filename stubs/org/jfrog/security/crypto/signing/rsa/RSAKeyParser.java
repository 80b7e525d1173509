package org.jfrog.security.crypto.signing.rsa;

import java.io.IOException;
import java.io.StringReader;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.util.Objects;

import lombok.experimental.UtilityClass;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.PKCSException;

/**
 * Stand-in for the org.jfrog.security.crypto signing library's RSA key parser, on Bouncy Castle.
 * Reads PEM keys; an encrypted private key is opened with the passphrase.
 */
@UtilityClass
public class RSAKeyParser {
    /**
     * The JDK's own providers lack ciphers that OpenSSL uses for encrypted keys, such as
     * AES/CBC/PKCS7Padding.
     */
    private static final Provider PROVIDER = new BouncyCastleProvider();
    private static final JcaPEMKeyConverter CONVERTER = new JcaPEMKeyConverter().setProvider(PROVIDER);

    /**
     * Reads a PKCS#1 or PKCS#8 private key, plain or encrypted (OpenSSL's encrypted PEM or
     * ENCRYPTED PRIVATE KEY). The passphrase may be null for a plain key.
     */
    public static PrivateKey parsePrivateKey(String pem, String passphrase)
            throws IOException, OperatorCreationException, PKCSException {
        char[] password = Objects.isNull(passphrase) ? new char[0] : passphrase.toCharArray();
        Object object = readPem(pem);
        if (object instanceof PEMEncryptedKeyPair encryptedKeyPair) {
            object = encryptedKeyPair.decryptKeyPair(new JcePEMDecryptorProviderBuilder().setProvider(PROVIDER).build(password));
        } else if (object instanceof PKCS8EncryptedPrivateKeyInfo encryptedKeyInfo) {
            object = encryptedKeyInfo.decryptPrivateKeyInfo(new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider(PROVIDER).build(password));
        }
        if (object instanceof PEMKeyPair keyPair) {
            return CONVERTER.getKeyPair(keyPair).getPrivate();
        }
        if (object instanceof PrivateKeyInfo keyInfo) {
            return CONVERTER.getPrivateKey(keyInfo);
        }
        throw new IllegalArgumentException("Not a PEM private key");
    }

    /**
     * Reads a PUBLIC KEY or RSA PUBLIC KEY.
     */
    public static PublicKey parsePublicKey(String pem) throws IOException {
        if (readPem(pem) instanceof SubjectPublicKeyInfo keyInfo) {
            return CONVERTER.getPublicKey(keyInfo);
        }
        throw new IllegalArgumentException("Not a PEM public key");
    }

    private static Object readPem(String pem) throws IOException {
        try (PEMParser parser = new PEMParser(new StringReader(pem))) {
            return parser.readObject();
        }
    }
}
