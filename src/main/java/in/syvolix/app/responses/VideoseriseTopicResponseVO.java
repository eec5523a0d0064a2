/*
 * Wraps the list of video topics returned for a video series, fixed at construction.
 */
package in.syvolix.app.responses;

import in.syvolix.app.models.VideoTopic;

import java.util.ArrayList;

public class VideoseriseTopicResponseVO extends BaseResponseVO {

    public final ArrayList<VideoTopic> topics;

    public VideoseriseTopicResponseVO(ArrayList<VideoTopic> topics) {
        this.topics = topics;
    }
}
