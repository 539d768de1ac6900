/*
 * Builds the request URLs for the events, single-event and run-results exports, and fetches a
 * URL's body as a Reader for Gson to parse. doGSONRequest calls retrieveStream, which gets a fresh
 * HttpClient from getNewHttpClient on every call, so no client is shared between requests. An
 * IOException and a non-200 status both come back as null, so callers must check for null before
 * parsing. Closing the returned Reader is left to them.
 */
package nl.dornevik.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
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

public class JSONFunctions 
{
   public static String getEventString(int countryID, int sport)
   {
      StringBuilder eventBuilder = new StringBuilder();
      eventBuilder.append("https://events.example/jsonexport/events.jsp?version=1.0&appkey=YOUR_APP_KEY");
      
      // -1 is the only value that drops a parameter, and 0 is sent as-is. For example, (31, -1)
      // gives the base URL plus &country=31 and no sport.
      if(countryID != -1)
      {
       eventBuilder.append("&country=");
       eventBuilder.append(countryID);
      }
      
      if(sport != -1)
      {
       eventBuilder.append("&sport=");
       eventBuilder.append(sport);
      }
      
      // MyLog.i has an empty body, so these URL logs produce no output.
      MyLog.i("JSON", "EventURL: " + eventBuilder.toString());
      
      return eventBuilder.toString();
   }
   
   public static String getSubEventString(int eventID)
   {
      StringBuilder subEventBuilder = new StringBuilder();
      subEventBuilder.append("https://events.example/jsonexport/event.jsp?id=");
      subEventBuilder.append(eventID);
      subEventBuilder.append("&version=1.0&appkey=YOUR_APP_KEY");
      
      MyLog.i("JSON", "SubEventURL: " + subEventBuilder.toString());
      return subEventBuilder.toString();
   }
   
   /**
    * byClass is sent as an integer PerClass value. For example, (7, 1) gives
    * run.jsp?id=7&PerClass=1 followed by the version and key.
    */
   public static String getResultString(int runID, int byClass)
   {
      StringBuilder resultBuilder = new StringBuilder();
      resultBuilder.append("https://events.example/jsonexport/run.jsp?id=");
      resultBuilder.append(runID);
      resultBuilder.append("&PerClass=");
      resultBuilder.append(byClass);
      resultBuilder.append("&version=1.0&appkey=YOUR_APP_KEY");
      
      MyLog.i("JSON", "RUN_URL: " + resultBuilder.toString());
      return resultBuilder.toString();
   }
   
   
   public static Reader doGSONRequest(String url) 
   {
      InputStream data = retrieveStream(url);
  
      if(data != null)
         return new InputStreamReader(data);
      return null;
   }

   private static InputStream retrieveStream(String url) 
   {
      InputStream is = null;
      
      HttpClient client = JSONFunctions.getNewHttpClient();
      HttpGet getRequest = new HttpGet(url);
      
      try 
      {
          HttpResponse getResponse = client.execute(getRequest);
          final int statusCode = getResponse.getStatusLine().getStatusCode();
          
          // A non-200 status yields null, the same as a network error, and frees the connection.
          if (statusCode != HttpStatus.SC_OK) 
          {
              // Aborting releases the connection without reading the unwanted body.
              getRequest.abort();
              return null;
          }
          
          final HttpEntity getResponseEntity = getResponse.getEntity();
          
          is = getResponseEntity.getContent();
          
      } 
      catch (IOException e) 
      {
          // is is still null here, so a network error also returns null.
          getRequest.abort();
      }
      return is;
   }
   
   private static HttpClient getNewHttpClient() 
   {
       HttpClient client = null;
       try 
       {
           SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

           HttpParams params = new BasicHttpParams();
           HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
           // This charset governs request content; response decoding is set by the
           // InputStreamReader in doGSONRequest.
           HttpProtocolParams.setContentCharset(params, "UTF-8");

           SchemeRegistry registry = new SchemeRegistry();
           registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
           registry.register(new Scheme("https", sf, 443));

           // The thread-safe manager lets one client serve concurrent requests, though each call
           // here builds its own client.
           ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
           client = new DefaultHttpClient(ccm, params);
           
       } catch (Exception e) {
           // If any setup step throws, a default client is used instead, so the method returns a
           // client rather than null.
           client = new DefaultHttpClient();
       }
       return client;
   }

}
