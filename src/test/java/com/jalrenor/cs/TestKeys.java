package com.jalrenor.cs;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * Key material under src/test/resources/vault, laid out as the Vault stand-in reads it
 * (folder/key), and the JSON bodies of key-pair requests.
 */
final class TestKeys {
    static final String VAULT_ROOT = "src/test/resources/vault";

    private TestKeys() {
    }

    static String read(String folder, String key) {
        try {
            return Files.readString(Path.of(VAULT_ROOT, folder, key));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The data of a "db" pair whose keys are the files of the given folders.
     */
    static Map<String, Object> dbData(String publicFolder, String privateFolder, String passphrase) {
        Map<String, Object> data = new HashMap<>();
        data.put("public_key", read(publicFolder, "public"));
        data.put("private_key", read(privateFolder, "private"));
        data.put("passphrase", passphrase);
        return data;
    }

    /**
     * The data of the "db" pair of the rsa folder, with its passphrase.
     */
    static Map<String, Object> rsaData() {
        return dbData("rsa", "rsa", read("rsa", "passphrase"));
    }

    static String request(String name, String type, String storeType, Map<String, Object> data) throws IOException {
        Map<String, Object> body = new HashMap<>();
        body.put("name", name);
        body.put("type", type);
        body.put("store_type", storeType);
        body.put("data", data);
        return new ObjectMapper().writeValueAsString(body);
    }
}
