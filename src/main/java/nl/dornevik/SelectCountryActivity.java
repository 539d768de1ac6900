/*
 * Lets the user pick a country filter from a list that narrows as they type in a search box. Each
 * text change builds a new CountryAdapter from CountryData, with the full list when the box is
 * empty. A tap saves the chosen country to the DorneVikPreferences file, logs analytics events,
 * and returns to DorneVikActivity.
 */
package nl.dornevik;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;

import nl.dornevik.adapters.CountryAdapter;
import nl.dornevik.analytics.BetterSherlockListActivity;
import nl.dornevik.util.CountryData;
import nl.dornevik.util.Functions;
import nl.dornevik.widget.SearchEditText;

public class SelectCountryActivity extends BetterSherlockListActivity {

	private Context context;
	private CountryData cp;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Kept so the TextWatcher below can build adapters; inside that anonymous class, this
        // would mean the watcher, not the activity.
        context = this;
        setContentView(R.layout.activity_select_country);

        Functions.setupActionBar(getSupportActionBar(), this, true);

        cp = new CountryData(this);
        setListAdapter(new CountryAdapter(this, R.layout.list_item, cp.getCountries()));

        SearchEditText searchbox = (SearchEditText) findViewById(R.id.search_edit_text_country);

        searchbox.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Lowercased before the prefix lookup; the case the user types makes no difference
				// here.
				String text = s.toString().toLowerCase();

				CountryAdapter adapter;

				// An empty box brings back the full list without a count header; any text switches
				// to the filtered list with a count header.
				if(text.length() > 0)
				{
					adapter = new CountryAdapter(context, R.layout.list_item, cp.getCountriesStartingWith(text));

					adapter.setUseItemCountAsHeader(true);
				}
				else
				{
					adapter = new CountryAdapter(context, R.layout.list_item, cp.getCountries());

					adapter.setUseItemCountAsHeader(false);
				}

				setListAdapter(adapter);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

    }

    @Override
    protected void onResume() {
	    trackPageView("/DorneVik/home/select_country");
        super.onResume();
    }

    @Override
  	protected void onListItemClick(ListView l, View v, int position, long id) {
    	// The row id is used as the country ID: it is saved under the same key
    	// DorneVikActivity.loadFilters reads and used for the name lookup below.
    	Functions.saveFilter(getSharedPreferences("DorneVikPreferences", MODE_PRIVATE), "country_id", (int) id);

    	String countryName = cp.getCountryForID((int)id).getCountryName();
    	// The saved sport decides whether a second event pairs this country with a sport; with no
    	// sport filter (-1) only the first event is sent.
    	int sportID = getSharedPreferences("DorneVikPreferences", MODE_PRIVATE).getInt("sport_id", -1);

    	trackEvent("/DorneVik/select_filter", "country", countryName, 1);
   		if(sportID != -1)
		{
   			trackEvent("/DorneVik/filter_by_country", countryName, Functions.sportIdToString(sportID), 1);
		}

    	Intent intent = new Intent(this, DorneVikActivity.class);
       	// CLEAR_TOP removes any activities above an existing DorneVikActivity in the task rather
       	// than stacking a second home screen on top.
       	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = true;
    	switch (item.getItemId()) {
        case android.R.id.home:
    		onBackPressed();
    		returnValue = true;
    		break;
    	default:
    		returnValue = super.onOptionsItemSelected(item);
    		break;
    	}
    	return returnValue;
    }

}
