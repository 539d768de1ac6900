/*
 * Shows the results of one subevent as a pull-to-refresh list, with a header holding the event's
 * flag, sport icon, name, date and time. onCreate takes the country, subevent, sport and event
 * name from the launching intent, sets the header icons and banner, and starts a GetDataTask. The
 * Overall and By class buttons switch byClass between 0 and 1 and fetch again. Each fetch unwraps
 * the run from a ResultOverview, fills the date and time from it, and hands it to the adapter. A
 * parse failure ends in noDataFound instead.
 */
package nl.dornevik;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;

import java.io.Reader;

import nl.dornevik.adapters.ResultAdapter;
import nl.dornevik.analytics.BetterSherlockActivity;
import nl.dornevik.json.Country;
import nl.dornevik.json.ResultOverview;
import nl.dornevik.json.RunData;
import nl.dornevik.util.Constants;
import nl.dornevik.util.CountryData;
import nl.dornevik.util.DateUtils;
import nl.dornevik.util.Functions;
import nl.dornevik.util.JSONFunctions;
import nl.dornevik.util.MyLog;
import nl.dornevik.widget.RefreshableListView;

public class ResultActivity extends BetterSherlockActivity  {

	private RefreshableListView mListView;
	private View viewLoading;
	private WebView bannerWebViewResult;

	private Button buttonOverall;
	private Button buttonByClass;

	private int countryID = -1;

	private int subeventID = -1;
	private int sportID = -1;
	/**
	 * 0 asks for the overall ranking and 1 for the ranking by class; the value goes into the
	 * request URL and to the adapter, and starts at 0 for the first fetch.
	 */
	private int byClass = 0;

	private String eventName = "";

	private ResultAdapter resultAdapter;
	/**
	 * Result of the latest fetch; parseRunData and updateList both read it once onPostExecute has
	 * set it.
	 */
	private RunData runData;

	LinearLayout linearLayoutResult;

	private final String baseUrl = "http://banner.example/oldeventresultappfiles_android/";
	private final String motorizeUrl = "http://banner.example/oldeventresultappfiles_android/motorize.html";
	private final String activeUrl = "http://banner.example/oldeventresultappfiles_android/active.html";

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
    	linearLayoutResult = (LinearLayout)findViewById(R.id.linearLayoutResult);

    	linearLayoutResult.setScrollContainer(false);

