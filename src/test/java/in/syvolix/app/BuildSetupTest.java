/*
 * Checks that Robolectric starts the app's own Application, the same instance its static
 * getContext returns, with the app's string resources loaded.
 */
package in.syvolix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The build's Robolectric set-up runs the app's manifest and resources. */
@RunWith(RobolectricTestRunner.class)
public class BuildSetupTest {
    @Test
    public void appStartsWithItsManifestAndResources() {
        SyvolixApplication app = (SyvolixApplication) RuntimeEnvironment.getApplication();
        // Same instance, not merely equal, so the static context is the running application.
        assertSame(app, SyvolixApplication.getContext());
        assertEquals("Syvolix", app.getString(R.string.app_name));
    }
}
