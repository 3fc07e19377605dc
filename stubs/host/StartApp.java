// Stand-in for an Android device (the host, not rebuilt here): starts the app under Robolectric as
// Android would, with the ad server stand-in on loopback, lets the ad work settle, then prints what the
// screen holds and saves a screenshot to target/start.png. Run by the README's start command.
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ansca.corona.CoronaActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		AdServer server = AdServer.start();
		System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
		CoronaActivity activity = Robolectric.buildActivity(CoronaActivity.class).setup().get();
		settle(server);
		printRequests(server);
		System.out.println("Overlay children:");
		print(activity.getOverlayView(), "  ");
		System.out.println("Screen:");
		View root = activity.getWindow().getDecorView();
		print(root, "  ");
		screenshot(root, "target/start.png");
	}

	/** Runs the main looper until the server has had no new request for two seconds. */
	static void settle(AdServer server) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		int seen = -1;
		long quietSince = System.currentTimeMillis();
		// Unlike a device, which keeps running, this stops once no new request has come for two
		// seconds, or after fifteen seconds in all.
		while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 2000) {
			shadowOf(Looper.getMainLooper()).idle();
			if (server.requests().size() != seen) {
				seen = server.requests().size();
				quietSince = System.currentTimeMillis();
			}
			Thread.sleep(50);
		}
	}

	static void printRequests(AdServer server) {
		System.out.println("Ad server requests: " + server.requests().size());
		for (AdServer.Request request : server.requests()) {
			System.out.println("  " + request.method + " " + request.path);
		}
	}

	static void screenshot(View root, String file) {
		try {
			// The shot is always drawn at 1080 by 1920 pixels, whatever size the qualifiers give
			// the window.
			root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 1080, 1920);
			Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: " + file);
		} catch (Throwable t) {
			System.out.println("No screenshot: " + t);
		}
	}

	static void print(View view, String indent) {
		System.out.println(indent + view.getClass().getName() + (view.getId() != View.NO_ID ? " id=" + view.getId() : "")
				+ " " + view.getWidth() + "x" + view.getHeight());
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
