/*
 * Declares a download manager that starts, finds and ends numbered missions and reports their
 * count and storage folder.
 */
package in.syvolix.app.Download;

public interface DownloadManager {

	public static final int BLOCK_SIZE = 512 * 1024;

	int startMission(String videoUrl, String _thumbnair, int id, String subName, byte[] EncryptKey, byte[] EncryptIv);

	DownloadMission getMission(int id);

    int getCount();


    String getLocation();

	void endMisson(int id);
}