    	bannerWebViewResult = (WebView)findViewById(R.id.bannerWebViewResult);
        // First load only; setupIcons below loads the page that matches the sport from the intent.
        bannerWebViewResult.loadUrl(motorizeUrl);
        // Swallow move events so the banner cannot be scrolled
        bannerWebViewResult.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
		        if(event.getAction() == MotionEvent.ACTION_MOVE){
		        	return true;
		        }
		        return false;
			}
		});

  		Functions.setupActionBar(getSupportActionBar(), this, true);

        // Read before setupIcons, which uses all four; absent numeric extras become -1, so the
        // header then leaves out the matching icon.
        Intent intent = getIntent();

        countryID = intent.getIntExtra("country_id", -1);
        subeventID = intent.getIntExtra("subevent_id", -1);
        sportID = intent.getIntExtra("sport_id", -1);
        eventName = intent.getStringExtra("event_name");

        buttonOverall = (Button)findViewById(R.id.buttonOverall);
        buttonByClass = (Button)findViewById(R.id.buttonByClass);

        buttonOverall.setOnClickListener(buttonhandler);
        buttonByClass.setOnClickListener(buttonhandler);

        setupIcons();

  		mListView = (RefreshableListView) findViewById(R.id.listview);

  		// No item click listener is set, so rows only display results.
  		mListView.setSelector(this.getResources().getDrawable(R.drawable.list_no_selector));

        viewLoading = findViewById(R.id.list_loading);

		resultAdapter = new ResultAdapter(this, null);

		mListView.setAdapter(resultAdapter);

		mListView.setOnRefreshListener(refreshListener);

        new GetDataTask().execute();
    }

    @Override
    protected void onResume() {
	    // The disabled button marks the list being shown, so an enabled Overall button means the
	    // by-class list is on screen.
	    if(buttonOverall.isEnabled())
	    {
	    	trackPageView("/DorneVik/resultlist_byclass");
	    }
	    else
	    {
	    	trackPageView("/DorneVik/resultlist_overall");
	    }
        super.onResume();
    }

    private void setupIcons()
    {
    	// This is the same sport list as in DorneVikActivity, so keep the two in step.
    	if(sportID == Constants.SPORT_MOTOR || sportID == Constants.SPORT_CAR || sportID == Constants.SPORT_KARTING || sportID == Constants.SPORT_MOTOCROSS || sportID == Constants.SPORT_MODELCAR || sportID == Constants.SPORT_MODELBOAT || sportID == Constants.SPORT_OTHER || sportID == Constants.SPORT_STOCKCAR)
        {
        	bannerWebViewResult.loadUrl(motorizeUrl);
        }
        else
        {
        	bannerWebViewResult.loadUrl(activeUrl);
        }

    	// The flag is set only for a known country; with -1 the image view keeps what the layout
    	// gives it.
    	if(countryID != -1)
    	{
    		CountryData cp = new CountryData(this);

    		Country country = cp.getCountryForID(countryID);

    		String flagName = country.getFlagName();


    		int drawableResourceId = this.getResources().getIdentifier(flagName, "drawable", this.getPackageName());

    		Drawable drawableFlag = this.getResources().getDrawable(drawableResourceId);

    		ImageView imageViewFlag = (ImageView)findViewById(R.id.imageview_country_flag);

    		imageViewFlag.setImageDrawable(drawableFlag);
    	}

    	if(sportID != -1)
    	{
    		String sportname = Functions.sportIdToString(sportID);

    		// Same name rule as in DorneVikActivity: "ic_" plus the sport name lowercased with
    		// spaces removed.
    		int drawableResourceId = this.getResources().getIdentifier("ic_" + sportname.toLowerCase().replaceAll(" ", ""), "drawable", this.getPackageName());
			Drawable drawableSport = this.getResources().getDrawable(drawableResourceId);

			ImageView imageViewSport = (ImageView)findViewById(R.id.imageview_sport_icon);

			imageViewSport.setImageDrawable(drawableSport);
    	}

    	TextView textViewTitle = (TextView)findViewById(R.id.textview_event_title);

    	textViewTitle.setText(eventName);
    }

    /**
     * Fills the date and time from the latest run; a null run leaves the previous text in place.
     */
    private void parseRunData()
    {
        if(runData != null) {

        	TextView textViewDate = (TextView)findViewById(R.id.textview_date);
        	TextView textViewTime = (TextView)findViewById(R.id.textview_time);

        	textViewDate.setText("Date: " + DateUtils.dateToDayMonthYear(runData.getDate()));
        	textViewTime.setText("Time: " + runData.getTime());
        }
    }

    /**
     * Each button disables itself and enables the other, so the disabled one shows the current
     * view and a second tap on it does nothing.
     */
    View.OnClickListener buttonhandler = new View.OnClickListener() {

		public void onClick(View v) {

			switch(v.getId())
			{
			case R.id.buttonOverall:

				buttonOverall.setEnabled(false);
				buttonByClass.setEnabled(true);
				byClass = 0;
				// The list stays hidden until the new fetch ends, so old rows never show under the
				// new mode.
				viewLoading.setVisibility(View.VISIBLE);
	    		mListView.setVisibility(View.GONE);
	    		// The adapter learns the mode before the fetch starts, so the rows that arrive are
	    		// laid out for the ranking that was asked for.
	    		resultAdapter.setByClass(byClass);

	    		trackPageView("/DorneVik/resultlist_overall");

				new GetDataTask().execute();

				break;

			case R.id.buttonByClass:

				buttonOverall.setEnabled(true);
				buttonByClass.setEnabled(false);
				byClass = 1;
				viewLoading.setVisibility(View.VISIBLE);
	    		mListView.setVisibility(View.GONE);
	    		resultAdapter.setByClass(byClass);

	    		trackPageView("/DorneVik/resultlist_byclass");

				new GetDataTask().execute();

				break;
			}
		}
    };

    /**
     * Shows the list again; a null run, from a failed request or an empty wrapper, becomes an
     * error row.
     */
    private void updateList()
    {
    	viewLoading.setVisibility(View.GONE);
    	mListView.setVisibility(View.VISIBLE);

    	if(runData != null)
    	{
    		resultAdapter.setRunData(runData);
    	}
    	else
    	{
    		resultAdapter.setErrorMsg("Unable to retrieve data", "Error");
    	}

    	resultAdapter.notifyDataSetChanged();
    }

    /**
     * Only reached from onCancelled, so a response that cannot be parsed is reported as "No
     * competitors found".
     */
    private void noDataFound()
    {
    	viewLoading.setVisibility(View.GONE);
    	mListView.setVisibility(View.VISIBLE);

    	resultAdapter.setErrorMsg("No competitors found", "Results");

    	resultAdapter.notifyDataSetChanged();
    }

    protected RefreshableListView.OnRefreshListener refreshListener = new RefreshableListView.OnRefreshListener() {
        @Override
        public void onRefresh(RefreshableListView listView) {
            new GetDataTask().execute();
        }
    };

    /**
     * Fetches one subevent's results. subeventID and byClass are read on a worker thread; the
     * callbacks touch views on the main thread.
     */
    private class GetDataTask extends AsyncTask<Void, Void, RunData>
    {
    	@Override
    	protected RunData doInBackground(Void... params) {

    		RunData data = null;

    		String url = JSONFunctions.getResultString(subeventID, byClass);

			Reader json = JSONFunctions.doGSONRequest(url);

    		if (json != null)
    		{
    			Gson gson = new Gson();

    			try (json) {
				    // The response wraps the run in a ResultOverview; a null overview leaves data
				    // null.
				    ResultOverview runOverview = gson.fromJson(json, ResultOverview.class);
				    if(runOverview != null) {
					    data = runOverview.getRun();
				    }
    			} catch (Exception ex) {
    				MyLog.i("JSON", "Got an exception in Result GSON: " + ex);
    				// Makes AsyncTask call onCancelled instead of onPostExecute, so the null
    				// returned here is not passed to updateList.
    				this.cancel(false);
    			}
    		}

			return data;
    	}

    	@Override
    	protected void onPostExecute(RunData result) {
    		super.onPostExecute(result);

    		runData = result;

    		// Runs before updateList; both read runData, which was set just above.
    		parseRunData();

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
    	boolean returnValue = true;
    	switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            returnValue = true;
            break;
        // Opens the info screen and returns true without calling the superclass.
        case R.id.button_info:
        	Intent intent = new Intent(this, InfoActivity.class);
			startActivity(intent);
			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
			break;
    	}
    	return returnValue;
    }
}
