/*
 * Reuses the topic notes screen, supplying a request for the topic's videos by course slug and
 * topic id.
 */
package in.syvolix.app.activities;

import in.syvolix.app.responses.TopicVideosResponseVO;
import in.syvolix.app.services.SyvolixService;

import retrofit2.Call;

public class TopicVideosActivity extends TopicNotesActivity {

    @Override
    protected Call<TopicVideosResponseVO> getCall() {
       return SyvolixService.getAPI().getTopicVideos(mCourseSlug, mTopicId);
    }


}
