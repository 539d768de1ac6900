/*
 * Base activity that binds to GoogleAnalyticsService from onStart to onStop and sends page views
 * and events through the tracker that service returns. Calls made while not bound are queued in
 * call order, then replayed and cleared once the connection arrives. boundToAnalytics picks
 * between sending now and queuing. It turns true on connect and false on disconnect or stop.
 */
package nl.dornevik.analytics;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.actionbarsherlock.app.SherlockActivity;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.Vector;

import nl.dornevik.util.MyLog;

public abstract class BetterSherlockActivity extends SherlockActivity {

	/**
	 * Public so subclasses can read it; while false, tracking calls are queued instead of sent.
	 */
	public boolean boundToAnalytics = false;
	
	private GoogleAnalyticsService analyticsService;
	private GoogleAnalyticsTracker tracker;
	
	/**
	 * Vectors are synchronized lists; these hold page views and events waiting for the next
	 * connection, in call order.
	 */
	private Vector<String> pendingTrackingCalls = new Vector<String>();
	private Vector<AnalyticsEvent> pendingTrackingEvents = new Vector<AnalyticsEvent>();
	
	
	//Connection to the analytics service.
	public ServiceConnection analyticsConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			boundToAnalytics=true;
			MyLog.w("Main.analyticsConnection", "service connected.");
			// The cast holds because the service's onBind returns its GABinder, which hands back
			// the service object itself.
			GoogleAnalyticsService.GABinder binder = (GoogleAnalyticsService.GABinder)service;
			analyticsService = binder.getService();
			tracker = analyticsService.getTracker();
			
			//Do we have pending tracking calls?
			if(!pendingTrackingCalls.isEmpty()){
				//Execute these calls, in the same order...
				for(String page : pendingTrackingCalls){
					tracker.trackPageView(page);	
				}
				// Cleared after replay so a later connection does not send the same pages again.
				pendingTrackingCalls.clear();
			}
			//Do we have pending tracking events?
			if(!pendingTrackingEvents.isEmpty()){
				//Execute these calls, in the same order...
				for(AnalyticsEvent ev : pendingTrackingEvents){
					tracker.trackEvent(ev.getCategory(), ev.getAction(), ev.getLabel(), ev.getValue());	
				}
				pendingTrackingEvents.clear();
			}			
		}

		public void onServiceDisconnected(ComponentName className) {
			MyLog.w("Main.analyticsConnection", "service disconnected.");		    
			boundToAnalytics = false;
		}
		
	};
	
	
	//--  BetterActivity specific functions ---
	
	/**
	 * Binds to the analytics service.
	 */
	@Override
	public void onStart(){
		//Analytics connection:
		Intent analyticsServiceIntent = new Intent(this, GoogleAnalyticsService.class);
		// Binding is asynchronous, so tracking calls made right after this are queued until
		// onServiceConnected runs.
		bindService(analyticsServiceIntent, analyticsConnection, Context.BIND_AUTO_CREATE);
		super.onStart();
	}
	
	@Override
	public void onStop(){	
		// Undoes onStart's binding, whether or not the service connected.
		unbindService(analyticsConnection);
		// Reset so later calls queue until the next onStart connects again.
		boundToAnalytics=false;
		super.onStop();
	}
	
	public void trackPageView(String page){
		if(boundToAnalytics){
			tracker.trackPageView(page);
		}else{
			// Kept for onServiceConnected, which sends it once the tracker is available.
			pendingTrackingCalls.add(page);			
		}
	}

	public void trackEvent(String category, String action, String label, int value){
		if(boundToAnalytics){
			tracker.trackEvent(category, action, label, value);
		}else{
			pendingTrackingEvents.add(new AnalyticsEvent(category, action, label, value));			
		}
	}
	
	
}
