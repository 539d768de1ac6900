/*
 * Loads the country list once, in the constructor, by parsing the countries.json asset with Gson,
 * then answers lookups by name, by id and by name prefix against that in-memory array. If the
 * asset can't be opened, the list stays null. getCountryForName then returns null, while the other
 * lookups read the list directly.
 */
package nl.dornevik.util;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;

import nl.dornevik.json.Country;
import nl.dornevik.json.CountryList;

public class CountryData 
{
	private CountryList countryList;
	
	public CountryData(Context context)
	{
		loadJSONFile(context);
	}
	
	private void loadJSONFile(Context context)
	{
		InputStreamReader inputReader = null;
		
		try {
			// If opening fails, inputReader stays null and the parse below is skipped.
			inputReader = new InputStreamReader(context.getResources().getAssets().open("countries.json"));
			
		} catch (IOException e) {
			MyLog.e(CountryData.class.getName(), "Error loading country json - " + e.toString());
		}
		
		if(inputReader != null)
		{
			Gson gson = new Gson();
			countryList = gson.fromJson(inputReader, CountryList.class);
			try {
				inputReader.close();
			} catch (IOException e) {
				MyLog.e(CountryData.class.getName(), "Error closing country json - " + e.toString());
			}
		}
	}
	
	public Country getCountryForName(String name)
	{
		if(countryList != null)
		{
			// Linear scan where the first case-insensitive full-name match wins, and null means no
			// match.
			for(Country c:countryList.getCountry())
			{
				if(c.getCountryName().equalsIgnoreCase(name))
					return c;
			}
		}
		return null;
	}
	
	public Country getCountryForID(int id)
	{
		if(countryList != null)
		{
			for(Country c:countryList.getCountry())
			{
				if(c.getCountryID() == id)
					return c;
			}
		}
		// With no id match, this returns the first country in the file instead.
		return countryList.getCountry()[0];
	}
	
	public Country[] getCountries()
	{
		return countryList.getCountry();
	}
	
	public Country[] getCountriesStartingWith(String search)
	{
		// Sized for the case where every country matches; the hits are then copied into an array
		// of exact length, so two matches give a length-2 result.
		Country[] tempList = new Country[countryList.getCountry().length];
		
		int i = 0;
		for(Country c:countryList.getCountry())
		{
			// Only the name is lowercased, so search must already be lowercase: "ne" can match
			// "Netherlands" but "Ne" never does.
			if(c.getCountryName().toLowerCase().startsWith(search))
			{
				tempList[i] = c;
				i++;
			}
		}
		
		Country[] retList = new Country[i];
		
		for(int j = 0; j < i; j++)
		{
			if(tempList[j] != null)
				retList[j] = tempList[j];
			else
				break;
		}
		
		return retList;
		
	}

}
