/*
 * Carries a video-subject listing from the server: the list of subjects, aggregate video
 * statistics and a separate subject entry holding free videos, all fixed at construction.
 */
package in.syvolix.app.responses;

import in.syvolix.app.models.VideoStats;
import in.syvolix.app.models.VideoSubject;

import java.util.ArrayList;

public class VideoSubjectResponseVO extends BaseResponseVO {
    public final ArrayList<VideoSubject> subjects;

    public final VideoStats video_stats;
    public final VideoSubject free_videos;

    public VideoSubjectResponseVO(ArrayList<VideoSubject> subjects, VideoStats video_stats, VideoSubject free_videos) {
        this.subjects = subjects;
        this.video_stats = video_stats;
        this.free_videos = free_videos;
    }
}
