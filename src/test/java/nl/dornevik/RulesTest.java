/*
 * Checks the rules the user jobs rest on: URLs built from filter ids, date formats, country lookup
 * and prefix search, and how each list adapter lays out headers, items and error rows. It also
 * checks when the popup close button stays, which ids row taps pass on, and how queued tracker
 * calls are replayed. Adapters get JSON parsed with Gson and are rendered through a plain
 * ListView, so those checks need no server. The server still starts because some tests launch full
 * screens.
 */
package nl.dornevik;

import static nl.dornevik.AppHost.loadedRows;
import static nl.dornevik.AppHost.next;
import static nl.dornevik.AppHost.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

import nl.dornevik.adapters.EventAdapter;
import nl.dornevik.adapters.ResultAdapter;
import nl.dornevik.adapters.SubeventAdapter;
import nl.dornevik.json.Country;
import nl.dornevik.json.Event;
import nl.dornevik.json.EventSectionList;
import nl.dornevik.json.ResultOverview;
import nl.dornevik.json.Run;
import nl.dornevik.json.SubEvent;
import nl.dornevik.util.CountryData;
import nl.dornevik.util.DateUtils;
import nl.dornevik.util.JSONFunctions;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The rules that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * Needed by the tests that launch activities, which load their lists from the server.
	 */
	@BeforeClass
	public static void server() throws Exception {
		AppHost.startServer();
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Renders an adapter through a new ListView with no header views, so every adapter position
	 * becomes one row.
	 */
	static List<String> rows(BaseAdapter adapter) {
		ListView list = new ListView(app());
		list.setAdapter(adapter);
		return AppHost.rows(list);
	}

	@Test
	public void urlsLeaveOutTheFiltersThatAreMinusOne() {
		String events = "https://events.example/jsonexport/events.jsp?version=1.0&appkey=YOUR_APP_KEY";
		// -1 means unset and is left out of the query. 0 is a real id and is sent, as country=0
		// shows.
		assertEquals(events, JSONFunctions.getEventString(-1, -1));
		assertEquals(events + "&country=0", JSONFunctions.getEventString(0, -1));
		assertEquals(events + "&sport=3", JSONFunctions.getEventString(-1, 3));
		assertEquals(events + "&country=9&sport=6", JSONFunctions.getEventString(9, 6));
		// Single event and run URLs put the id first. The run URL also passes the by-class flag as
		// PerClass.
		assertEquals("https://events.example/jsonexport/event.jsp?id=101&version=1.0&appkey=YOUR_APP_KEY",
				JSONFunctions.getSubEventString(101));
		assertEquals("https://events.example/jsonexport/run.jsp?id=1013&PerClass=1&version=1.0&appkey=YOUR_APP_KEY",
				JSONFunctions.getResultString(1013, 1));
	}

	@Test
	public void datesInBothFormatsWithEmptyAndUnparsableInput() {
		// Input must be year.month.day with dots. Empty input gives an empty short date but "Date
		// unknown" in the long form. Any other layout, such as dashes, gives "Date unknown" in
		// both.
		assertEquals("03 May", DateUtils.dateToDayMonth("2012.05.03"));
		assertEquals("", DateUtils.dateToDayMonth(""));
		assertEquals("Date unknown", DateUtils.dateToDayMonth("03-05-2012"));
		assertEquals("03 May. 2012", DateUtils.dateToDayMonthYear("2012.05.03"));
		assertEquals("Date unknown", DateUtils.dateToDayMonthYear(""));
		assertEquals("Date unknown", DateUtils.dateToDayMonthYear("03-05-2012"));
	}

	@Test
	public void countryDataFallsBackToTheFirstCountryAndSearchesByPrefix() {
		CountryData countries = new CountryData(app());
		// An unknown id such as 999 falls back to the first entry, All countries.
		assertEquals("All countries", countries.getCountryForID(999).getCountryName());
		assertEquals("Norway", countries.getCountryForID(10).getCountryName());
		// Search matches a name prefix regardless of case, since lowercase n finds Netherlands and
		// Norway. No match gives an empty array.
		Country[] n = countries.getCountriesStartingWith("n");
		assertEquals(2, n.length);
		assertEquals("Netherlands", n[0].getCountryName());
		assertEquals("Norway", n[1].getCountryName());
		assertEquals(0, countries.getCountriesStartingWith("x").length);
	}

	@Test
	public void eventAdapterMapsRowsToSectionsAndShowsErrors() {
		// Two sections, one keyed by country 9 and one by sport 3. Each key becomes the header
		// text of its section's first row.
		EventSectionList list = new Gson().fromJson("{\"events\": [{\"country\": 9, \"events\": ["
				+ "{\"id\": 1, \"name\": \"A\", \"date\": \"2026.01.02\", \"country\": 9}, {\"id\": 2, \"name\": \"B\", \"date\": \"2026.01.01\"}]},"
				+ "{\"sport\": 3, \"events\": [{\"id\": 3, \"name\": \"C\", \"date\": \"\"}]}]}", EventSectionList.class);
		// A null section list counts as an error and gives one row with the default message.
		EventAdapter adapter = new EventAdapter(app(), null, new CountryData(app()));
		assertEquals(1, adapter.getCount());
		assertTrue(adapter.hasError());
		assertEquals(Arrays.asList("[Error] Unable to retrieve data | "), rows(adapter));

		adapter.setSectionList(list);
		// Event B has no country in the JSON and C has an empty date, which stays blank. Sport 3
		// heads its section as Car.
		assertEquals(Arrays.asList("[Netherlands] A | 02 Jan", "B | 01 Jan", "[Car] C | "), rows(adapter));
		// getItem skips the headers, so position 2 is event C with id 3. getItemId gives 1 for
		// that row, not the event id, so callers must read the id from getItem.
		assertEquals(3, ((Event) adapter.getItem(2)).getId());
		assertEquals(1, adapter.getItemId(2));
		assertEquals(-1, ((Event) adapter.getItem(1)).getCountry());

		// setErrorMsg replaces the list with one row, the first argument as title and the second
		// as header.
		adapter.setErrorMsg("No events found", "Recent events");
		assertEquals(Arrays.asList("[Recent events] No events found | "), rows(adapter));
	}

	@Test
	public void subeventAdapterMapsRowsToGroupsWithRunTypeIcons() {
		SubEvent subEvent = new Gson().fromJson("{\"event\": {\"groups\": ["
				+ "{\"name\": \"G1\", \"runs\": [{\"id\": 1, \"name\": \"R1\", \"date\": \"2026.01.02\", \"type\": \"Race\"}]},"
				+ "{\"name\": \"G2\", \"runs\": [{\"id\": 2, \"name\": \"R2\", \"date\": \"\", \"type\": \"practice\"},"
				+ "{\"id\": 3, \"name\": \"R3\", \"date\": \"\", \"type\": \"qualifying\"},"
				+ "{\"id\": 4, \"name\": \"R4\", \"date\": \"\", \"type\": \"Parade\"}]}]}}", SubEvent.class);
		SubeventAdapter adapter = new SubeventAdapter(app(), null);
		// As with EventAdapter, no data gives the error row.
		assertEquals(Arrays.asList("[Error] Unable to retrieve data | "), rows(adapter));

		adapter.setSubEvent(subEvent);
		// Each group's name heads its first run only, and empty dates stay blank.
		assertEquals(Arrays.asList("[G1] R1 | 02 Jan", "[G2] R2 | ", "R3 | ", "R4 | "), rows(adapter));
		assertEquals(3, ((Run) adapter.getItem(2)).getId());
		ImageView icon = (ImageView) adapter.getView(0, null, null).findViewById(R.id.imageview_flag);
		// Race gives icon_race, because the drawable name is "icon_" plus the lowercased type.
		assertEquals(R.drawable.icon_race, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// A run type with no icon of its own shows none, also in a recycled row.
		assertEquals(null, ((ImageView) adapter.getView(3, icon.getRootView(), null).findViewById(R.id.imageview_flag)).getDrawable());
	}

	@Test
	public void resultAdapterOverallByClassAndWithoutCompetitors() {
		ResultOverview run = new Gson().fromJson("{\"run\": {\"classes\": ["
				+ "{\"name\": \"Senior\", \"results\": [{\"name\": \"P\", \"posinclass\": 1, \"besttime\": \"0:48\"},"
				+ "{\"name\": \"J\", \"posinclass\": 2, \"besttime\": \"0:49\"}]},"
				+ "{\"name\": \"Junior\", \"results\": [{\"name\": \"D\", \"posinclass\": 1, \"besttime\": \"0:50\"}]}]}}",
				ResultOverview.class);
		ResultAdapter adapter = new ResultAdapter(app(), null);
		assertEquals(Arrays.asList("[Error] Unable to retrieve data | "), rows(adapter));

		// Overall mode is the default. It heads each class's block with Classification, so two
		// classes give two Classification headers.
		adapter.setRunData(run.getRun());
		assertEquals(Arrays.asList("[Classification] 1 P | 0:48", "2 J | 0:49", "[Classification] 1 D | 0:50"), rows(adapter));
		// setByClass(1) switches the headers to class names.
		adapter.setByClass(1);
		assertEquals(Arrays.asList("[Senior] 1 P | 0:48", "2 J | 0:49", "[Junior] 1 D | 0:50"), rows(adapter));

		// A run with no classes and a class with no results both give the single no-competitors
		// row.
		adapter.setRunData(new Gson().fromJson("{\"run\": {\"classes\": []}}", ResultOverview.class).getRun());
		assertEquals(Arrays.asList("[] No competitors found in this run | "), rows(adapter));
		adapter.setRunData(new Gson().fromJson("{\"run\": {\"classes\": [{\"name\": \"Senior\", \"results\": []}]}}",
				ResultOverview.class).getRun());
		assertEquals(Arrays.asList("[] No competitors found in this run | "), rows(adapter));
	}

	/**
	 * Stores the text under dataFromUrlKey when it is not null, builds an event screen for sport
	 * 6, and returns the close button's visibility after checking that its layout matches.
	 */
	static int closeButtonWith(String stored) {
		if (stored != null) {
			app().getSharedPreferences("dataFromUrlKey", 0).edit().putString("dataFromUrlKey", stored).commit();
		}
		Intent intent = new Intent(app(), CompetitionActivity.class).putExtra("sport_id", 6);
		Activity event = Robolectric.buildActivity(CompetitionActivity.class, intent).setup().get();
		assertEquals(event.findViewById(R.id.closeButton).getVisibility(),
				event.findViewById(R.id.closeButtonLayout).getVisibility());
		return event.findViewById(R.id.closeButton).getVisibility();
	}

	@Test
	public void popupCloseButtonStaysOnlyWhileTheStoredTextSaysTrue() {
		// The screens here are built directly rather than through launch, so the tracker service's
		// binder is set up first.
		AppHost.bindAnalytics();
		// No stored text keeps the button, and so does "true" in any case, as "Skip: TRUE" shows.
		// "false" makes it INVISIBLE, which keeps its space, rather than GONE.
		assertEquals(View.VISIBLE, closeButtonWith(null));
		assertEquals(View.VISIBLE, closeButtonWith("Skip: TRUE"));
		assertEquals(View.INVISIBLE, closeButtonWith("false"));
	}

	@Test
	public void rowTapsOpenTheTappedEventAndRun() throws Exception {
		DorneVikActivity home = AppHost.launch();
		loadedRows(home);
		ListView events = (ListView) home.findViewById(R.id.listview);
		// Rows 0, 2 and 4 start the Germany, Netherlands and Belgium groups. Each tap must carry
		// that event's id and a sport_id of -1, since home has no sport filter.
		int[][] rowAndEvent = {{0, 104}, {2, 101}, {4, 103}};
		for (int[] expected : rowAndEvent) {
			tapRow(events, expected[0]);
			assertEquals(expected[1], shadowOf(home).peekNextStartedActivity().getIntExtra("event_id", 0));
			assertEquals(-1, shadowOf(home).peekNextStartedActivity().getIntExtra("sport_id", 0));
		}
		CompetitionActivity event = next(home);
		loadedRows(event);
		ListView runs = (ListView) event.findViewById(R.id.listview);
		// Each run tap passes the run's id as subevent_id.
		int[][] rowAndRun = {{0, 1031}, {1, 1032}};
		for (int[] expected : rowAndRun) {
			tapRow(runs, expected[0]);
			assertEquals(expected[1], shadowOf(event).getNextStartedActivity().getIntExtra("subevent_id", 0));
		}
	}

	@Test
	public void listScreensReplayQueuedCallsPagesFirstInTheirOrder() {
		AppHost.record();
		AppHost.bindAnalytics();
		ActivityController<SelectCountryActivity> select = Robolectric.buildActivity(SelectCountryActivity.class).create();
		select.get().trackEvent("c", "a", "l", 1);
		select.get().trackPageView("/first");
		select.start().resume();
		AppHost.idle();
		// The list screens queue like home does: queued page views replay before queued events,
		// and subList(2, 5) skips the two session-start lines.
		assertEquals(Arrays.asList("trackPageView /first", "trackPageView /DorneVik/home/select_country", "trackEvent c a l 1"),
				AppHost.tracked().subList(2, 5));
	}
}
