package vn.briveren.ott;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import vn.briveren.ott.host.Host;
import vn.briveren.ott.stubserver.StubServer;

/**
 * The start: runs the stand-in server and launches MainActivity under Robolectric, lets the app run,
 * and prints what each screen that opens shows, with a screenshot of it under target/screens/.
 * Run it with: mvn test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 * (-Dstart.seconds=N to run longer; -Dstart.tcp=PORT -Dstart.http=PORT to choose the ports).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Host host = new Host(StubServer.start(Integer.getInteger("start.tcp", 0), Integer.getInteger("start.http", 0)));
		Activity shown = null;
		int screen = 0;
		host.launch();
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 8); // from the first screen on
		while (System.currentTimeMillis() < end) {
			if (host.top() != shown) {
				shown = host.top();
				File file = host.screenshot(new File("target/screens/" + (++screen) + "-" + shown.getClass().getSimpleName() + ".png"));
				System.out.println("== screen " + screen + ": " + host.describe() + "   (screenshot " + file + ")");
			}
			host.run(100);
		}
		host.stop();
	}
}
