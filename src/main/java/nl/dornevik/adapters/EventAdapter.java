/*
 * Flattens an EventSectionList, an array of EventList sections each holding events, into one
 * scrolling list. A list position is mapped to a section and an index inside it by subtracting
 * section sizes in order. The first row of each section shows a header with the section's country
 * name or, when the section has no country, its sport name. When error mode is on, the adapter
 * reports a single row showing an error title and message instead. getCount turns error mode on by
 * itself when no data is present, and setSectionList turns it off.
 */
package nl.dornevik.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import nl.dornevik.R;
import nl.dornevik.json.Country;
import nl.dornevik.json.Event;
import nl.dornevik.json.EventList;
import nl.dornevik.json.EventSectionList;
import nl.dornevik.util.CountryData;
import nl.dornevik.util.DateUtils;
import nl.dornevik.util.Functions;

public class EventAdapter extends BaseAdapter {
    private EventSectionList eventSectionList;
    private Context context;
    private LayoutInflater vi;
    private CountryData cp;
    /**
     * Error mode makes getCount report one row and getView draw only the message at position 0;
     * setErrorMsg sets it and setSectionList clears it.
     */
    private boolean hasError = false;
    private String errorMsg = "";
    private String errorTitle = "";

    public EventAdapter(Context context, EventSectionList eventSectionList, CountryData countryProvider) {
        this.context = context;
        this.eventSectionList = eventSectionList;
        this.cp = countryProvider;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Starts at 1 so error mode, including the case set just below, reports the single message
        // row.
        int total = 1;
        if (!hasError) {
            if (eventSectionList != null && eventSectionList.getEvents() != null) {
                total = 0;
                for (EventList eventList : eventSectionList.getEvents()) {
                    total += eventList.getEvents().length;
                }
            } else {
                // Side effect: a missing list switches the adapter into error mode, so this call
                // returns 1 and later calls stay in error mode until setSectionList.
                setErrorMsg("Unable to retrieve data", "Error");
            }
        }
        return total;
    }

    public int getSectionCount() {
        if (hasError) return 1;
        // Error mode counts as one section so the message row has a header.
        return eventSectionList != null ? eventSectionList.getEvents().length : 0;
    }

    public int getItemCountForSection(int section) {
        // section must be a valid index into the section array.
        return eventSectionList != null ? eventSectionList.getEvents()[section].getEvents().length : 0;
    }

    @Override
    public long getItemId(int position) {
        // Returns the section index, not the position. Example: section sizes [2, 3] and position
        // 3 gives 3-2=1 in row 1, so the id is 1. A position past the total runs off the array.
        int row = 0;
        if (eventSectionList == null || eventSectionList.getEvents() == null) return row;
        while (position >= eventSectionList.getEvents()[row].getEvents().length) {
            position -= eventSectionList.getEvents()[row].getEvents().length;
            row++;
        }
        return row;
    }

    @Override
    public Object getItem(int position) {
        int row = 0;

        // Same walk as getItemId but without the null guard, so the list must be present; it
        // returns the Event itself.
        while (position >= eventSectionList.getEvents()[row].getEvents().length) {
            position -= eventSectionList.getEvents()[row].getEvents().length;
            row++;
        }

        return eventSectionList.getEvents()[row].getEvents()[position];
    }

    @Override
    public View getView(int listPosition, View convertView, ViewGroup parent) {
        // inflate the layout
        if (convertView == null) {
            convertView = vi.inflate(R.layout.list_item, null);
        }

        TextView title;
        TextView date;
        ImageView flag;
        View header;
        View item;

        if (hasError) {
            // getCount is 1 in error mode, so position 0 is the only row drawn here. The flag is
            // hidden because a recycled row may still show one.
            if (listPosition == 0) {
                header = convertView.findViewById(R.id.list_item_header_view);
                item = convertView.findViewById(R.id.list_item_item_view);

                header.setVisibility(View.VISIBLE);
                TextView headerText = (TextView) header.findViewById(R.id.header_text);
                headerText.setText(errorTitle);

                title = (TextView) item.findViewById(R.id.textview_title);
                date = (TextView) item.findViewById(R.id.textview_date);
                flag = (ImageView) item.findViewById(R.id.imageview_flag);

                title.setText(errorMsg);
                date.setText("");

                flag.setVisibility(View.GONE);
            }
        } else {
            int row = 0;
            int col = listPosition;
            // Example: sizes [2, 3] and listPosition 4 give col 2 in row 1, the third event of the
            // second section. A section with 0 events is always skipped, because col >= 0 holds,
            // so it never gets a header.
            while (col >= getItemCountForSection(row)) {
                col -= getItemCountForSection(row);
                row++;
            }

            header = convertView.findViewById(R.id.list_item_header_view);
            item = convertView.findViewById(R.id.list_item_item_view);

            if (col == 0) {
                header.setVisibility(View.VISIBLE);
                final TextView headerText = (TextView) header.findViewById(R.id.header_text);
                // A country of -1 marks a section grouped by sport, so the header falls back to
                // the sport name.
                if (eventSectionList.getEvents()[row].getCountry() != -1) {
                    int countryID = eventSectionList.getEvents()[row].getCountry();
                    headerText.setText(cp.getCountryForID(countryID).getCountryName());
                } else {
                    int sportID = eventSectionList.getEvents()[row].getSport();
                    headerText.setText(Functions.sportIdToString(sportID));
                }
            } else {
                header.setVisibility(View.GONE);
            }

            title = (TextView) item.findViewById(R.id.textview_title);
            date = (TextView) item.findViewById(R.id.textview_date);
            flag = (ImageView) item.findViewById(R.id.imageview_flag);

            Event event = eventSectionList.getEvents()[row].getEvents()[col];
            title.setText(event.getName());
            date.setText(DateUtils.dateToDayMonth(event.getDate()));

            // The flag is shown only when the event has a country and the lookup finds it; every
            // other path hides it, so recycled rows never keep an old flag.
            if (event.getCountry() != -1) {
                Country country = cp.getCountryForID(event.getCountry());
                if (country != null) {
                    flag.setVisibility(View.VISIBLE);
                    String flagName = country.getFlagName();
                    int drawableResourceId = context.getResources().getIdentifier(flagName, "drawable", context.getPackageName());
                    Drawable drawableFlag = context.getResources().getDrawable(drawableResourceId);
                    flag.setImageDrawable(drawableFlag);
                } else {
                    flag.setVisibility(View.GONE);
                }
            } else {
                flag.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Leaves error mode so the new list is counted and drawn.
     */
    public void setSectionList(EventSectionList list) {
        this.hasError = false;
        this.eventSectionList = list;
    }

    public void setErrorMsg(String msg, String title) {
        this.hasError = true;
        this.errorMsg = msg;
        this.errorTitle = title;
    }

    public boolean hasError() {
        return hasError;
    }
}
