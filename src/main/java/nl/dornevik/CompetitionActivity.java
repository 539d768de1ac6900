/*
 * Shows the sub-events of one event in a pull-to-refresh list, with a banner web page and a popup
 * on top of it. onCreate reads the country, event, sport and event name from the launching intent;
 * setupIcons then fills the header, picks the banner page by sport and always calls firePopUp.
 * firePopUp starts a background download of a small page, stores its text in shared preferences,
 * bumps a stored load counter and shows the popup, whose close button is hidden unless the stored
 * text contains "true". GetDataTask separately downloads and parses the sub-event JSON, and taps
 * on a run open ResultActivity.
 */
package nl.dornevik;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;

import nl.dornevik.adapters.SubeventAdapter;
import nl.dornevik.analytics.BetterSherlockActivity;
import nl.dornevik.json.Country;
import nl.dornevik.json.Run;
import nl.dornevik.json.SubEvent;
import nl.dornevik.util.Constants;
import nl.dornevik.util.CountryData;
import nl.dornevik.util.Functions;
import nl.dornevik.util.JSONFunctions;
import nl.dornevik.util.MyLog;
import nl.dornevik.widget.RefreshableListView;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class CompetitionActivity extends BetterSherlockActivity {

	private RefreshableListView mListView;
	private SubeventAdapter subeventAdapter;
	private View viewLoading;

	/**
	 * The ids default to -1 when the intent has no such extra; setupIcons skips the flag or sport
	 * icon for -1.
	 */
	private int countryID = -1;
	private int eventID = -1;
	private int sportID = -1;
	private String eventName = "";

	private final String baseUrl = "http://results.example/oldeventresultappfiles_android/";
	private final String motorizeUrl = baseUrl + "motorize.html";
	private final String activeUrl = baseUrl + "active.html";

	private final String motorizedPopUpUrl = baseUrl + "indexpopupwebview.html";
	/**
	 * Text of the last banner download as read back from preferences; null when none was ever
	 * saved, and that keeps the close button visible.
	 */
	private String dataFromUrlString = "";
	// ---------------------------------------------------------------

	private int counter;

	/**
	 * Parsed sub-event data from the last GetDataTask; null after a failed or empty download.
	 */
	private SubEvent eventData;

	private WebView popUpWebView, bannerWebViewCompetition;
	private ImageView popUpActive;

	private Button closeButton;

	private FrameLayout popUpLayout,containerLayout;
	private LinearLayout closeButtonLayout;
	/**
	 * Assigned in getDataFromURL, which setupIcons reaches on every path from onCreate, so
	 * onDestroy can use it.
	 */
	private LongOperation longOperation;

	//read and writing data
	public static SharedPreferences counterSharedPreferences;
	/**
	 * Both preference handles are static and assigned only when their helper runs; LongOperation
	 * writes through dataFromUrlSharedPrefs, which refreshDataSaved assigns.
	 */
	public static SharedPreferences dataFromUrlSharedPrefs;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_competition);

		// --------------------------------------------------------------

		// back ground popup sections
		popUpWebView = (WebView)findViewById(R.id.popUpWebView);
		popUpActive = (ImageView)findViewById(R.id.popUpActive);
		popUpLayout = (FrameLayout)findViewById(R.id.popUpLayout);
		closeButtonLayout = (LinearLayout)findViewById(R.id.closeButtonLayout);
		containerLayout = (FrameLayout) findViewById(R.id.containerLayout);
		closeButton = (Button)findViewById(R.id.closeButton);

		// The views must be looked up before this call, because hidePopUp touches four of them.
		hidePopUp();

		// -------------------------------------------------------------------
		// image view sections
		bannerWebViewCompetition = (WebView)findViewById(R.id.bannerWebViewCompetition);

		// This load is replaced at once by the load of activeUrl below and again by the
		// sport-specific load in setupIcons.
		bannerWebViewCompetition.setBackgroundColor(Color.BLACK);
		// the motorize url is loaded first, the active url follows below
		bannerWebViewCompetition.loadUrl(motorizeUrl); 

		// keeps the parent from intercepting the banner's touch events
		bannerWebViewCompetition.requestDisallowInterceptTouchEvent(true);

		//use to hide horizontal or vertical scroll bar
		bannerWebViewCompetition.setHorizontalScrollBarEnabled(false);
		bannerWebViewCompetition.setVerticalFadingEdgeEnabled(false);

		bannerWebViewCompetition.loadUrl(activeUrl);

		//-----------------------------------------------------------------
		// consume move events so the banner does not scroll
		bannerWebViewCompetition.setOnTouchListener(new View.OnTouchListener() {
			@Override 
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true only for ACTION_MOVE consumes drags so the banner does not
				// scroll, while taps and other actions still reach the WebView.
				return event.getAction() == MotionEvent.ACTION_MOVE;
			}
		});

		Functions.setupActionBar(getSupportActionBar(), this, true);

		Intent intent = getIntent();

		countryID = intent.getIntExtra("country_id", -1);
		eventID = intent.getIntExtra("event_id", -1);
		sportID = intent.getIntExtra("sport_id", -1);
		eventName = intent.getStringExtra("event_name");

		// Must run after the extras are read and after the banner view is found, since it uses
		// sportID, countryID, eventName and bannerWebViewCompetition.
		setupIcons();

		mListView = (RefreshableListView) findViewById(R.id.listview);

		viewLoading = findViewById(R.id.list_loading);

		subeventAdapter = new SubeventAdapter(this, null);
		mListView.setAdapter(subeventAdapter);
		mListView.setOnRefreshListener(refreshListener);
		mListView.setOnItemClickListener(listItemListener);

		// The first load uses the same task as pull-to-refresh.
		new GetDataTask().execute();

		
	}
	/**
	 * Starts the banner download, reads the saved banner text without waiting for that download,
	 * bumps the counter, then shows the popup.
	 */
	private void firePopUp() {

		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				hidePopUp();
			}
		});

		getDataFromURL();
		refreshDataSaved();
		increaseCounter();
		showPopUp();
	}



	// ------------------------------------
	// method to hide popup

	public void hidePopUp(){
		closeButton.setVisibility(View.GONE);
		popUpWebView.setVisibility(View.GONE);
		popUpActive.setVisibility(View.GONE);
		popUpLayout.setVisibility(View.GONE);
	}// hidePopUpclose

	// -------------------------------
	// this method is displaying popup to the user 
	public void showPopUp(){

		// Active sports get the tappable image; every other sport loads the popup web page
		// instead.
		if (isActiveSportId())
		{
			popUpActive.setVisibility(View.VISIBLE);
		}
		else{
			popUpWebView.loadUrl(motorizedPopUpUrl);
			popUpWebView.setVisibility(View.VISIBLE);
		}

		popUpLayout.setVisibility(View.VISIBLE);
		containerLayout.setVisibility(View.VISIBLE);
		closeButton.setVisibility(View.VISIBLE);

		// Runs last so it can hide the close button that the line above just made visible.
		checkSkipOption();

	}// showPopUpclose

	// if the user touch the active then we need to show the browser
	public void onClickPopupActive(View v)	
	{
		// Called from the layout's onClick attribute on the active image.
		openBrowser("http://www.timing.example/en/events");
	}

	public void openBrowser(String callbackUrl)
	{
		try{
			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(callbackUrl));
			startActivity(intent);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}	

	//-------------------------------------------------------------------------------------
	// method will read data which we saved latter
	private void refreshDataSaved()
	{
		dataFromUrlSharedPrefs = getSharedPreferences("dataFromUrlKey",       
				Context.MODE_PRIVATE);

		// and then we can read the saved data:
		dataFromUrlString = dataFromUrlSharedPrefs.getString("dataFromUrlKey", null);
	}
	// ------------------------------------------------------------------------------------
	// will check if skip option is available or not
	private void checkSkipOption()
	{
		// A null value leaves the close button visible; so does any text containing "true" in any
		// case, such as "TRUE"; any other text hides the button and its layout.
		if (dataFromUrlString != null)
		{
			if (dataFromUrlString.toLowerCase().contains("true"))
			{
				// skip option stays available
			}
			else
			{
				closeButtonLayout.setVisibility(View.INVISIBLE);
				closeButton.setVisibility(View.INVISIBLE);
			}
		}
	}// clossCheckSkipOption
	//--------------------------------------------------------------------------------------------------------


	private void readNumberOfLoads()
	{
		// this methods shows the popup every time we get into this page
		showPopUp();

	}// close readNumberOfLoads


	//-----------------------------------------------------------------
	// Method to increase the load counter
	private void increaseCounter()
	{
		// A missing key reads as -1 and is replaced by 1, so the first stored value is 2 and each
		// later call adds one.
		counterSharedPreferences = getSharedPreferences("numberOfLoadsKey",       
				Context.MODE_PRIVATE);

		// read the saved counter:
		counter = counterSharedPreferences.getInt("counterKey", -1);

		if (counter < 0) {
			// we are here since this data was never saved before, let's initialize it then:
			counter = 1;
		}

		// increment the launch counter
		counter++;

		SharedPreferences.Editor editor = counterSharedPreferences.edit();
		editor.putInt("counterKey", counter);
		// commit writes synchronously, before this method returns.
		editor.commit();
		// --------------------------------------------------------------------
	}// cloce increas counter

	private void getDataFromURL()
	{
		String serverURL = baseUrl + "indexbanner.html";

		// downloads the banner data that decides the skip option
		longOperation = new LongOperation();
		// execute must be called on the UI thread; LongOperation shows its progress dialog from
		// onPreExecute.
		longOperation.execute(serverURL);	
	}// closeGetDataFromURL


	// ---------------------------------------------

	protected void onResume()
	{

		trackPageView("/DorneVik/competitionlist");

		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		// The download may outlive this screen, but its progress dialog must not.
		longOperation.Dialog.dismiss();
		super.onDestroy();
	}

	private void setupIcons() {
		
		// setup flag icon
		if(countryID != -1){
			CountryData cp = new CountryData(this);
			Country country = cp.getCountryForID(countryID);
			String flagName = country.getFlagName();
			// The flag is found by resource name: the country's flag name must match a drawable in
			// this package, or the lookup yields 0 and getDrawable throws.
			int drawableResourceId = getResources().getIdentifier(flagName, "drawable", getPackageName());
			Drawable drawableFlag = getResources().getDrawable(drawableResourceId);
			ImageView imageViewFlag = (ImageView) findViewById(R.id.imageview_country_flag);
			imageViewFlag.setImageDrawable(drawableFlag);
		}
		// setup sport icon
		if(sportID != -1){
			String sportname = Functions.sportIdToString(sportID);
			// The sport name becomes a drawable name by lowercasing it, removing spaces and
			// prefixing "ic_", so "Inline Skating" would become "ic_inlineskating".
			int drawableResourceId = getResources().getIdentifier("ic_"+sportname.toLowerCase().replaceAll(" ", ""), "drawable", getPackageName());
			Drawable drawableSport = getResources().getDrawable(drawableResourceId);
			ImageView imageViewSport = (ImageView) findViewById(R.id.imageview_sport_icon);
			imageViewSport.setImageDrawable(drawableSport);
		}
		// setup title
		TextView textViewTitle = (TextView) findViewById(R.id.textview_event_title);
		textViewTitle.setText(eventName);

		// Both branches fire the popup; only the banner page differs.
		if(isActiveSportId()){
			bannerWebViewCompetition.loadUrl(activeUrl);

			// ******************************************** METHOD TO FIRE POPUP****************************
			firePopUp();
		}
		else{
			bannerWebViewCompetition.loadUrl(motorizeUrl);
			// ******************************************** METHOD TO FIRE POPUP****************************
			firePopUp();
		}
	}

	// sports that use the active banner and popup
	private boolean isActiveSportId(){
		// Five sport constants count as active; every other id, including -1, uses the motorized
		// banner and popup.
		return 	(sportID == Constants.SPORT_CYCLING || sportID == Constants.SPORT_SKATING  || sportID == Constants.SPORT_RUNNING || sportID == Constants.SPORT_INLINE   || sportID == Constants.SPORT_SWIMMING); 
	}


	// Some basic parsing
	private void parseEventData() {
		if(eventData != null){
			String trackName = this.eventData.getEvent().getTrack();
			String trackLength = this.eventData.getEvent().getTracklength();
			TextView textViewTrackInfo = (TextView) findViewById(R.id.textview_track_data);
			// Example: track "Oval" with length "400m" shows "Track: Oval (400m)".
			textViewTrackInfo.setText("Track: "+trackName+" ("+trackLength+")");
			
		}
	}

	/*
	 * Display the list with events..
	 */
	private void updateList(){
		// Swaps the loading view for the list in both the success and the error case.
		viewLoading.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);

		if(this.eventData != null){
			subeventAdapter.setSubEvent(this.eventData);
		} else
			subeventAdapter.setErrorMsg("Unable to retrieve data", "Error");

		subeventAdapter.notifyDataSetChanged();
	}

	private void noDataFound() {
		viewLoading.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);

		subeventAdapter.setErrorMsg("No events found", "Recent events");
		subeventAdapter.notifyDataSetChanged();
		
	}


	/* === Define listeners === */
	protected RefreshableListView.OnRefreshListener refreshListener = new RefreshableListView.OnRefreshListener() {
		@Override
		public void onRefresh(RefreshableListView listView) {
			new GetDataTask().execute();
		}
	};

	protected android.widget.AdapterView.OnItemClickListener listItemListener = new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// While the adapter shows an error row, taps are ignored, so the cast to Run is
			// reached only for real data.
			if(!subeventAdapter.hasError()){
				
				Run run = (Run) parent.getAdapter().getItem(position);
				
				if(run != null){
					// Passes on the sport, country and event name so the result screen can build
					// the same header.
					Intent intentResult = new Intent(CompetitionActivity.this, ResultActivity.class);
					intentResult.putExtra("subevent_id", run.getId());	
					intentResult.putExtra("sport_id", sportID);
					intentResult.putExtra("country_id", countryID);
					intentResult.putExtra("event_name",eventName);
					startActivity(intentResult);
				}

			}
		}
		
	};

	/*
	 * Get the json data
	 */
	private class GetDataTask extends AsyncTask<Void,Void,SubEvent> {

		@Override
		protected SubEvent doInBackground(Void... arg0) {
			String subeventUrl = JSONFunctions.getSubEventString(eventID);
			// A null reader skips parsing, and null then reaches onPostExecute, which shows
			// "Unable to retrieve data".
			Reader incomingStream = JSONFunctions.doGSONRequest(subeventUrl);
			SubEvent eventDataFromJSON = null;
			if(incomingStream!=null){
				Gson mGson = new Gson();
				// The reader is closed after parsing whether or not parsing throws.
				try(incomingStream){
					eventDataFromJSON = mGson.fromJson(incomingStream, SubEvent.class);
				}
				catch (Exception e) {
					MyLog.i("JSON", "Got an exception in GSON Competition: "+e);
					// cancel routes the task to onCancelled instead of onPostExecute, so a parse
					// failure shows "No events found".
					cancel(false);
				}
			}

			return eventDataFromJSON;
		}

		protected void onPostExecute(SubEvent result){
			super.onPostExecute(result);

			eventData = result;
			
			parseEventData();
			updateList();
			// Ends the pull-to-refresh indicator on success; onCancelled does the same on failure.
			mListView.completeRefreshing();
		}

		protected void onCancelled() {
			super.onCancelled();

			noDataFound();
			mListView.completeRefreshing();
		}

	}



	/**********************************************************************************************************
	 * 
	 * DEFAULT ACTION BAR RELATED THINGS. 
	 * 
	 **********************************************************************************************************/

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getSupportMenuInflater().inflate(R.layout.actionbar_menu_home, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{				
		boolean eventHandled = true;
		switch(item.getItemId())
		{
		case android.R.id.home:
			// The home button acts like the back key.
			onBackPressed();
			break;
		case R.id.button_info:
			Intent intentInfo = new Intent(CompetitionActivity.this, InfoActivity.class);
			startActivity(intentInfo);
			break;
		default:
			eventHandled = super.onOptionsItemSelected(item);
			break;
		}
		return eventHandled;
	}


	// INTERNAL CLASS
	private class LongOperation  extends AsyncTask <String, Void, Void> {
		/**
		 * The client is shut down in the finally block of doInBackground, so each LongOperation
		 * instance can download only once.
		 */
		private final HttpClient Client = new DefaultHttpClient();
		private String Content;
		private String Error = null;
		/**
		 * Created when the task is constructed, on the UI thread in getDataFromURL, bound to this
		 * activity.
		 */
		private ProgressDialog Dialog = new ProgressDialog(CompetitionActivity.this);

		protected void onPreExecute() {
			System.out.println("Output : ");
			Dialog.setMessage("Downloading source..");
			Dialog.show();
		}

		// Call after onPreExecute method
		protected Void doInBackground(String... urls) {
			try {

				/************************************************
				 * Download the content of web page
				 ************************************************/
				HttpGet httpget = new HttpGet(urls[0]); 
				ResponseHandler<String> responseHandler = new BasicResponseHandler(); 
				// BasicResponseHandler returns the body as a string and throws an
				// HttpResponseException, a ClientProtocolException, for status codes of 300 and
				// above, so only successful bodies are saved.
				Content = Client.execute(httpget, responseHandler); 

				/*********** saving out next call data into shared pref ******************/

				// saving the data for the skip option check
				SharedPreferences.Editor editor = dataFromUrlSharedPrefs.edit();
				// Overwrites the previous banner text, which refreshDataSaved reads the next time
				// the popup is fired.
				editor.putString("dataFromUrlKey",Content);
				editor.commit();

			} catch (ClientProtocolException e) {
				Error = e.getMessage();
				// cancel(true) makes the task call onCancelled instead of onPostExecute, which is
				// why onCancelled also dismisses the dialog.
				cancel(true);
			} catch (IOException e) {
				Error = e.getMessage();
				cancel(true);
			} finally {
				Client.getConnectionManager().shutdown();
			}

			return null;
		}

		protected void onPostExecute(Void unused) {
			// NOTE: You can call UI Element here.

			// Close progress dialog
			Dialog.dismiss();

			if (Error != null) {

				System.out.println("Output : "+Error);

			} else {

				System.out.println("Output : "+Content);

			}
		}

		protected void onCancelled() {
			// a failed download cancels the task, so close the progress dialog here too
			Dialog.dismiss();
			System.out.println("Output : "+Error);
		}
	}
	//-------------------------------------------------------------------------------------------


}
