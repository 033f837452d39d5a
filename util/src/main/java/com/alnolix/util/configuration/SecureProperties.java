package com.alnolix.util.configuration;

import java.io.IOException;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the password properties of a settings file with a passphrase, and decrypts them.
 * Each value is stored as Base64 of a random salt, a random IV and its AES-GCM cipher text, the
 * key derived from the passphrase and the salt with PBKDF2.
 */
public class SecureProperties {

    /** The properties that hold passwords. */
    private static final String[] PASSWORD_PROPERTIES = {"oegw.db.password", "javax.net.ssl.keyStorePassword"};

    private static final int SALT_LENGTH = 16;
    private static final int IV_LENGTH = 12;

    private static SecureProperties instance;

    private final char[] passphrase;

    private SecureProperties(String passphrase) {
        this.passphrase = passphrase.toCharArray();
    }

    /**
     * Sets the passphrase of the shared instance.
     */
    public static void init(String passphrase) {
        instance = new SecureProperties(passphrase);
    }

    public static SecureProperties getInstance() {
        return instance;
    }

    /**
     * @return true if the passphrase has at least 8 characters, only letters and digits, and
     *         both upper and lower case letters
     */
    public static boolean isValid(String passphrase) {
        return passphrase != null && passphrase.length() >= 8 && passphrase.matches("[A-Za-z0-9]+")
                && !passphrase.equals(passphrase.toLowerCase()) && !passphrase.equals(passphrase.toUpperCase());
    }

    /**
     * Rewrites a properties file with its password properties encrypted and {@code encrypted=true}
     * added; every other line is kept. Each line is read as {@link Properties} reads it (any
     * separator, escapes decoded), and a password line is written back as {@code key=<encrypted>}.
     */
    public void processFile(String file) throws IOException {
        final Path path = Paths.get(file);
        final List<String> lines = new ArrayList<String>();
        for (String line : Files.readAllLines(path, StandardCharsets.ISO_8859_1)) {
            final Properties property = new Properties();
            property.load(new StringReader(line));
            for (String key : PASSWORD_PROPERTIES) {
                if (property.containsKey(key)) {
                    line = key + "=" + encrypt(property.getProperty(key));
                }
            }
            lines.add(line);
        }
        lines.add("encrypted=true");
        Files.write(path, lines, StandardCharsets.ISO_8859_1);
    }

    private byte[] key(byte[] salt) throws GeneralSecurityException {
        final SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
        return factory.generateSecret(new PBEKeySpec(passphrase, salt, 65536, 128)).getEncoded();
    }

    private String encrypt(String value) {
        try {
            final byte[] salt = new byte[SALT_LENGTH];
            final byte[] iv = new byte[IV_LENGTH];
            final SecureRandom random = new SecureRandom();
            random.nextBytes(salt);
            random.nextBytes(iv);
            final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key(salt), "AES"), new GCMParameterSpec(128, iv));
            final byte[] text = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(
                    ByteBuffer.allocate(salt.length + iv.length + text.length).put(salt).put(iv).put(text).array());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Can not encrypt: " + e.getMessage(), e);
        }
    }

    /**
     * @param value a value that processFile encrypted
     * @return the plain value
     * @throws IllegalArgumentException if the value was not encrypted with this passphrase
     */
    public String decrypt(String value) {
        try {
            final ByteBuffer data = ByteBuffer.wrap(Base64.getDecoder().decode(value));
            final byte[] salt = new byte[SALT_LENGTH];
            final byte[] iv = new byte[IV_LENGTH];
            data.get(salt).get(iv);
            final byte[] text = new byte[data.remaining()];
            data.get(text);
            final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key(salt), "AES"), new GCMParameterSpec(128, iv));
            return new String(cipher.doFinal(text), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new IllegalArgumentException("Can not decrypt the value with this passphrase", e);
        }
    }
}
