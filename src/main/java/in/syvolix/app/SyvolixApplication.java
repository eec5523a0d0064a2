package in.syvolix.app;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application: hands its context to code that has none of its own.
 */
public class SyvolixApplication extends Application {

    private static SyvolixApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getContext() {
        return instance;
    }
}
