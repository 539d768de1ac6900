package nl.dornevik.util;

/**
 * Helper class to deal with logging. All output is disabled.
 * 
 * Used from other classes like this:
 * MyLog.v(TAG, "Here is some debug log output");
 * MyLog.e(TAG, "Something is wrong: " + someVariable);
 * 
 */
public class MyLog 
{
	/**
	 * Every method body is empty. Arguments, including string concatenation, are still evaluated
	 * at each call.
	 */
	static final boolean DEBUG = false;

	public static void e(String tag, String message) 
	{
	}

	public static void e(String tag, String message, Throwable tr) 
	{
	}
	
	public static void w(String tag, String message, Throwable tr) 
	{
	}
	

	public static void w(String tag, String message) 
	{
	}

	public static void d(String tag, String message) 
	{
	}

	public static void i(String tag, String message) 
	{
	}
	
	public static void v(String tag, String message) 
	{
	}

}
