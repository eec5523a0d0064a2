/*
 * Under a lock on the class, it opens the app's private key store file, or starts an empty one. It
 * takes the AES-256 key stored under the alias, or generates one and writes the whole store back.
 * The key then seals bytes with AES-GCM: each call uses a fresh random 12-byte nonce, placed in
 * front of the output. Opening reads that nonce back from the front. Every failure is rethrown as
 * a KeystoreManagerException carrying the cause's text.
 */
package in.syvolix.app.Download;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Wraps and unwraps small secrets (a video's key and IV) with an AES key kept under an alias in the
 * app's own key store file, so the database only ever holds the wrapped bytes. The key is made on the
 * first use of an alias and read back on later ones.
 */
public class KeystoreManager {

    private static final String STORE_FILE = "syvolix.keystore";
    private static final char[] STORE_PASSWORD = "in.syvolix.app".toCharArray();
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;

    private final SecretKey key;

    public KeystoreManager(Context context, String alias) throws KeystoreManagerException {
        try {
            // The lock covers reading the file, adding an entry and writing the file back. Without
            // it, two managers created at once for new aliases could each save a store that lacks
            // the other's key.
            synchronized (KeystoreManager.class) {
                File file = new File(context.getFilesDir(), STORE_FILE);
                KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
                if (file.exists()) {
                    try (FileInputStream in = new FileInputStream(file)) {
                        store.load(in, STORE_PASSWORD);
                    }
                } else {
                    // Loading from a null stream gives an empty store, which the generate branch
                    // below then fills and saves.
                    store.load(null, STORE_PASSWORD);
                }
                KeyStore.ProtectionParameter protection = new KeyStore.PasswordProtection(STORE_PASSWORD);
                // getEntry returns null for an unknown alias, so both a missing entry and a
                // non-secret entry go to the generate branch.
                KeyStore.Entry entry = store.getEntry(alias, protection);
                if (entry instanceof KeyStore.SecretKeyEntry) {
                    key = ((KeyStore.SecretKeyEntry) entry).getSecretKey();
                } else {
                    KeyGenerator generator = KeyGenerator.getInstance("AES");
                    generator.init(256);
                    key = generator.generateKey();
                    store.setEntry(alias, new KeyStore.SecretKeyEntry(key), protection);
                    // The whole store is rewritten after each new key. Without this the key would
                    // be gone once the process ends, and bytes wrapped with it could not be
                    // opened.
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        store.store(out, STORE_PASSWORD);
                    }
                }
            }
        } catch (Exception e) {
            throw new KeystoreManagerException(e.toString());
        }
    }

    /**
     * Returns the random nonce followed by the sealed bytes.
     */
    public byte[] encryptBytes(byte[] plain) throws KeystoreManagerException {
        if (plain == null || plain.length == 0) {
            throw new KeystoreManagerException(KeystoreManagerException.EXCEPTION_EMPTY_TEXT);
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // doFinal appends a 128-bit tag, so the sealed array is the plain length plus 16
            // bytes.
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(plain);
            // Example: a 16-byte secret gives 12 + 16 + 16 = 44 bytes.
            return ByteBuffer.allocate(IV_LENGTH + sealed.length).put(iv).put(sealed).array();
        } catch (Exception e) {
            throw new KeystoreManagerException(e.toString());
        }
    }

    public byte[] decryptBytes(byte[] wrapped) throws KeystoreManagerException {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The first 12 bytes are the nonce that encryptBytes wrote, and the rest is ciphertext
            // plus tag. A tag mismatch, an input shorter than 12 bytes or a null input throws, and
            // each ends up as KeystoreManagerException.
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, wrapped, 0, IV_LENGTH));
            return cipher.doFinal(wrapped, IV_LENGTH, wrapped.length - IV_LENGTH);
        } catch (Exception e) {
            throw new KeystoreManagerException(e.toString());
        }
    }
}
