package in.syvolix.app;

import android.content.Context;

import in.syvolix.app.Download.KeystoreManager;
import in.syvolix.app.Download.KeystoreManagerException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of a saved video. The key and IV come in wrapped by KeystoreManager (under their two
 * aliases) and are unwrapped here; the file is written in AES/CBC with PKCS5 padding.
 */
public class AESencrp {

    private final byte[] key;
    private final byte[] iv;

    public AESencrp(Context context, byte[] encryptKey, byte[] encryptIv, String aliasKey, String aliasIv) throws KeystoreManagerException {
        key = new KeystoreManager(context, aliasKey).decryptBytes(encryptKey);
        iv = new KeystoreManager(context, aliasIv).decryptBytes(encryptIv);
    }

    /**
     * Everything written to the returned stream lands encrypted in the file; closing it writes the last
     * padded block.
     */
    public CipherOutputStream encrypt(File file) throws GeneralSecurityException, FileNotFoundException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return new CipherOutputStream(new FileOutputStream(file), cipher);
    }
}
