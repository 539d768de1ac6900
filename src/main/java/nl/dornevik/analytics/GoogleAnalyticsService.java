package nl.dornevik.analytics;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import nl.dornevik.util.MyLog;

public class GoogleAnalyticsService extends Service {

	private final IBinder mBinder = new GABinder();
	private GoogleAnalyticsTracker tracker;
	
	/**
	 * Class for clients to access. Because we know this service always
	 * runs in the same process as its clients, we don't need to deal with
	 * IPC.
	 */
	public class GABinder extends Binder {
		public GoogleAnalyticsService getService() {
	    	return GoogleAnalyticsService.this;
	    }
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		MyLog.w(this.getClass().getName(), "Initial Activity bound to service");
		tracker = GoogleAnalyticsTracker.getInstance();
		// 30 is the tracker's dispatch period in seconds.
		tracker.startNewSession("UA-000000-00", 30, this.getApplication());
		tracker.setSampleRate(100);
		return mBinder;
	}
	
	@Override
	public boolean onUnbind(Intent intent){
		MyLog.w(this.getClass().getName(), "No more clients bound to service");
		tracker.dispatch();
		tracker.stopSession();
		return false;
	}
	
	/**
	 * Null until onBind has run.
	 */
	public GoogleAnalyticsTracker getTracker(){
		return tracker;
	}


}
