/*
 * Gathers content for a home view: playlists with an access flag, tests, topics, testimonials,
 * banners, crash courses, payment details and a streak. Every field is public and mutable, and the
 * single constructor sets each one.
 */
package in.syvolix.app.responses;

import in.syvolix.app.models.Banner;
import in.syvolix.app.models.CrashCourseElement;
import in.syvolix.app.models.PlayListElement;
import in.syvolix.app.models.Testimonial;
import in.syvolix.app.models.Topic;

import java.util.ArrayList;

public class CATHomeResponseVO extends BaseResponseVO {
    public ArrayList<PlayListElement> playlists;
    public int course_id;
    public String batch_course;
    public boolean can_access_playlists;
    public String payment_url;
    public String payment_title;
    public String payment_description;
    public int payment_amount;
    /**
     * Here the streak is a String, whereas DailyTestsResponseVO.StreakDetails holds streak_days as
     * an int.
     */
    public String streak_days;
    /**
     * Reuses DailyTestsResponseVO.TestDetails, so these tests carry the same attempts, score,
     * access and language data.
     */
    public ArrayList<DailyTestsResponseVO.TestDetails> tests;
    public ArrayList<Topic> topics;
    public ArrayList<Testimonial> testimonials;
    public ArrayList<Banner> banners;
    public ArrayList<CrashCourseElement> crash_courses;


    /**
     * The last argument, streak_days, comes after all the lists even though its field is declared
     * earlier; each argument maps to the field of the same name.
     */
    public CATHomeResponseVO(ArrayList<PlayListElement> playlists, int course_id, String batch_course, boolean can_access_playlists, ArrayList<DailyTestsResponseVO.TestDetails> tests, ArrayList<Topic> topics, String payment_url, String payment_title, String payment_description, int payment_amount, ArrayList<Testimonial> testimonials, ArrayList<Banner> banners, ArrayList<CrashCourseElement> crash_courses, String streak_days) {
        this.playlists = playlists;
        this.course_id = course_id;
        this.batch_course = batch_course;
        this.can_access_playlists = can_access_playlists;
        this.tests = tests;
        this.topics = topics;
        this.payment_url = payment_url;
        this.payment_title = payment_title;
        this.payment_description = payment_description;
        this.payment_amount = payment_amount;
        this.streak_days = streak_days;
        this.testimonials = testimonials;
        this.banners = banners;
        this.crash_courses = crash_courses;
    }

}
