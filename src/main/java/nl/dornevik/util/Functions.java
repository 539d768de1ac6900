package nl.dornevik.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.actionbarsherlock.app.ActionBar;

public class Functions 
{   
   /**
    * Hides the title text and shows the logo. The up arrow appears only when upOption is true.
    */
   public static void setupActionBar(ActionBar actionBar, Context context, boolean upOption)
   {
      // set some nice logo options
      actionBar.setDisplayShowTitleEnabled(false);
      actionBar.setDisplayUseLogoEnabled(true);
      actionBar.setDisplayHomeAsUpEnabled(upOption);
   }
   
   public static String sportIdToString(int sportID)
   {
      String sportName = "";
      // Case labels equal the Constants.SPORT_* values. Any other id, including 0 or -1, reads
      // "All Sports".
      switch (sportID) 
      {
         case 1:
            sportName = "Karting";
            break;
         case 2:
            sportName = "Motocross";
            break;
          case 3:
            sportName = "Car";
             break;
          case 4:
              sportName = "Motor";
               break;
          case 5:
             sportName = "Modelcar";
             break;
          case 6:
                sportName = "Cycling";
                break;
          case 7:
             sportName = "Skating";
             break;
          case 8:
             sportName = "Running";
             break;
          case 9:
                sportName = "Modelboat";
                break;
          case 10:
             sportName = "Inline";
             break;
          case 11:
                sportName = "Stockcar";
                break;
          case 12:
             sportName = "Swimming";
             break;
         case 13:
            sportName = "Other";
            break;
         default:
            sportName = "All Sports";
            break;
      }
      
      return sportName;
   }
   
	/**
	 * action is the preference key, so the value must be read back under the same string.
	 */
	public static void saveFilter(SharedPreferences settings, String action, int actionValue)
	{
		// save the filter to shared preferences
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(action, actionValue);
		// commit() writes to disk on the calling thread before it returns.
		editor.commit();
	}

}
