/*
 * Shows one image button per sport plus an "All" button, marks the button of the sport passed in
 * the "sport_id" intent extra as selected, and turns a tap into a saved sport filter. onCreate has
 * to read the extra and build the country lookup before setupButtons runs, because the highlight
 * and the shared click handler both read those fields. The handler works out which sport was
 * tapped from the tapped view's tag. It compares that with the active sport, writes the result
 * under "sport_id" in the "DorneVikPreferences" store, and sends analytics events. It then starts
 * DorneVikActivity with CLEAR_TOP.
 */
package nl.dornevik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.actionbarsherlock.view.MenuItem;

import nl.dornevik.analytics.BetterSherlockActivity;
import nl.dornevik.util.Constants;
import nl.dornevik.util.CountryData;
import nl.dornevik.util.Functions;

/**
 * Sport filter screen. Tapping a button stores the chosen sport in the shared preferences and
 * returns to DorneVikActivity. Tapping the sport that is already active clears the filter instead.
 */
public class SelectSportActivity extends BetterSherlockActivity {

    /**
     * Country lookup used only by the click handler, to turn the stored country id into a name for
     * the country analytics event.
     */
    private CountryData cp;
    /**
     * Active sport when the screen opened, with -1 for none. The click handler compares it with
     * the tapped sport to decide between setting and clearing the filter.
     */
    private int sportID = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_sport);

        Functions.setupActionBar(getSupportActionBar(), this, true);

        cp = new CountryData(this);
        // A missing extra gives -1, which matches no sport case in setupButtons and so highlights
        // the "All" button.
        sportID = getIntent().getIntExtra("sport_id", -1);

        setupButtons();
    }

    @Override
    protected void onResume() {
        trackPageView("/DorneVik/home/select_sport");
        super.onResume();
    }

    /**
     * Looks up the fourteen buttons and gives every one the same listener, which tells them apart
     * only by view tag, then swaps in the selected drawable on exactly one of them.
     */
    private void setupButtons() {
        ImageButton buttonSwimming = (ImageButton) findViewById(R.id.ibuttonSwimming);
        ImageButton buttonInline = (ImageButton) findViewById(R.id.ibuttonInline);
        ImageButton buttonSkating = (ImageButton) findViewById(R.id.ibuttonSkating);
        ImageButton buttonCycling = (ImageButton) findViewById(R.id.ibuttonBicycle);
        ImageButton buttonRunning = (ImageButton) findViewById(R.id.ibuttonRunning);
        ImageButton buttonCar = (ImageButton) findViewById(R.id.ibuttonCar);
        ImageButton buttonMotor = (ImageButton) findViewById(R.id.ibuttonMotor);
        ImageButton buttonKarting = (ImageButton) findViewById(R.id.ibuttonKarting);
        ImageButton buttonStockcar = (ImageButton) findViewById(R.id.ibuttonStockCar);
        ImageButton buttonMotocross = (ImageButton) findViewById(R.id.ibuttonMotocross);
        ImageButton buttonModelcar = (ImageButton) findViewById(R.id.ibuttonModelcar);
        ImageButton buttonModelboat = (ImageButton) findViewById(R.id.ibuttonModelboat);
        ImageButton buttonOther = (ImageButton) findViewById(R.id.ibuttonOther);
        ImageButton buttonAll = (ImageButton) findViewById(R.id.ibuttonAll);

        buttonSwimming.setOnClickListener(buttonhandler);
        buttonInline.setOnClickListener(buttonhandler);
        buttonSkating.setOnClickListener(buttonhandler);
        buttonCycling.setOnClickListener(buttonhandler);
        buttonRunning.setOnClickListener(buttonhandler);
        buttonCar.setOnClickListener(buttonhandler);
        buttonMotor.setOnClickListener(buttonhandler);
        buttonKarting.setOnClickListener(buttonhandler);
        buttonStockcar.setOnClickListener(buttonhandler);
        buttonMotocross.setOnClickListener(buttonhandler);
        buttonModelcar.setOnClickListener(buttonhandler);
        buttonModelboat.setOnClickListener(buttonhandler);
        buttonOther.setOnClickListener(buttonhandler);
        buttonAll.setOnClickListener(buttonhandler);

        // Any id not listed here, including -1, lands in default and highlights "All"; a new sport
        // constant needs its own case or it will show as "All".
        switch (sportID) {
            case Constants.SPORT_KARTING:
                buttonKarting.setImageDrawable(getResources().getDrawable(R.drawable.button_sport_karting_selected));
                break;
            case Constants.SPORT_MOTOCROSS:
                buttonMotocross.setImageDrawable(getResources().getDrawable(R.drawable.button_sport_motocross_selected));
                break;
            case Constants.SPORT_CAR:
                buttonCar.setImageDrawable(getResources().getDrawable(R.drawable.button_sport_car_selected));
                break;
            case Constants.SPORT_MOTOR:
                buttonMotor.setImageDrawable(getResources().getDrawable(R.drawable.button_sport_motor_selected));
                break;
            case Constants.SPORT_MODELCAR:
                buttonModelcar.setImageDrawable(getResources().getDrawable(R.drawable.button_sport_modelcar_selected));
                break;
            case Constants.SPORT_CYCLING:
                buttonCycling.setImageDrawable(getResources().getDrawable(R.drawable.button_sport_bicycle_selected));
                break;
            case Constants.SPORT_SKATING:
                buttonSkating.setImageDrawable(getResources().getDrawable(R.drawable.button_sport_skating_selected));
                break;
            case Constants.SPORT_RUNNING:
                buttonRunning.setImageDrawable(getResources().getDrawable(R.drawable.button_sport_running_selected));
                break;
            case Constants.SPORT_MODELBOAT:
                buttonModelboat.setImageDrawable(getResources().getDrawable(R.drawable.button_sport_modelboat_selected));
                break;
            case Constants.SPORT_INLINE:
                buttonInline.setImageDrawable(getResources().getDrawable(R.drawable.button_sport_inline_selected));
                break;
            case Constants.SPORT_STOCKCAR:
                buttonStockcar.setImageDrawable(getResources().getDrawable(R.drawable.button_sport_stockcar_selected));
                break;
            case Constants.SPORT_SWIMMING:
                buttonSwimming.setImageDrawable(getResources().getDrawable(R.drawable.button_sport_swimming_selected));
                break;
            case Constants.SPORT_OTHER:
                buttonOther.setImageDrawable(getResources().getDrawable(R.drawable.button_sport_other_selected));
                break;
            default:
                buttonAll.setImageDrawable(getResources().getDrawable(R.drawable.button_sport_all_selected));
        }
    }

    /**
     * Field initializer, so the listener exists before onCreate; it only reads cp and sportID when
     * clicked, by which time onCreate has set them.
     */
    View.OnClickListener buttonhandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each button's tag must be a String holding an integer; a non-String tag fails the
            // cast and a non-numeric one makes Integer.valueOf throw.
            int newSportID = Integer.valueOf((String) v.getTag());
            // When no country has been stored yet, all countries is used.
            int countryID = getSharedPreferences("DorneVikPreferences", MODE_PRIVATE).getInt("country_id", Constants.COUNTRY_ALL_COUNTRIES);
            // The name is looked up on every tap but only used by the country events below.
            String countryName = cp.getCountryForID(countryID).getCountryName();

            // Example: with sportID 3, tapping a button tagged "5" saves 5, while tapping the one
            // tagged "3" runs the else branch and saves -1.
            if (sportID != newSportID) {
                Functions.saveFilter(getSharedPreferences("DorneVikPreferences", MODE_PRIVATE), "sport_id", newSportID);
                trackEvent("/DorneVik/select_filter", "sport", Functions.sportIdToString(newSportID), 1);
                // The second event is sent only while a specific country filter is stored, pairing
                // that country with the new sport.
                if (countryID != Constants.COUNTRY_ALL_COUNTRIES) {
                    trackEvent("/DorneVik/filter_by_country", countryName, Functions.sportIdToString(newSportID), 1);
                }
            } else {
                // Tapping the already selected sport clears the sport filter
                Functions.saveFilter(getSharedPreferences("DorneVikPreferences", MODE_PRIVATE), "sport_id", -1);
                // Clearing is reported under the label "All Sports" rather than a sport name.
                trackEvent("/DorneVik/select_filter", "sport", "All Sports", 1);
                if (countryID != Constants.COUNTRY_ALL_COUNTRIES) {
                    trackEvent("/DorneVik/filter_by_country", countryName, "All Sports", 1);
                }
            }

            Intent intentOK = new Intent(SelectSportActivity.this, DorneVikActivity.class);
            // With CLEAR_TOP, an existing DorneVikActivity in the task is brought to the front and
            // everything above it, including this screen, is finished. Under the standard launch
            // mode that existing instance is recreated, so it picks up the new filter.
            intentOK.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            SelectSportActivity.this.startActivity(intentOK);
        }
    };

    /**
     * Up goes through onBackPressed, so leaving this way writes no filter and keeps the stored
     * sport unchanged.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // This is called when the Home (Up) button is pressed
                // in the action bar.
                onBackPressed();
                return true;
            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);
        }
    }
}
