package nl.dornevik.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView that calls its OnRefreshListener when the user pulls it down at its top and lets go.
 * A header row reads "Refreshing..." until completeRefreshing is called.
 */
public class RefreshableListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh(RefreshableListView listView);
	}

	private OnRefreshListener onRefreshListener;
	private TextView refreshingText;
	private boolean refreshing = false;
	private boolean pulling = false;
	private float startY;

	public RefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The header stays in the list; only its text is hidden, so it takes no room when idle.
		FrameLayout header = new FrameLayout(context);
		refreshingText = new TextView(context);
		refreshingText.setText("Refreshing...");
		refreshingText.setPadding(20, 20, 20, 20);
		refreshingText.setVisibility(View.GONE);
		header.addView(refreshingText);
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void completeRefreshing() {
		refreshing = false;
		refreshingText.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			pulling = getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
			break;
		case MotionEvent.ACTION_UP:
			// Let go after a pull of more than a fifth of the list's height at its top.
			if (pulling && !refreshing && ev.getY() - startY > getHeight() / 5 && onRefreshListener != null) {
				refreshing = true;
				refreshingText.setVisibility(View.VISIBLE);
				onRefreshListener.onRefresh(this);
			}
			pulling = false;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
