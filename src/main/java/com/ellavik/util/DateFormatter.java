/*
 * Turns millisecond timestamps into text by loading them into a Calendar set to UTC and reading
 * its day, month and year fields. Each formatting method builds its own Calendar, so calls share
 * no state and can run in any order. calculateDays is a separate static helper that gives the gap
 * between two timestamps in whole days.
 */
package com.ellavik.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * <class> DateFormatter </class>
 * 
 * Date formatting to different formats.
 * 
 *  
 */
public class DateFormatter {

    /**
     * Builds "<day><suffix> <month name> <year>"; for example, day 22 gives "22nd".
     */
    public String formatDate(long longDate) {

        Calendar date = Calendar.getInstance();
        // The zone is set before setTime, so the fields below are read in UTC rather than the JVM
        // default zone, where a timestamp near midnight could fall on a different day.
        date.setTimeZone(TimeZone.getTimeZone("UTC"));
        date.setTime(new Date(longDate));

        StringBuffer formattedDate = new StringBuffer();
        formattedDate.append(date.get(Calendar.DATE));
        // Only 1, 21 and 31 get "st", 2 and 22 get "nd", and 3 and 23 get "rd"; 11, 12 and 13 fall
        // to the default and get "th".
        switch (date.get(Calendar.DATE)) {
        case 1:
        case 21:
        case 31:
            formattedDate.append("st");
            break;

        case 2:
        case 22:
            formattedDate.append("nd");
            break;

        case 3:
        case 23:
            formattedDate.append("rd");
            break;

        default:
            formattedDate.append("th");
            break;
        }

        formattedDate.append(" ");
        // Calendar.MONTH is zero-based, so 0 is January; the default appends no month name.
        switch (date.get(Calendar.MONTH)) {
        case 0:
            formattedDate.append("January");
            break;

        case 1:
            formattedDate.append("February");
            break;

        case 2:
            formattedDate.append("March");
            break;
        case 3:
            formattedDate.append("April");
            break;

        case 4:
            formattedDate.append("May");
            break;

        case 5:
            formattedDate.append("June");
            break;

        case 6:
            formattedDate.append("July");
            break;

        case 7:
            formattedDate.append("August");
            break;

        case 8:
            formattedDate.append("September");
            break;

        case 9:
            formattedDate.append("October");
            break;

        case 10:
            formattedDate.append("November");
            break;

        case 11:
            formattedDate.append("December");
            break;

        default:
            break;
        }

        formattedDate.append(" ");
        // The year is appended as a plain int, with no padding.
        formattedDate.append(date.get(Calendar.YEAR));
        return formattedDate.toString();
    }
    
    /**
     * Format will be dd/mm/yyyy	
     */
    public String formatToIST(long longDate) {
    	// Produces a zero-padded day and month and an unpadded year, all read in UTC.
    	Calendar ist = Calendar.getInstance();
        ist.setTimeZone(TimeZone.getTimeZone("UTC"));
        ist.setTime(new Date(longDate));
        
        char SEP = '/';
        //DD
        int i = ist.get(Calendar.DATE);
        StringBuffer sb = new StringBuffer();
    	// A single-digit day is padded, so 7 becomes "07".
    	if(i < 10) sb.append(0);
        sb.append(i).append(SEP);
        
        //MM
        i = ist.get(Calendar.MONTH);
    	// MONTH is zero-based, so 8 becomes 9 and is written "09".
    	i = i+1;
        if(i < 10) sb.append(0);
        sb.append(i).append(SEP);
        
        //YYYY
        i = ist.get(Calendar.YEAR);
        sb.append(i);
        
        return sb.toString();
    }

    public static int calculateDays(long d1, long d2) {
    	// 1000 * 60 * 60 is milliseconds per hour in int arithmetic; dividing by it and then by 24
    	// truncates toward zero, so 47 hours gives 1 day, and a d2 earlier than d1 gives a
    	// negative count.
    	int numofdays 	= (int) ((d2 - d1) / (1000 * 60 * 60) / 24);
    	return numofdays;
	}
}
