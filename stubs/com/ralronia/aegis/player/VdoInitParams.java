// Stand-in for the video SDK (com.ralronia.aegis): what the player is to play, online or offline.
package com.ralronia.aegis.player;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Online: an otp and a playbackInfo, which this stand-in reads as the media's URL (it has no DRM, so the
 * otp is only carried). Offline: the mediaId of a completed download of VdoDownloadManager.
 */
public class VdoInitParams implements Parcelable {
    public final String otp;
    public final String playbackInfo;
    public final String offlineMediaId;

    private VdoInitParams(String otp, String playbackInfo, String offlineMediaId) {
        this.otp = otp;
        this.playbackInfo = playbackInfo;
        this.offlineMediaId = offlineMediaId;
    }

    public static VdoInitParams createParamsWithOtp(String otp, String playbackInfo) {
        return new VdoInitParams(otp, playbackInfo, null);
    }

    public static VdoInitParams createParamsForOffline(String mediaId) {
        return new VdoInitParams(null, null, mediaId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(otp);
        dest.writeString(playbackInfo);
        dest.writeString(offlineMediaId);
    }

    public static final Creator<VdoInitParams> CREATOR = new Creator<VdoInitParams>() {
        @Override
        public VdoInitParams createFromParcel(Parcel in) {
            return new VdoInitParams(in.readString(), in.readString(), in.readString());
        }

        @Override
        public VdoInitParams[] newArray(int size) {
            return new VdoInitParams[size];
        }
    };
}
