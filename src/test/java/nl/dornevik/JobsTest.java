/*
 * Drives the app end to end under Robolectric, with one test for each user job. Each test launches
 * screens through AppHost, clicks and taps as a user would, and asserts on the visible rows, texts
 * and drawables, the stored preferences and the printed tracker calls. The lists loaded here come
 * from the event server started before the tests, so the expected rows hold only for that server's
 * data. The small helpers at the top read filters and view contents, which keeps each test a plain
 * sequence of user steps.
 */
package nl.dornevik;

import static nl.dornevik.AppHost.loadedRows;
import static nl.dornevik.AppHost.next;
import static nl.dornevik.AppHost.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import nl.dornevik.analytics.GoogleAnalyticsService;
import nl.dornevik.widget.SearchEditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** One test for each job of the app, run as a user would, against the event server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

	/**
	 * Runs once for the class. startServer returns at once when something already listens, so
	 * RulesTest can reuse the same server process.
	 */
	@BeforeClass
	public static void server() throws Exception {
		AppHost.startServer();
	}

	/**
	 * The preferences file holding the home filters country_id and sport_id. Tests write it with
	 * commit, which is synchronous, so the next launch reads the new value.
	 */
	static SharedPreferences filters() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("DorneVikPreferences", 0);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Gives the resource id the ImageView's drawable was created from, so tests compare it with
	 * R.drawable constants rather than with bitmaps.
	 */
	static int drawable(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.listview);
	}

	/** Home under the Netherlands filter, its list loaded: "Winter Kart Cup" (Karting), then "Ronde van Drenthe" (Cycling). */
	static DorneVikActivity dutchHome() throws Exception {
		// Id 9 shows as Netherlands, as the first test checks.
		filters().edit().putInt("country_id", 9).commit();
		DorneVikActivity home = AppHost.launch();
		// Waits for the list to load, so callers can tap rows right away.
		loadedRows(home);
		return home;
	}

	/** The event "Winter Kart Cup" from the Dutch home list, its popup closed. */
	static CompetitionActivity openKartCup() throws Exception {
		DorneVikActivity home = dutchHome();
		// Row 0 under this filter is Winter Kart Cup; the javadoc above gives the row order.
		tapRow(list(home), 0);
		CompetitionActivity event = next(home);
		// The event screen opens with its popup showing (see eventPopup); closing it here lets
		// callers go straight to the run list.
		event.findViewById(R.id.closeButton).performClick();
		return event;
	}

	@Test
	public void startShowsTheHomeScreenWithTheSavedFilters() throws Exception {
		// With no stored filters, home shows all countries and all sports. A chosen filter's label
		// gets two leading spaces, but "All sports" has none.
		DorneVikActivity home = AppHost.launch();
		assertEquals("  All countries", text(home, R.id.buttonCountry));
		assertEquals("All sports", text(home, R.id.buttonSport));
		// A non-zero mask means options were set on the action bar.
		assertTrue(home.getSupportActionBar().getDisplayOptions() != 0);

		// Relaunching after storing country 9 and sport 6 shows that the buttons follow the saved
		// filters; sport 6 shows as Cycling.
		filters().edit().putInt("country_id", 9).putInt("sport_id", 6).commit();
		home = AppHost.launch();
		assertEquals("  Netherlands", text(home, R.id.buttonCountry));
		assertEquals("  Cycling", text(home, R.id.buttonSport));
		// The banner WebView has loaded its page by the end of launch.
		assertEquals("http://banner.example/oldeventresultappfiles_android/active.html",
				shadowOf((WebView) home.findViewById(R.id.bannerWebView)).getLastLoadedUrl());
	}

	@Test
	public void homeListsTheEventsOfTheFilterAndReloadsWhenPulled() throws Exception {
		// Without filters, the rows group by country, and the header shows only on a group's first
		// row; Hockenheim shares Germany's group.
		DorneVikActivity home = AppHost.launch();
		assertEquals(Arrays.asList("[Germany] Berliner Winterlauf | 06 Dec", "Hockenheim Motorrad Finale | 24 Oct",
				"[Netherlands] Winter Kart Cup | 28 Nov", "Ronde van Drenthe | 21 Nov", "[Belgium] Lommel MX Trophy | 14 Nov"),
				loadedRows(home));

		// With a country chosen, the headers switch from country names to sport names.
		home = dutchHome();
		assertEquals(Arrays.asList("[Karting] Winter Kart Cup | 28 Nov", "[Cycling] Ronde van Drenthe | 21 Nov"), loadedRows(home));

		ListView list = list(home);
		// The list's first child is RefreshableListView's header frame, and its first child is the
		// "Refreshing..." text, hidden while idle.
		TextView refreshing = (TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
		long now = SystemClock.uptimeMillis();
		// A press at y 10 and a release at y 400 is a pull of 390 px. The list refreshes only if
		// this exceeds a fifth of its height and only because the press came while the list sat at
		// its top.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 100, 400, 0));
		// The header shows at once on release; the wait then lets the background reload run until
		// it is hidden again.
		assertEquals(View.VISIBLE, refreshing.getVisibility());
		AppHost.waitFor(() -> refreshing.getVisibility() == View.GONE);
		// The reload keeps the Dutch filter, so the same two rows come back.
		assertEquals(2, AppHost.rows(list).size());
	}

	@Test
	public void chooseCountry() throws Exception {
		// The sport is stored after home has loaded, so only the tracker call and the next home
		// screen see Karting (sport 1).
		DorneVikActivity home = AppHost.launch();
		filters().edit().putInt("sport_id", 1).commit();
		home.findViewById(R.id.buttonCountry).performClick();
		SelectCountryActivity select = next(home);
		ListView list = select.getListView();
		List<String> all = AppHost.rows(list);
		// Letter headers appear only where the initial changes, which is why Austria shares the A
		// of All countries.
		assertEquals(15, all.size());
		assertEquals(Arrays.asList("[A] All countries | ", "Austria | ", "[B] Belgium | "), all.subList(0, 3));

		SearchEditText search = (SearchEditText) select.findViewById(R.id.search_edit_text_country);
		// Typing filters by name prefix, and the header then counts the matches instead of showing
		// a letter.
		search.setText("n");
		assertEquals(Arrays.asList("[2 search results:] Netherlands | ", "Norway | "), AppHost.rows(list));
		// Clearing the text brings back exactly the full list.
		search.setText("");
		assertEquals(all, AppHost.rows(list));

		AppHost.record();
		// Row 9 of the full list is Netherlands. Tapping it stores id 9 and tracks two events: the
		// choice itself and the resulting country-and-sport filter.
		tapRow(list, 9);
		AppHost.idle();
		assertEquals(9, filters().getInt("country_id", 0));
		assertEquals(Arrays.asList("trackEvent /DorneVik/select_filter country Netherlands 1",
				"trackEvent /DorneVik/filter_by_country Netherlands Karting 1"), AppHost.tracked());
		home = next(select);
		// The new home combines both filters, so only the Dutch karting event is left.
		assertEquals(Arrays.asList("[Karting] Winter Kart Cup | 28 Nov"), loadedRows(home));
	}

	@Test
	public void chooseSport() throws Exception {
		DorneVikActivity home = AppHost.launch();
		home.findViewById(R.id.buttonSport).performClick();
		SelectSportActivity select = next(home);
		// With no sport stored, the All button shows its selected drawable.
		assertEquals(R.drawable.button_sport_all_selected, drawable(select, R.id.ibuttonAll));
		AppHost.record();
		// Clicking Karting stores sport 1 before home is even started.
		select.findViewById(R.id.ibuttonKarting).performClick();
		assertEquals(1, filters().getInt("sport_id", -1));
		home = next(select);
		assertEquals("  Karting", text(home, R.id.buttonSport));
		assertEquals(Arrays.asList("[Netherlands] Winter Kart Cup | 28 Nov"), loadedRows(home));

		// Clicking the already selected sport again clears the filter. The default of 0 in getInt
		// shows that -1 is written rather than the key being removed.
		home.findViewById(R.id.buttonSport).performClick();
		select = next(home);
		assertEquals(R.drawable.button_sport_karting_selected, drawable(select, R.id.ibuttonKarting));
		select.findViewById(R.id.ibuttonKarting).performClick();
		assertEquals(-1, filters().getInt("sport_id", 0));
		// containsAll checks only that both choices were tracked, whatever else was printed around
		// them.
		assertTrue(AppHost.tracked().containsAll(Arrays.asList("trackEvent /DorneVik/select_filter sport Karting 1",
				"trackEvent /DorneVik/select_filter sport All Sports 1")));
		// Without a sport filter, all five events come back.
		assertEquals(5, loadedRows(next(select)).size());
	}

	@Test
	public void eventShowsItsGroupsAndRuns() throws Exception {
		// The flag and the sport icon come from the event's country and sport.
		CompetitionActivity event = openKartCup();
		assertEquals("Winter Kart Cup", text(event, R.id.textview_event_title));
		assertEquals(R.drawable.flag_nl, drawable(event, R.id.imageview_country_flag));
		assertEquals(R.drawable.ic_karting, drawable(event, R.id.imageview_sport_icon));
		// Runs appear under their day headings, each heading on its group's first run only.
		assertEquals(Arrays.asList("[Saturday] Free practice | 28 Nov", "Qualifying | 28 Nov", "[Sunday] Final | 29 Nov",
				"Final Rookies | 29 Nov"), loadedRows(event));
		assertEquals("Track: Kartbaan Emmen (1200 m)", text(event, R.id.textview_track_data));
		// Adapter position 2 is Qualifying, because position 0 is the list's header row. The icon
		// is "icon_" plus the lowercased run type.
		View qualifying = list(event).getAdapter().getView(2, null, list(event));
		assertEquals(R.drawable.icon_qualifying,
				shadowOf(((ImageView) qualifying.findViewById(R.id.imageview_flag)).getDrawable()).getCreatedFromResId());

		// An id of 999, for which no event is listed, gives the single error row instead of an
		// empty list.
		Intent unknown = new Intent(RuntimeEnvironment.getApplication(), CompetitionActivity.class).putExtra("event_id", 999);
		event = Robolectric.buildActivity(CompetitionActivity.class, unknown).setup().get();
		assertEquals(Arrays.asList("[Error] Unable to retrieve data | "), loadedRows(event));
	}

	@Test
	public void eventPopup() throws Exception {
		// On a first open the popup WebView is shown and its active part is hidden.
		DorneVikActivity home = dutchHome();
		tapRow(list(home), 0);
		CompetitionActivity event = next(home);
		WebView popup = (WebView) event.findViewById(R.id.popUpWebView);
		assertEquals(View.VISIBLE, popup.getVisibility());
		assertEquals(View.GONE, event.findViewById(R.id.popUpActive).getVisibility());
		assertEquals("http://results.example/oldeventresultappfiles_android/indexpopupwebview.html",
				shadowOf(popup).getLastLoadedUrl());
		Button close = (Button) event.findViewById(R.id.closeButton);
		assertEquals(View.VISIBLE, close.getVisibility());
		// Waits for the screen's background work to store "true" under dataFromUrlKey; RulesTest
		// shows this text decides whether the close button stays.
		SharedPreferences skip = event.getSharedPreferences("dataFromUrlKey", 0);
		AppHost.waitFor(() -> "true".equals(skip.getString("dataFromUrlKey", null)));
		close.performClick();
		// Closing hides the whole popup layout, not only the WebView.
		assertEquals(View.GONE, event.findViewById(R.id.popUpLayout).getVisibility());

		tapRow(list(home), 1);
		event = next(home);
		// After this second event open the stored load count is 3, and the popup's active part now
		// shows.
		assertEquals(3, event.getSharedPreferences("numberOfLoadsKey", 0).getInt("counterKey", 0));
		assertEquals(View.VISIBLE, event.findViewById(R.id.closeButton).getVisibility());
		View active = event.findViewById(R.id.popUpActive);
		assertEquals(View.VISIBLE, active.getVisibility());
		// Tapping the active part hands the timing page to a browser as a VIEW intent instead of
		// opening a screen of the app.
		active.performClick();
		Intent browser = shadowOf(event).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.timing.example/en/events", browser.getDataString());
	}

	@Test
	public void resultsOverallAndByClass() throws Exception {
		CompetitionActivity event = openKartCup();
		loadedRows(event);
		// Data row 2 is the Sunday Final; rows 0 and 1 are Saturday's runs.
		tapRow(list(event), 2);
		ResultActivity result = next(event);
		// The overall order is the server's classification, not best time: 0:48.222 ranks second,
		// behind 0:48.301.
		List<String> overall = Arrays.asList("[Classification] 1 Pieter Bakker | 0:48.301", "2 Jan de Vries | 0:48.222",
				"3 Mark Jansen | 0:49.010", "4 Daan Visser | 0:49.330", "5 Lotte Smit | 0:49.120");
		assertEquals(overall, loadedRows(result));
		assertEquals("Winter Kart Cup", text(result, R.id.textview_event_title));
		assertEquals(R.drawable.flag_nl, drawable(result, R.id.imageview_country_flag));
		assertEquals("Date: 29 Nov. 2026", text(result, R.id.textview_date));
		assertEquals("Time: 14:00", text(result, R.id.textview_time));
		// Position 1 is the first result, after the list header, and its section header carries
		// the extra column title.
		View first = list(result).getAdapter().getView(1, null, list(result));
		assertEquals("Best time", ((TextView) first.findViewById(R.id.header_extra_text)).getText().toString());

		// By class regroups the same results under class headings and numbers them within each
		// class.
		result.findViewById(R.id.buttonByClass).performClick();
		assertEquals(Arrays.asList("[Senior] 1 Pieter Bakker | 0:48.301", "2 Jan de Vries | 0:48.222", "3 Mark Jansen | 0:49.010",
				"[Junior] 1 Daan Visser | 0:49.330", "2 Lotte Smit | 0:49.120"), loadedRows(result));
		// Overall brings back the first list unchanged.
		result.findViewById(R.id.buttonOverall).performClick();
		assertEquals(overall, loadedRows(result));

		// Final Rookies has no competitors, so its screen shows one message row under an empty
		// header.
		tapRow(list(event), 3);
		assertEquals(Arrays.asList("[] No competitors found in this run | "), loadedRows(next(event)));
	}

	@Test
	public void infoShowsAboutWithServerStatusAndLegal() throws Exception {
		DorneVikActivity home = AppHost.launch();
		shadowOf(home).clickMenuItem(R.id.button_info);
		InfoActivity info = next(home);
		WebView page = (WebView) info.findViewById(R.id.webview_info);
		// The page content is set in steps; the wait covers the background work until the data
		// ends with the server status counted from the server's events.
		AppHost.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL().data.endsWith("Server online: 5 events with 11 runs"));
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("DorneVik lists recent events"));
		Button about = (Button) info.findViewById(R.id.buttonAbout);
		Button legal = (Button) info.findViewById(R.id.buttonLegal);
		// The button of the page being shown is disabled. Legal loads the bundled asset and swaps
		// which button is enabled.
		assertFalse(about.isEnabled());
		legal.performClick();
		assertEquals("file:///android_asset/termsandconditions.html", shadowOf(page).getLastLoadedUrl());
		assertFalse(legal.isEnabled());
		assertTrue(about.isEnabled());

		// The info menu item also works from an event screen.
		CompetitionActivity event = openKartCup();
		shadowOf(event).clickMenuItem(R.id.button_info);
		assertEquals(InfoActivity.class.getName(), shadowOf(event).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void upGoesBackOnEveryScreenButHome() throws Exception {
		// Builds each non-home screen in turn, relaunching home to reach the country and sport
		// screens.
		CompetitionActivity event = openKartCup();
		loadedRows(event);
		tapRow(list(event), 0);
		ResultActivity result = next(event);
		shadowOf(result).clickMenuItem(R.id.button_info);
		InfoActivity info = next(result);
		DorneVikActivity home = AppHost.launch();
		home.findViewById(R.id.buttonCountry).performClick();
		SelectCountryActivity country = next(home);
		home.findViewById(R.id.buttonSport).performClick();
		SelectSportActivity sport = next(home);
		// Up must finish every one of these screens.
		for (Activity screen : new Activity[] {event, result, info, country, sport}) {
			shadowOf(screen).clickMenuItem(android.R.id.home);
			assertTrue(screen.isFinishing());
		}
	}

	@Test
	public void analyticsQueuedUntilBoundThenSentInOrder() throws Exception {
		AppHost.record();
		GoogleAnalyticsService service = AppHost.bindAnalytics();
		// Only create runs, so the tracking calls below are made before the activity starts.
		ActivityController<DorneVikActivity> home = Robolectric.buildActivity(DorneVikActivity.class).create();
		home.get().trackEvent("category", "action", "label", 7);
		home.get().trackPageView("/first");
		home.start().resume();
		// Resuming prints only the session start and the sample rate; the queued calls wait for
		// the main looper.
		assertEquals(Arrays.asList("startNewSession UA-000000-00 30", "setSampleRate 100"), AppHost.tracked());
		// Idling replays the queue: page views first in call order (the queued /first, then home's
		// own), then the queued event.
		AppHost.idle();
		home.pause().stop();
		// After stop and onUnbind, the tracker has dispatched and ended the session.
		service.onUnbind(new Intent());
		assertEquals(Arrays.asList("startNewSession UA-000000-00 30", "setSampleRate 100", "trackPageView /first",
				"trackPageView /DorneVik/home", "trackEvent category action label 7", "dispatch", "stopSession"),
				AppHost.tracked());
	}
}
