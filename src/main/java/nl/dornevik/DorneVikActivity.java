/*
 * Shows the home list of events, filtered by a country and a sport kept in the DorneVikPreferences
 * file, under a banner WebView whose page depends on the sport. onCreate reads the two saved
 * filters, fills the country and sport buttons, and starts a GetDataTask. That task builds the
 * request URL from the filters, parses the JSON off the main thread and hands the result to
 * updateList, or to noDataFound when parsing threw. The two buttons open the pickers. Tapping an
 * event opens CompetitionActivity with the event's own country and sport where it has them, and
 * the filter values otherwise. Pull-to-refresh runs the same task again.
 */
package nl.dornevik;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;

import java.io.Reader;

import nl.dornevik.adapters.EventAdapter;
import nl.dornevik.analytics.BetterSherlockActivity;
import nl.dornevik.json.Country;
import nl.dornevik.json.Event;
import nl.dornevik.json.EventSectionList;
import nl.dornevik.util.Constants;
import nl.dornevik.util.CountryData;
import nl.dornevik.util.Functions;
import nl.dornevik.util.JSONFunctions;
import nl.dornevik.util.MyLog;
import nl.dornevik.widget.RefreshableListView;

/**
 * Home screen. It lists events filtered by the country and sport saved in DorneVikPreferences, under
 * a banner whose page depends on the sport.
 */
public class DorneVikActivity extends BetterSherlockActivity  {

	private RefreshableListView mListView;
	private View viewLoading;
	private CountryData cp;
	private WebView bannerWebView;

	/**
	 * Filter values sent with the event request and shown on the buttons; loadFilters replaces
	 * them with the saved ones, and a sport of -1 means no sport filter.
	 */
	private int countryID = Constants.COUNTRY_ALL_COUNTRIES;
	private int sportID = -1;

	private EventAdapter eventAdapter;
	/**
	 * Last fetched result: null before the first fetch ends and after a request that returned
	 * nothing; the item click listener reads events from it.
	 */
	private EventSectionList eventSectionList;

