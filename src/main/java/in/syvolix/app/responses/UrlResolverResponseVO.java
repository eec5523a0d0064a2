package in.syvolix.app.responses;

/**
 * Carries only what BaseResponseVO defines and declares no fields of its own.
 */
public class UrlResolverResponseVO extends BaseResponseVO {
    //DO NOT WRITE ANYTHING
    public UrlResolverResponseVO(){

    }
}
