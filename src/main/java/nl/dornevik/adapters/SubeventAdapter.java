/*
 * Feeds a list view with the runs of a sub-event, flattened across its groups, so each row is one
 * run and the first run of each group also shows that group's name as a header. A position is
 * mapped to a group and an index within it by subtracting each group's run count in turn. An error
 * state replaces all rows with a single message row. getCount enters that state itself when the
 * event or its groups are missing, setErrorMsg enters it directly, and setSubEvent leaves it.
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
import nl.dornevik.json.GroupList;
import nl.dornevik.json.Run;
import nl.dornevik.json.SubEvent;
import nl.dornevik.util.DateUtils;

/**
 * Sectioned Adapter to display groups and runs
 *         
 */
public class SubeventAdapter extends BaseAdapter {
	
	private Context context; //Activity for adding the items
	private LayoutInflater vi; //Layoutinflater, used to inflate the xml files
	
	/**
	 * Source of the groups and runs; replaced through setSubEvent.
	 */
	private SubEvent subevent;
	
	/**
	 * While true, the list shows only the one row built from errorTitle and errorMsg.
	 */
	private boolean hasError = false;
	private String errorMsg = "";
	private String errorTitle = "";
	
	public SubeventAdapter(Context context, SubEvent subevent){
		this.context = context;
		this.subevent = subevent;
		this.vi = ( LayoutInflater )context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	}
	
	@Override
	public int getCount() {
		// Starting at 1 makes the error state yield exactly the one message row.
		int size=1; //One row for the error message
		if(!hasError){
			if(subevent!=null && subevent.getEvent() !=null && subevent.getEvent().getGroups()!=null){
				size = 0;
				//Sectioned, so count all the list themselves..
				for(GroupList list : subevent.getEvent().getGroups()){
					// The row count is the total number of runs in all groups. A group with no
					// runs adds nothing and never gets its header drawn.
					size += list.getRuns().length;
				}
			}else{
				// Switching to the error state here keeps size at 1 and makes getView draw the
				// message row.
				setErrorMsg("Unable to retrieve data", "Error");
			}
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		int sectionId=0;
		int myPosition=position;
		if(subevent!=null && subevent.getEvent()!=null && subevent.getEvent().getGroups()!=null){
			// Walks the groups, subtracting each run count until the remainder fits. With groups
			// of 3 and 2 runs, position 4 becomes run 1 of group 1.
			while(myPosition >= subevent.getEvent().getGroups()[sectionId].getRuns().length){				
				myPosition-=subevent.getEvent().getGroups()[sectionId].getRuns().length;
				sectionId++;
			}
		}
		return subevent.getEvent().getGroups()[sectionId].getRuns()[myPosition];
	}
	
	public int getSectionCount(){
		int size = 0;
		// While the error row is shown, it counts as one section.
		if(hasError) size=1;
		else{
			if(subevent!=null) size = subevent.getEvent().getGroups().length;
		}
		return size;
	}
	
	public int getItemCountForSection(int sectionID) {
		return subevent.getEvent().getGroups()[sectionID].getRuns().length;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int myPosition=position;
		// A recycled row is reused as given, so every visibility, text and icon below has to be
		// set explicitly.
		if (convertView == null) {
			convertView = vi.inflate(R.layout.list_item, null);	
		}
		
		if(hasError){
			// Only position 0 is drawn in the error state, because getCount then returns 1.
			if(position==0){
				//Set section header..
				View headerView = convertView.findViewById(R.id.list_item_header_view);				
				View itemView = convertView.findViewById(R.id.list_item_item_view);
				
				
				//Show header..
				headerView.setVisibility(View.VISIBLE);
				TextView headerText = (TextView)headerView.findViewById(R.id.header_text);
				headerText.setText(errorTitle);
				
				TextView title = (TextView)itemView.findViewById(R.id.textview_title);
				TextView date = (TextView) itemView.findViewById(R.id.textview_date);
				ImageView flag = (ImageView) itemView.findViewById(R.id.imageview_flag);
				
				title.setText(errorMsg);
				date.setText("");
				flag.setVisibility(View.GONE);
			}
		}else{
			int sectionId=0;
			// Same mapping as getItem. With groups of 3 and 2 runs, position 3 gives sectionId 1
			// and myPosition 0, so that row carries group 1's header.
			while(myPosition >= getItemCountForSection(sectionId)){
				myPosition-=getItemCountForSection(sectionId);
				sectionId++;
			}	
	
			
	
	
			View headerView = convertView.findViewById(R.id.list_item_header_view);				
			View itemView = convertView.findViewById(R.id.list_item_item_view);
			
			if(myPosition==0){
				//Show header..
				headerView.setVisibility(View.VISIBLE);
				TextView title = (TextView)headerView.findViewById(R.id.header_text);
				title.setText(subevent.getEvent().getGroups()[sectionId].getName());
			}else{
				// Hidden explicitly because a recycled view may still show a header from an
				// earlier row.
				headerView.setVisibility(View.GONE);
			}
			
			TextView title = (TextView)itemView.findViewById(R.id.textview_title);
			TextView date = (TextView) itemView.findViewById(R.id.textview_date);
			ImageView flag = (ImageView) itemView.findViewById(R.id.imageview_flag);
			// Shown again because an error row may have hidden the icon in this recycled view.
			flag.setVisibility(View.VISIBLE);
				
			Run run = subevent.getEvent().getGroups()[sectionId].getRuns()[myPosition];
			
			title.setText(run.getName());
			date.setText(DateUtils.dateToDayMonth(run.getDate()));
			
			String type = run.getType().toLowerCase();
			// The icon is looked up by name as "icon_" plus the lowercased run type; a run type with
			// no drawable named that way shows no icon.
			int drawableResourceId = context.getResources().getIdentifier("icon_"+type, "drawable", context.getPackageName());
			
			// A null drawable also clears any icon left over from a recycled row.
			Drawable drawableRunType = drawableResourceId != 0 ? context.getResources().getDrawable(drawableResourceId) : null;
			flag.setImageDrawable(drawableRunType);		

		}
		
		
		return convertView;
	} 
	
	public void setErrorMsg(String errorMsg, String errorTitle){
		this.hasError = true;
		this.errorMsg = errorMsg;
		this.errorTitle = errorTitle;
	}
	
	public boolean hasError(){
		return this.hasError;
	}
	
	public void setSubEvent(SubEvent subevent) {
		// Clearing the flag lets the next getCount check the new data again.
		this.hasError = false;
		this.subevent = subevent;
	}

}