	private final String baseUrl = "http://banner.example/oldeventresultappfiles_android/";
	private final String motorizeUrl = "http://banner.example/oldeventresultappfiles_android/motorize.html";
	private final String activeUrl = "http://banner.example/oldeventresultappfiles_android/active.html";

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dornevik);

    	bannerWebView = (WebView)findViewById(R.id.bannerWebView);

        bannerWebView.setBackgroundColor(Color.BLACK);

        bannerWebView.loadUrl(motorizeUrl);

        // Swallow move events so the banner cannot be scrolled
        bannerWebView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
		        // Only drags are consumed; returning false for taps and every other action still
		        // lets the WebView handle them.
		        if(event.getAction() == MotionEvent.ACTION_MOVE){
		        	return true;
		        }
		        return false;
			}
		});

        if(sportID == Constants.SPORT_MOTOR || sportID == Constants.SPORT_CAR || sportID == Constants.SPORT_KARTING || sportID == Constants.SPORT_MOTOCROSS || sportID == Constants.SPORT_MODELCAR || sportID == Constants.SPORT_MODELBOAT || sportID == Constants.SPORT_OTHER || sportID == Constants.SPORT_STOCKCAR)
        {
        	bannerWebView.loadUrl(motorizeUrl);
        }
        else
        {
        	bannerWebView.loadUrl(activeUrl);
        }

  		Functions.setupActionBar(getSupportActionBar(), this, false);

  		// Must come after bannerWebView is found, since loadFilters loads a banner page, and
  		// before setupButtons and the first fetch, which both read countryID and sportID.
  		loadFilters();

  		// Built before setupButtons, which needs it to turn countryID into a flag and a name; the
  		// adapter gets the same instance.
  		cp = new CountryData(this);

		mListView = (RefreshableListView) findViewById(R.id.listview);
		viewLoading = findViewById(R.id.list_loading);
		eventAdapter = new EventAdapter(this, null, cp);

		mListView.setAdapter(eventAdapter);

		mListView.setOnRefreshListener(refreshListener);

		mListView.setOnItemClickListener(listItemListener);

        // First fetch; the loading view stays up until onPostExecute or onCancelled replaces it
        // with the list.
        new GetDataTask().execute();

        setupButtons();
    }

    @Override
    protected void onResume() {
    	trackPageView("/DorneVik/home");
        super.onResume();
    }

    /**
     * Wires both buttons to buttonhandler and labels them from the current filters, so it must run
     * after loadFilters and after cp exists.
     */
    private void setupButtons()
    {
    	Button buttonCountry = (Button)findViewById(R.id.buttonCountry);
    	Button buttonSport = (Button)findViewById(R.id.buttonSport);

    	buttonCountry.setOnClickListener(buttonhandler);
    	buttonSport.setOnClickListener(buttonhandler);

		Country country = cp.getCountryForID(countryID);

		String flagName = country.getFlagName();

		// The flag is found by resource name, so every flag name CountryData returns has to match
		// a drawable in this package.
		int drawableResourceId = this.getResources().getIdentifier(flagName, "drawable", this.getPackageName());
		Drawable drawableFlag = this.getResources().getDrawable(drawableResourceId);

		buttonCountry.setCompoundDrawablesWithIntrinsicBounds(drawableFlag, null, null, null);
		buttonCountry.setText("  " + country.getCountryName());

		// With no sport filter (-1) the sport button keeps the text and icon the layout gives it.
		if(sportID > -1)
		{
			String sportname = Functions.sportIdToString(sportID);

			buttonSport.setText("  " + sportname);

			// The icon name is "ic_" plus the sport name lowercased with spaces removed; a name
			// such as "Model Boat" would look up ic_modelboat.
			drawableResourceId = this.getResources().getIdentifier("ic_"+sportname.toLowerCase().replaceAll(" ", ""), "drawable", this.getPackageName());
			Drawable drawableSport = this.getResources().getDrawable(drawableResourceId);

			buttonSport.setCompoundDrawablesWithIntrinsicBounds(drawableSport, null, null, null);
		}
    }

    /**
     * Opens the matching picker; the country picker gets no extra, since it reads the sport from
     * preferences and saves the country there itself.
     */
    View.OnClickListener buttonhandler = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent;

			switch(v.getId())
			{
			case R.id.buttonCountry:
				intent = new Intent(DorneVikActivity.this, SelectCountryActivity.class);
				startActivity(intent);
				break;
			case R.id.buttonSport:
				intent = new Intent(DorneVikActivity.this, SelectSportActivity.class);
				intent.putExtra("sport_id", sportID);
				startActivity(intent);
				break;
			}
		}
    };

    private void loadFilters()
    {
    	// Same file and keys that SelectCountryActivity writes through Functions.saveFilter.
    	SharedPreferences preferences = getSharedPreferences("DorneVikPreferences", MODE_PRIVATE);

		// These are the defaults when nothing has been saved: all countries and no sport.
		countryID = preferences.getInt("country_id", Constants.COUNTRY_ALL_COUNTRIES);
		sportID = preferences.getInt("sport_id", -1);

        // Same sport list as in onCreate, but now tested against the saved sport, so this is the
        // banner page that stays loaded.
        if(sportID == Constants.SPORT_MOTOR || sportID == Constants.SPORT_CAR || sportID == Constants.SPORT_KARTING || sportID == Constants.SPORT_MOTOCROSS || sportID == Constants.SPORT_MODELCAR || sportID == Constants.SPORT_MODELBOAT || sportID == Constants.SPORT_OTHER || sportID == Constants.SPORT_STOCKCAR)
        {
        	bannerWebView.loadUrl(motorizeUrl);
        }
        else
        {
        	bannerWebView.loadUrl(activeUrl);
        }
    }

    /**
     * Shows the list in place of the loading view; a null result becomes an error row instead of
     * an empty list.
     */
    private void updateList()
    {
    	viewLoading.setVisibility(View.GONE);
    	mListView.setVisibility(View.VISIBLE);

    	if(eventSectionList != null)
    	{
    		eventAdapter.setSectionList(eventSectionList);
    	}
    	else
    	{
    		eventAdapter.setErrorMsg("Unable to retrieve data", "Error");
    	}

    	eventAdapter.notifyDataSetChanged();
    }

    /**
     * Only reached from onCancelled, which runs when parsing threw, so a response that cannot be
     * parsed is shown as "No events found" rather than as an error.
     */
    private void noDataFound()
    {
    	viewLoading.setVisibility(View.GONE);
    	mListView.setVisibility(View.VISIBLE);

    	eventAdapter.setErrorMsg("No events found", "Recent events");

    	eventAdapter.notifyDataSetChanged();
    }

    protected RefreshableListView.OnRefreshListener refreshListener = new RefreshableListView.OnRefreshListener() {
        @Override
        public void onRefresh(RefreshableListView listView) {
            // Fetches again with whatever filters are current; completeRefreshing in either task
            // callback ends the refresh state.
            new GetDataTask().execute();
        }
    };

	protected AdapterView.OnItemClickListener listItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// While the adapter shows an error message its rows are not events, so clicks are
			// ignored.
			if(!eventAdapter.hasError()) {

				Event event = (Event)parent.getAdapter().getItem(position);

				if(event != null)
				{
					Intent intent = new Intent(DorneVikActivity.this, CompetitionActivity.class);
					// An event country of -1 falls back to the country filter; the sport below
					// falls back to the sport filter in the same way.
					if(event.getCountry() != -1)
						intent.putExtra("country_id", event.getCountry());
					else
						intent.putExtra("country_id", countryID);

					intent.putExtra("event_id", event.getId());

					if(eventSectionList.getEvents()[(int) id].getSport() != -1)
						intent.putExtra("sport_id", eventSectionList.getEvents()[(int) id].getSport());
					else
						intent.putExtra("sport_id", sportID);

					intent.putExtra("event_name", event.getName());

					startActivity(intent);
				}
			}
		}
	};

    /**
     * Fetches and parses the event list. doInBackground reads countryID and sportID on a worker
     * thread, and the callbacks update the views on the main thread.
     */
    private class GetDataTask extends AsyncTask<Void, Void, EventSectionList>
    {
    	@Override
    	protected EventSectionList doInBackground(Void... params) {

    		EventSectionList data = null;

    		String url = JSONFunctions.getEventString(countryID, sportID);

			// A null reader skips parsing, so the task returns null and updateList shows "Unable
			// to retrieve data".
			Reader json = JSONFunctions.doGSONRequest(url);

    		if (json != null)
    		{
    			Gson gson = new Gson();

    			// Try-with-resources on the existing variable closes the reader whether or not
    			// parsing succeeds.
    			try (json) {
    				data = gson.fromJson(json, EventSectionList.class);
    			} catch (Exception ex) {
    				MyLog.i("JSON", "Got an exception in Dornevik GSON: " + ex);
    				// cancel(false) lets this method finish, but AsyncTask then calls onCancelled
    				// instead of onPostExecute, so the null returned below is never shown as a
    				// result.
    				this.cancel(false);
    			}
    		}

			return data;
    	}

    	@Override
    	protected void onPostExecute(EventSectionList result) {
    		super.onPostExecute(result);

    		eventSectionList = result;

    		// updateList runs before completeRefreshing, so the new rows are set before the
    		// refresh state ends.
    		updateList();

    		mListView.completeRefreshing();
    	}

    	@Override
    	protected void onCancelled() {
    		super.onCancelled();
    		noDataFound();

    		mListView.completeRefreshing();
    	}
    }

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.layout.actionbar_menu_home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
        // Opens the info screen; the call still falls through to the superclass below.
        case R.id.button_info:
        	Intent intent = new Intent(this, InfoActivity.class);
			startActivity(intent);
			break;
    	}
    	return super.onOptionsItemSelected(item);
    }
}
