/*
 * Realm-stored counterpart of Video_save_model, holding a saved video's name, entry date, key and
 * IV byte arrays, video and image paths and concept id behind getters and setters. concept_id is
 * indexed for faster lookups when queries filter by it.
 */
package in.syvolix.app.realmDb.dbModels;

import io.realm.RealmObject;
import io.realm.annotations.Index;

import java.util.Date;

public class Video_save_db extends RealmObject {



    private String name_of_video;
    /**
     * The C-style declaration is the same byte[] type as encryptIv.
     */
    private byte encryptKey[];
    private byte[] encryptIv;
    private String videoPath;
    private String imagePath;
    private Date entry_date;
    @Index private int concept_id;


    public int getConcept_id() {
        return concept_id;
    }

    public void setConcept_id(int concept_id) {
        this.concept_id = concept_id;
    }


    public byte[] getEncryptKey() {
        return encryptKey;
    }

    public void setEncryptKey(byte[] encryptKey) {
        this.encryptKey = encryptKey;
    }

    public byte[] getEncryptIv() {
        return encryptIv;
    }

    public void setEncryptIv(byte[] encryptIv) {
        this.encryptIv = encryptIv;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getName_of_video() {
        return name_of_video;
    }

    public void setName_of_video(String name_of_video) {
        this.name_of_video = name_of_video;
    }

    public Date getEntry_date() {
        return entry_date;
    }

    public void setEntry_date(Date entry_date) {
        this.entry_date = entry_date;
    }
}
