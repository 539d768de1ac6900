package nl.dornevik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import nl.dornevik.analytics.GoogleAnalyticsService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app under Robolectric as Android would: the event server stand-in in its own JVM, the
 * real analytics service's binder for bindService, the launcher activity, the screens it starts.
 */
public class AppHost {

	/** Starts stubs/EventServer.java unless a server already answers on port 443. */
	public static void startServer() throws Exception {
		if (listening()) return;
		Process server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"stubs/EventServer.java").redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/event-server.log"))).start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		for (int i = 0; i < 150 && !listening(); i++) Thread.sleep(200);
	}

	private static boolean listening() {
		try (Socket socket = new Socket("127.0.0.1", 443)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static final PrintStream console = System.out;
	private static ByteArrayOutputStream printed = new ByteArrayOutputStream();

	/** From now on, keeps what is printed besides showing it. */
	public static void record() {
		printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				console.write(b);
				printed.write(b);
			}
		}, true));
	}

	/** The tracker calls printed since record(), in their order. */
	public static List<String> tracked() {
		List<String> calls = new ArrayList<>();
		for (String line : printed.toString().split("\n")) {
			if (line.startsWith("GoogleAnalyticsTracker: ")) calls.add(line.substring(24));
		}
		return calls;
	}

	/** Hands Robolectric the binder of a real GoogleAnalyticsService, which Android would bind. */
	public static GoogleAnalyticsService bindAnalytics() {
		Application app = RuntimeEnvironment.getApplication();
		GoogleAnalyticsService service = Robolectric.buildService(GoogleAnalyticsService.class).create().get();
		Intent intent = new Intent(app, GoogleAnalyticsService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));
		return service;
	}

	/** Starts the manifest's launcher activity as a tap on the app's icon would. */
	public static DorneVikActivity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		bindAnalytics();
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Taps row n of a list (headers not counted). */
	public static void tapRow(ListView list, int n) {
		int position = list.getHeaderViewsCount() + n;
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
	}

	/** Starts the activity that the given one asked for last. */
	public static <T extends Activity> T next(Activity from) throws Exception {
		return start(shadowOf(from).getNextStartedActivity());
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T start(Intent intent) throws Exception {
		ComponentName component = intent.getComponent();
		Class<T> type = (Class<T>) Class.forName(component.getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** Runs the main looper until the condition holds, while background tasks finish. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1200; i++) {
			idle();
			if (condition.getAsBoolean()) return;
			Thread.sleep(25);
		}
		throw new AssertionError("timed out");
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the list screen's loading view to go and returns its rows. */
	public static List<String> loadedRows(Activity activity) throws InterruptedException {
		View loading = activity.findViewById(R.id.list_loading);
		waitFor(() -> loading.getVisibility() == View.GONE);
		return rows((ListView) activity.findViewById(R.id.listview));
	}

	/** Each row as "[header] title | date", the header only where the row shows one. */
	public static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			View header = row.findViewById(R.id.list_item_header_view);
			String text = header.getVisibility() == View.VISIBLE ? "[" + text(header, R.id.header_text) + "] " : "";
			rows.add(text + text(row, R.id.textview_title) + " | " + text(row, R.id.textview_date));
		}
		return rows;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
