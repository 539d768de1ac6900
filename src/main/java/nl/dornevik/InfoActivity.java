/*
 * Shows an info screen with an About page and a Legal page in one WebView, toggled by two buttons.
 * The About page is the bundled help.html with a server status text appended; that text starts as
 * a placeholder and is replaced when GetServerStatus finishes a request to a status URL. Which
 * button is disabled marks the page on screen, and both onResume and the status task read that
 * flag.
 */
package nl.dornevik;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.actionbarsherlock.view.MenuItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import nl.dornevik.analytics.BetterSherlockActivity;
import nl.dornevik.util.Functions;
import nl.dornevik.util.MyLog;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class InfoActivity extends BetterSherlockActivity {
	private WebView wView;
	private Button buttonAbout; 
	private Button buttonLegal;
	private Context ctx;

	/**
	 * The disabled button is the one whose page is showing; onResume and GetServerStatus depend on
	 * this pairing.
	 */
	View.OnClickListener buttonhandler = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			switch (v.getId()){
			case R.id.buttonAbout: 
				// The placeholder text shows at once, and the task replaces it when the request
				// ends.
				loadAboutPage("Loading server status");
				new GetServerStatus().execute();

				
				buttonAbout.setEnabled(false);
				buttonLegal.setEnabled(true);
				
				trackPageView("/DorneVik/info_about");
				break;
				
			case R.id.buttonLegal:
				wView.loadUrl("file:///android_asset/termsandconditions.html");
				
				buttonAbout.setEnabled(true);
				buttonLegal.setEnabled(false);
				
				trackPageView("/DorneVik/info_legal");
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);

		Functions.setupActionBar(getSupportActionBar(), this, true);

		buttonAbout = (Button) findViewById(R.id.buttonAbout);
		buttonLegal = (Button) findViewById(R.id.buttonLegal);
		buttonAbout.setOnClickListener(buttonhandler);
		buttonLegal.setOnClickListener(buttonhandler);
		
		wView = (WebView) findViewById(R.id.webview_info);
		
		// The text dimension in pixels plus one is divided by the scaled density and truncated;
		// for example 20px at a scaled density of 2.0 gives 21 / 2.0 = 10.5, so the default font
		// size becomes 10.
		float oldPixelSize = getResources().getDimension(R.dimen.dornevik_text_big) + 1;

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int pixelSize = (int)(oldPixelSize / dm.scaledDensity);
		
		wView.getSettings().setDefaultFontSize(pixelSize);
		
		// ctx must be set before loadAboutPage, which reads assets through it.
		ctx = this;
		loadAboutPage("Loading server status");
		new GetServerStatus().execute();
	}
	
	protected void onResume(){
		
		// Because the About button is disabled while About shows, an enabled About button means
		// the Legal page is on screen.
		if(buttonAbout.isEnabled())
			trackPageView("/DorneVik/info_legal");
		else
			trackPageView("/DorneVik/info_about");
		
		super.onResume();
	}

	private void loadAboutPage(String serverStatus)
	{
		StringBuilder builder = new StringBuilder();
		try{	
			InputStream in = ctx.getResources().getAssets().open("help.html");		
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines are joined without line breaks, which HTML rendering does not need.
				builder.append(line);
			}
			reader.close();
		}catch(IOException e){
			// If help.html cannot be read, the page still shows the status text on its own.
			MyLog.e(InfoActivity.class.getName(), "Unable to load help.html - "+e.toString() );
		}
		
		builder.append(serverStatus);
		
		String html = builder.toString();
		// A null base URL loads the HTML without a base for relative links.
		wView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
	}

	private class GetServerStatus extends AsyncTask<Void,Void,String>{

		@Override
		protected String doInBackground(Void... params) {
			return loadServerStatus();
		}
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			// The result is applied only while the About page is on screen, so a late reply does
			// not replace the Legal page.
			if(buttonLegal.isEnabled())
				loadAboutPage( result);
		}
		
	}
	
	private String loadServerStatus() {
	    StringBuilder builder = new StringBuilder();
	    HttpClient client = getNewHttpClient();
	    
	    HttpGet httpGet = new HttpGet("https://eventsapp.example/jsonexport/checkonline.jsp");
	    
	    try {
	      HttpResponse response = client.execute(httpGet);
	      StatusLine statusLine = response.getStatusLine();
	      int statusCode = statusLine.getStatusCode();
	      // Only status 200 returns the body; any other code returns a fixed message instead of
	      // the body.
	      if (statusCode == HttpStatus.SC_OK) {
	        HttpEntity entity = response.getEntity();
	        InputStream content = entity.getContent();
	        BufferedReader reader = new BufferedReader(new InputStreamReader(content));
	        String line;
	        while ((line = reader.readLine()) != null) {
	          builder.append(line);
	        }
	      } else {
	    	return "There is a problem with the server";
	      }
	    } catch (ClientProtocolException e) {
	      e.printStackTrace();
	      return "Unable to load server status";
	    } catch (IOException e) {
	      e.printStackTrace();
	      return "Unable to load server status";
	    } finally {
	      // The connection manager is shut down even on the early returns above, so each call
	      // builds a new client.
	      client.getConnectionManager().shutdown();
	    }
	    return builder.toString();
	}
	
    /**
     * Builds a client for HTTP on port 80 and HTTPS on port 443 with strict host name checking,
     * HTTP/1.1 and UTF-8 content, sharing a thread-safe connection manager; if any setup step
     * throws, a default client is returned instead.
     */
    public static HttpClient getNewHttpClient() {
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            sf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            return new DefaultHttpClient();
        }
	}
	
	/**********************************************************************************************************
	 * 
	 * DEFAULT ACTION BAR RELATED THINGS. 
	 * 
	 **********************************************************************************************************/

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{				
		boolean eventHandled = true;
		switch(item.getItemId())
		{
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			eventHandled = super.onOptionsItemSelected(item);
			break;
		}
		return eventHandled;
	}
}
