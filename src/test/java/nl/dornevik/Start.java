package nl.dornevik;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (see README): launches the launcher activity under Robolectric and prints what
 * the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		DorneVikActivity home = AppHost.launch();
		System.out.println("Country: " + ((Button) home.findViewById(R.id.buttonCountry)).getText().toString().trim());
		System.out.println("Sport: " + ((Button) home.findViewById(R.id.buttonSport)).getText().toString().trim());
		for (String row : AppHost.loadedRows(home)) System.out.println(row);
	}
}
