/*
 * Serializable callback that reports, by download id, whether a download completed, was destroyed
 * or failed.
 */
package in.syvolix.app.Download;

import java.io.Serializable;

public interface OndownloadListener extends Serializable {

    void OnComplete(int downloadId);

    void OnDestroyed(int downloadId);

    void OnFailure(int downloadId);
}
