/*
 * Carries four slugs for the home screen request.
 */
package in.syvolix.app.requests;

public class HomeScreenRequestVO extends JsonRequestVO
{
    /**
     * These fields are package-private, but Gson reads them by reflection, so all four are still
     * serialized.
     */
    String course_slug;
    String past_papers_slug;
    String mocks_slug;
    String daily_tests_slug;

    public HomeScreenRequestVO(String course_slug, String past_papers_slug, String mocks_slug, String daily_tests_slug) {
        this.course_slug = course_slug;
        this.past_papers_slug = past_papers_slug;
        this.mocks_slug = mocks_slug;
        this.daily_tests_slug = daily_tests_slug;
    }

}
