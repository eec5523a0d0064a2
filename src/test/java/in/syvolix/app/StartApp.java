package in.syvolix.app;

import java.io.File;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: the stand-in server and the app as its host starts it, each screen printed and
 * drawn under target/start. Runs only when asked: mvn -B test -Dtest=StartApp -Dsyvolix.start=true
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Assume.assumeTrue(Boolean.getBoolean("syvolix.start"));
        try (AppStart start = new AppStart(null, new File("target/start"))) {
            start.launch();
        }
    }
}
