/*
 * Carries a list of Pricing entries, each holding a course, a title and a header image as strings.
 */
package in.syvolix.app.responses;

import java.util.List;

public class PricingResponseVO extends BaseResponseVO {
    public final List<Pricing> courses;

    public PricingResponseVO(List<Pricing> courses) {
        this.courses = courses;
    }

    /**
     * Pricing is a non-static inner class, so creating one needs an enclosing PricingResponseVO
     * instance.
     */
    public class Pricing {
        public String course;
        public String title;
        public String header_image;

        public Pricing(String course, String title, String header_image) {
            this.course = course;
            this.title = title;
            this.header_image = header_image;
        }
    }
}
