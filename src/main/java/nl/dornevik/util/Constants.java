/*
 * Holds the app's shared constants: analytics page paths under a common /RaceApp prefix, screen
 * titles and error texts, key names, the numeric sport ids and a complete HTML page for a popup
 * banner. Everything is static, so no instance is needed. The sport ids are the values
 * Functions.sportIdToString switches on.
 */
package nl.dornevik.util;

public class Constants 
{
    public static final String CATEGORY_FILTER = "/RaceApp/select_filter";
    public static final String CATEGORY_FILTERBY = "/RaceApp/filter_by_country";
   
    public static final String ANALYTICS_SPLASH = "/RaceApp/splash";
    public static final String ANALYTICS_HOME = "/RaceApp/home";
    
    public static final String ANALYTICS_INFO_ABOUT = "/RaceApp/info_about";
    public static final String ANALYTICS_INFO_LEGAL = "/RaceApp/info_legal";
    
    /**
     * Built by concatenation, so these read /RaceApp/home/select_country and
     * /RaceApp/home/select_sport; changing ANALYTICS_HOME moves both.
     */
    public static final String ANALYTICS_SELECT_COUNTRY = ANALYTICS_HOME + "/select_country";
    public static final String ANALYTICS_SELECT_SPORT = ANALYTICS_HOME + "/select_sport";
    
    public static final String ANALYTICS_COMPETITIONLIST = "/RaceApp/competitionlist";
        
    public static final String ANALYTICS_RESULTSLIST_OVERALL = "/RaceApp/resultlist_overall";
    public static final String ANALYTICS_RESULTSLIST_BYCLASS = "/RaceApp/resultlist_byclass";
        
    /**
     * PAGE_BASE repeats the prefix that the other paths spell out as literals; only the two select
     * paths above derive from another constant, so changing the prefix means editing each string.
     */
    public static final String PAGE_BASE = "/RaceApp";
    
    public static final String GOOGLE_ANALYTICS_ID = "YOUR_GOOGLE_ANALYTICS_ID";
    
    /**
     * Functions.saveFilter stores its value under whatever action string it is given, so these two
     * act as preference keys when passed there.
     */
    public static final String ACTION_SPORT = "sport";
    public static final String ACTION_COUNTRY = "country";
    
    public static final String TITLE_RESULTS = "Results";
    public static final String TITLE_RECENT_EVENTS = "Recent events";
    public static final String TITLE_ERROR = "Error";
    
    /**
     * Not final, so any code can reassign it at run time. JSONFunctions.getEventString drops the
     * country parameter only for -1, so passing this 0 there sends country=0.
     */
    public static int COUNTRY_ALL_COUNTRIES = 0;
    
    /**
     * Key names like this one and EVENT_NAME to SPORT_ID below are plain strings, so the code that
     * writes a value and the code that reads it must use the same constant to match.
     */
    public static final String COUNTRY_ID = "country_id";
    
    /**
     * A complete HTML page. The style block makes the image fill the width with no margins. The
     * script records one page view, an impression when the image finishes loading and a click
     * event when the link is tapped. The field is not final, so it can be replaced at run time.
     */
    public static String ACTIVE_POPUP_HTML = "<!DOCTYPE html> \n" +
    		"<html> \n" +
    		"\t<head>\n" +
    		"\t\t<style>\n" +
    		"\t\t\tbody,html, img, a {margin:0; padding:0}\n" +
    		"\t\t\timg {width:100%; height:auto;}\n" +
    		"\t\t</style>\n" +
    		"\t\t<script>\n" +
    		"\tvar _gaq = _gaq || [];\n" +
    		"    _gaq.push(['_setAccount', 'YOUR_POPUP_ANALYTICS_ID']);\n" +
    		"    _gaq.push(['_setDomainName', 'none']);\n" +
    		"    _gaq.push(['_setAllowLinker', true]);\n" +
    		"    _gaq.push(['_trackPageview']);\n" +
    		"    (function () {\n" +
    		"      var ga = document.createElement('script'); ga.type = 'text/javascript'; ga.async = true;\n" +
    		"      ga.src = ('https:' == document.location.protocol ? 'https://ssl' : 'http://www') + '.google-analytics.com/ga.js';\n" +
    		"      var s = document.getElementsByTagName('script')[0]; s.parentNode.insertBefore(ga, s);\n" +
    		"    })();\n" +
    		"\t\t</script>\n" +
    		"\t</head>\n" +
    		"\t<body bgcolor=\"#FFFFFF\">\t\t\n" +
    		"\t\t<a href=\"https://play.google.com/store/apps/details?id=YOUR_APP_ID&hl=en\" id=\"backgroundContainer\" title=\"EventResults\" onclick=\"_gaq.push(['_trackEvent','Banners - App - Home','Click','EventResults Active ad', 0, true]);\"> \n" +
    		"\t\t\t<img src=\"https://static.example/oldeventresultappfiles_android/popup_android.png\" onload=\"_gaq.push(['_trackEvent','Banners - App - Home','Impression','EventResults ad', 0, true]);\">\n" +
    		"\t\t</a> \n" +
    		"\t</body> \n" +
    		"</html>";

    
    // Choose Sport Menu item options
    /**
     * Ids run from 1 to 13, each a case in Functions.sportIdToString. A new id needs its own case
     * there, or it is shown as "All Sports".
     */
    public static final int SPORT_KARTING = 1;
    public static final int SPORT_MOTOCROSS = 2;
    public static final int SPORT_CAR = 3;
    public static final int SPORT_MOTOR = 4;
    public static final int SPORT_MODELCAR = 5;
    public static final int SPORT_CYCLING = 6;
    public static final int SPORT_SKATING = 7;
    public static final int SPORT_RUNNING = 8;
    public static final int SPORT_MODELBOAT = 9;
    public static final int SPORT_INLINE = 10;
    public static final int SPORT_STOCKCAR = 11;
    public static final int SPORT_SWIMMING = 12;    
    public static final int SPORT_OTHER = 13;
    
    public static final String EVENT_NAME = "event_name";
    public static final String EVENT_ID = "event_id";
    public static final String SUBEVENT_ID = "subevent_id";
    public static final String SPORT_ID = "sport_id";
    
    /**
     * Plain English strings with no resource lookup, so they do not change with the device
     * language.
     */
    public static final String ERROR_SERVER_DOWN = "Unable to retrieve data";
	public static final String ERROR_NO_EVENTS = "No events found";
	public static final String ERROR_NO_COMPETITORS = "No competitors found";
	
}
