/*
 * Carries a list of Testimonial objects in a non-final field that can be replaced after
 * construction.
 */
package in.syvolix.app.responses;

import in.syvolix.app.models.Testimonial;

import java.util.ArrayList;

public class TestimonialsResponseVO extends BaseResponseVO {
    public ArrayList<Testimonial> testimonials;

    public TestimonialsResponseVO(ArrayList<Testimonial> testimonials) {
        this.testimonials = testimonials;
    }
}
