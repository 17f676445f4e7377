/*
 * Splits a count of seconds into hours, minutes and seconds, as "HH:MM:SS" text or as an int
 * array. E.g. 3725 gives "01:02:05" and {1, 2, 5}.
 */
package com.galsalin.zpro.uitl;

public class INConverterUtil {

    public static String pasrseSecs(int totalSecs){
        int hours = totalSecs / 3600;
        int minutes = (totalSecs % 3600) / 60;
        int seconds = totalSecs % 60;
        // Hours have no cap, so 360000 seconds gives "100:00:00".
        String timeString = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        return timeString;

    }

    public static int[] getHrMinSec(int totalSecs){
        int hours = totalSecs / 3600;
        int minutes = (totalSecs % 3600) / 60;
        int seconds = totalSecs % 60;
        return new int[]{hours, minutes,seconds};
    }
}
