/*
 * Checked exception carrying a message, with a shared text for empty-input encryption errors.
 */
package in.syvolix.app.Download;

public class KeystoreManagerException extends Exception {
    static final String EXCEPTION_EMPTY_TEXT = "Error attempting to encrypt an empty String";


    public KeystoreManagerException(String msg) {
        super(msg);
    }


}
