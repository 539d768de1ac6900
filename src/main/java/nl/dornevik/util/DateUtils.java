/*
 * Converts dates stored as yyyy.MM.dd text into short display forms, using the device's default
 * locale for month names. An empty string gives "" from the day-month form but "Date unknown" from
 * the full form. Text that fails to parse gives "Date unknown" in both.
 */
package nl.dornevik.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils 
{
   public static String dateToDayMonth(String oldDate)
   {
      String result;
      
      if(oldDate.equals(""))
      {
         result = "";
      }
      else
      {
         try 
         {
            DateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
            Date eventDate = formatter.parse(oldDate);
            
            // For example, 2012.03.05 becomes 05 Mar in an English locale; the replace then drops
            // any dot the locale puts in its short month name.
            DateFormat outputFormatter = new SimpleDateFormat("dd MMM");
            result = outputFormatter.format(eventDate);
            
            result = result.replace(".", "");
            
         } catch (ParseException e) 
         {
            e.printStackTrace();
            result = "Date unknown";
         }
      }
      return result;
   }
   
   public static String dateToDayMonthYear(String oldDate)
   {
      String result;
      
      if(oldDate.equals(""))
      {
         result = "Date unknown";
      }
      else
      {
         try 
         {
            DateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
            Date eventDate = formatter.parse(oldDate);
            
            DateFormat outputFormatter = new SimpleDateFormat("dd MMM. yyyy");
            result = outputFormatter.format(eventDate);
            
            // If the locale's short month already ends in a dot, the pattern's own dot doubles it;
            // this collapses the pair to one.
            result = result.replace("..", ".");
            
         } catch (ParseException e) 
         {
            e.printStackTrace();
            result = "Date unknown";
         }
      }
      
      return result;
   }
}
