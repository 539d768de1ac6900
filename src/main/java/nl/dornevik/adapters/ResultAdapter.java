/*
 * Flattens the classes of a RunData, each with its own result array, into one list of results. A
 * list position is mapped to a class and an index inside it by subtracting class sizes in order.
 * The first row of each class shows a header. byClass chooses how rows are labelled: 0 gives an
 * overall "Classification" header with running positions, any other value gives class names and
 * each result's position in its class. Error mode shows one message row and is switched on by
 * getCount when no run data is present. When there are classes but no results at all, one "no
 * competitors" row is shown.
 */
package nl.dornevik.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import nl.dornevik.R;
import nl.dornevik.json.ClassList;
import nl.dornevik.json.Result;
import nl.dornevik.json.RunData;

public class ResultAdapter extends BaseAdapter {
    private RunData runData;

    private LayoutInflater vi;

    /**
     * 0 selects overall numbering and headers; any other value selects per-class names and
     * positions.
     */
    private int byClass = 0;
    private boolean hasError = false;
    private String errorMsg = "";
    private String errorTitle = "";

    public ResultAdapter(Context context, RunData runData) {
        this.runData = runData;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        int total = 0;
        // Counts by case: error gives 1; run data with classes gives the result total, or 1 when
        // that is 0; run data with a null class array gives 0; null run data switches to error
        // mode and gives 1.
        if (hasError) {
            total = 1;
        } else if (runData != null) {
            if (runData.getClasses() != null) {
                total = resultCount();
                // One row is still needed to show the "no competitors" message
                if (total == 0) {
                    total = 1;
                }
            }
        } else {
            // Side effect: from here on getView draws the error row until setRunData clears it.
            setErrorMsg("Unable to retrieve data", "Error");
            total = 1;
        }
        return total;
    }

    /** The results of all classes together. */
    private int resultCount() {
        // Summed again on every call, including each getView, and needs a non-null class array.
        int total = 0;
        for (ClassList classes : runData.getClasses()) {
            total += classes.getResults().length;
        }
        return total;
    }

    @Override
    public Object getItem(int position) {
        int row = 0;
        // Example: class sizes [3, 0, 2] and position 4 give 1 in class 1, then skip the empty
        // class, so the result is the second one of the third class.
        while (position >= runData.getClasses()[row].getResults().length) {
            position -= runData.getClasses()[row].getResults().length;
            row++;
        }
        return runData.getClasses()[row].getResults()[position];
    }

    public int getSectionCount() {
        int count = 0;
        if (hasError) return 1;
        if (runData != null && runData.getClasses() != null) {
            // Zero classes still count as one section, matching the single "no competitors" row.
            count = runData.getClasses().length != 0 ? runData.getClasses().length : 1;
        }
        return count;
    }

    public int getItemCountForSection(int section) {
        // No guards: the class array must be present and section in range.
        return runData.getClasses()[section].getResults().length;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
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
            header = convertView.findViewById(R.id.list_item_header_view);
            item = convertView.findViewById(R.id.list_item_item_view);

            // With no results in any class, the single row shows the "no competitors" message and
            // its header text is blanked.
            if (resultCount() == 0) {
                final TextView headerText = (TextView) header.findViewById(R.id.header_text);
                headerText.setText("");
                title = (TextView) item.findViewById(R.id.textview_title);
                date = (TextView) item.findViewById(R.id.textview_date);
                flag = (ImageView) item.findViewById(R.id.imageview_flag);

                title.setText("No competitors found in this run");
                date.setText("");

                flag.setVisibility(View.GONE);
            } else {
                int row = 0;
                int col = listPosition;
                // Same position walk as getItem; classes with 0 results are skipped and never get
                // a header.
                while (col >= getItemCountForSection(row)) {
                    col -= getItemCountForSection(row);
                    row++;
                }

                if (col == 0) {
                    header.setVisibility(View.VISIBLE);
                    final TextView headerText = (TextView) header.findViewById(R.id.header_text);
                    // With byClass 0 every class's first row gets the same "Classification"
                    // header, and the extra header text always reads "Best time".
                    if (byClass == 0) {
                        headerText.setText("Classification");
                    } else {
                        headerText.setText(runData.getClasses()[row].getName());
                    }

                    final TextView headerExtra = (TextView) header.findViewById(R.id.header_extra_text);
                    headerExtra.setText("Best time");

                } else {
                    header.setVisibility(View.GONE);
                }

                title = (TextView) item.findViewById(R.id.textview_title);
                date = (TextView) item.findViewById(R.id.textview_date);
                flag = (ImageView) item.findViewById(R.id.imageview_flag);

                Result result = runData.getClasses()[row].getResults()[col];

                if (byClass == 0) {
                    // col + 1 is added as integers before the string join, so col 2 shows "3
                    // Name", not "21 Name".
                    title.setText(col + 1 + " " + result.getName());
                } else {
                    // Per-class mode takes the position from the result data instead of the row
                    // index.
                    title.setText(result.getPosinclass() + " " + result.getName());
                }
                date.setText(result.getBesttime());

                // Results never show a flag, so it is hidden to clear any flag left on a recycled
                // row.
                flag.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    public void setErrorMsg(String msg, String title) {
        this.hasError = true;
        this.errorMsg = msg;
        this.errorTitle = title;
    }

    public boolean hasError() {
        return hasError;
    }

    /**
     * Leaves error mode so the new run data is counted and drawn.
     */
    public void setRunData(RunData data) {
        this.hasError = false;
        this.runData = data;
    }

    /**
     * Only stored; it changes headers and numbering for rows drawn after the call.
     */
    public void setByClass(int byClass) {
        this.byClass = byClass;
    }
}
