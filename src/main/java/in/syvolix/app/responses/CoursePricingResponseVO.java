/*
 * Lists packages; the fully qualified type name keeps the models Package class apart from the
 * automatically imported java.lang.Package.
 */
package in.syvolix.app.responses;

import java.util.ArrayList;

public class CoursePricingResponseVO extends BaseResponseVO {

    public final ArrayList<in.syvolix.app.models.Package> packages;

    public CoursePricingResponseVO(ArrayList<in.syvolix.app.models.Package> packages) {
        this.packages = packages;
    }
}
