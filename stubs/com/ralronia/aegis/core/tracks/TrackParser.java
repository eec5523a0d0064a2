// Stand-in for the video SDK (com.ralronia.aegis): lists the tracks of a DASH manifest's first period.
package com.ralronia.aegis.core.tracks;

import androidx.media3.exoplayer.dash.manifest.AdaptationSet;
import androidx.media3.exoplayer.dash.manifest.DashManifest;
import androidx.media3.exoplayer.dash.manifest.Period;

import java.util.ArrayList;
import java.util.List;

public class TrackParser {

    /** One representation of the manifest: its C.TRACK_TYPE_* (1 audio, 2 video), bitrate in bps and indices. */
    public static class Track {
        public final int type;
        public final int bitrate;
        public final int groupIndex;
        public final int streamIndex;

        Track(int type, int bitrate, int groupIndex, int streamIndex) {
            this.type = type;
            this.bitrate = bitrate;
            this.groupIndex = groupIndex;
            this.streamIndex = streamIndex;
        }
    }

    public static class Tracks {
        public final List<Track> tracks;

        Tracks(List<Track> tracks) {
            this.tracks = tracks;
        }
    }

    /** groupIndex is the adaptation set's index in period 0, streamIndex the representation's index in it. */
    public Tracks parseTracks(DashManifest manifest) {
        List<Track> tracks = new ArrayList<>();
        Period period = manifest.getPeriod(0);
        for (int group = 0; group < period.adaptationSets.size(); group++) {
            AdaptationSet set = period.adaptationSets.get(group);
            for (int stream = 0; stream < set.representations.size(); stream++) {
                tracks.add(new Track(set.type, set.representations.get(stream).format.bitrate, group, stream));
            }
        }
        return new Tracks(tracks);
    }
}
