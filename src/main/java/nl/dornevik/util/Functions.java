/*
 * Static helpers with no state kept between calls. One configures an ActionBarSherlock action bar,
 * one maps a numeric sport id to its display name, and one writes an int filter value to
 * SharedPreferences.
 */
package nl.dornevik.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.actionbarsherlock.app.ActionBar;

public class Functions 
{   
   public static void setupActionBar(ActionBar actionBar, Context context, boolean upOption)
   {
      // set some nice logo options
      actionBar.setDisplayShowTitleEnabled(false);
      // With the title hidden, the bar shows the logo; upOption alone decides whether the up
      // affordance appears.
      actionBar.setDisplayUseLogoEnabled(true);
      actionBar.setDisplayHomeAsUpEnabled(upOption);
   }
   
   public static String sportIdToString(int sportID)
   {
      String sportName = "";
      // Any id that is not a Constants.SPORT_* value, including 0 or -1, reads "All Sports".
      switch (sportID) 
      {
         // Names are fixed English text, not resources, so they don't follow the device language.
         case Constants.SPORT_KARTING:
            sportName = "Karting";
            break;
         case Constants.SPORT_MOTOCROSS:
            sportName = "Motocross";
            break;
          case Constants.SPORT_CAR:
            sportName = "Car";
             break;
          case Constants.SPORT_MOTOR:
              sportName = "Motor";
               break;
          case Constants.SPORT_MODELCAR:
             sportName = "Modelcar";
             break;
          case Constants.SPORT_CYCLING:
                sportName = "Cycling";
                break;
          case Constants.SPORT_SKATING:
             sportName = "Skating";
             break;
          case Constants.SPORT_RUNNING:
             sportName = "Running";
             break;
          case Constants.SPORT_MODELBOAT:
                sportName = "Modelboat";
                break;
          case Constants.SPORT_INLINE:
             sportName = "Inline";
             break;
          case Constants.SPORT_STOCKCAR:
                sportName = "Stockcar";
                break;
          case Constants.SPORT_SWIMMING:
             sportName = "Swimming";
             break;
         case Constants.SPORT_OTHER:
            sportName = "Other";
            break;
         default:
            sportName = "All Sports";
            break;
      }
      
      return sportName;
   }
   
	public static void saveFilter(SharedPreferences settings, String action, int actionValue)
	{
		// save the filter to shared preferences
		SharedPreferences.Editor editor = settings.edit();
		// action is the preference key, so a later call with the same action overwrites the
		// earlier value.
		editor.putInt(action, actionValue);
		// commit writes to storage synchronously on the calling thread and only returns once the
		// write is done.
		editor.commit();
	}

}
