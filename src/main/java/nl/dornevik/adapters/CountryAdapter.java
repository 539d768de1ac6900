/*
 * Binds an array of Country objects to rows that show a name and a flag image, with an optional
 * section header above each row. A header appears on the first row and wherever a name's first
 * character differs from the previous name's, so the letter grouping is only correct if the array
 * is ordered by name. setUseItemCountAsHeader swaps the first header's letter for a result count;
 * later headers still show letters. Row ids are country ids rather than positions.
 */
package nl.dornevik.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import nl.dornevik.R;
import nl.dornevik.json.Country;
import nl.dornevik.util.MyLog;

public class CountryAdapter extends ArrayAdapter<Country> {
    private Context context;
    private int layoutResourceId;
    private boolean useItemCount = false;
    private LayoutInflater vi;
    /**
     * The same array handed to the superclass, indexed directly by getItemId and getView.
     */
    private Country[] countries;

    public CountryAdapter(Context context, int layoutResourceId, Country[] objects) {
        super(context, layoutResourceId, objects);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.countries = objects;
    }

    @Override
    public long getItemId(int position) {
        // Returns the country's own id, so a list click listener receives the country id as its id
        // argument rather than the row position.
        return countries[position].getCountryID();
    }

    @Override
    public View getView(int listPosition, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled rows keep the header visibility of their previous use, which is why the
            // branches below set it again.
            convertView = vi.inflate(layoutResourceId, null);
        }

        View header = convertView.findViewById(R.id.list_item_header_view);
        View item = convertView.findViewById(R.id.list_item_item_view);

        Country curCountry = countries[listPosition];

        if (listPosition != 0) {
            Country lastCountry = countries[listPosition - 1];
            if (lastCountry != null) {
                // Names must be non-empty because substring(0, 1) is taken. Example: "Bulgaria"
                // after "Belgium" hides the header, "Denmark" after "Croatia" shows "D". The match
                // is case-sensitive.
                if (!lastCountry.getCountryName().startsWith(curCountry.getCountryName().substring(0, 1))) {
                    header.setVisibility(View.VISIBLE);
                    TextView sectionTitle = (TextView) header.findViewById(R.id.header_text);
                    sectionTitle.setText(curCountry.getCountryName().substring(0, 1));
                } else {
                    header.setVisibility(View.GONE);
                }
            }
        } else {
            header.setVisibility(View.VISIBLE);
            TextView sectionTitle = (TextView) header.findViewById(R.id.header_text);
            if (!useItemCount) {
                sectionTitle.setText(curCountry.getCountryName().substring(0, 1));
            } else {
                // For example, with 12 entries the first header reads "12 search results:" instead
                // of the first letter.
                sectionTitle.setText(countries.length + " search results:");
            }
        }

        TextView title = (TextView) item.findViewById(R.id.textview_title);
        ImageView flag = (ImageView) item.findViewById(R.id.imageview_flag);

        title.setText(curCountry.getCountryName());

        String flagName = curCountry.getFlagName();
        // Resolves the flag drawable from its name at run time; each flag name must match a
        // drawable in this package, since getIdentifier gives 0 for an unknown name.
        int drawableResourceId = context.getResources().getIdentifier(flagName, "drawable", context.getPackageName());
        Drawable drawableFlag = context.getResources().getDrawable(drawableResourceId);
        flag.setImageDrawable(drawableFlag);

        return convertView;
    }
    
    /**
     * Only changes the flag read by getView, so it affects rows drawn after the call.
     */
    public void setUseItemCountAsHeader(boolean itemCount){
    	MyLog.i("JSON", "Setting useItemCount: "+itemCount);
    	this.useItemCount = itemCount;
    }
}
