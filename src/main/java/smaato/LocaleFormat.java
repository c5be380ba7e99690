/*
 * Holds default locale values (US, English) in static fields and formats dates as MM-dd-yyyy,
 * passing millis to a Date, then a Calendar, then a StringBuffer.
 */
package smaato;

import java.util.Calendar;
import java.util.Date;

public final class LocaleFormat
{
	private static String[][] stringTable;
	private static short[][] shortTable;

	private static String currencyCode = "USD";
	private static String currencySymbol = "$";
    private static String countryName = "United States";
    private static String countryCode = "US";
    private static String infinitySymbol = "\u221e";
    private static char perMilleSymbol = '\u2030';
    private static char percentSymbol = '%';
    private static char groupingSeparator = ',';
    private static char decimalSeparator = '.';
    private static char monetarySeparator = '.';
    private static char zeroDigit = '0';
    private static char minusSign = '-';
    private static String languageName = "English";
    private static String languageCode = "en";

    private static String concatStrings(int join, String[] data)
	{
		StringBuffer sb = new StringBuffer();
		String defaultString = null;
		for (int i = 0; i < data.length; i++)
			sb.append(defaultString).append(data[i]);
		for (int i = data.length; i < stringTable.length; i++)
			sb.append(defaultString);
		return sb.toString();
	}

	private static String formatDateMillis(long millis)
	{
		return formatDate(new Date(millis));
	}

	private static String formatDate(Date date)
	{
		// Calendar.getInstance uses the default time zone, so the same millis can give a different
		// day on another device.
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return formatCalendar(c);
	}

	private static String formatCalendar(Calendar cal)
	{
		// The capacity of 10 fits MM-dd-yyyy exactly when the year has four digits.
		StringBuffer sb = new StringBuffer(10);
		appendDate(cal, sb);
		return sb.toString();
	}

	// Appends the date as MM-dd-yyyy.
	private static void appendDate(Calendar cal, StringBuffer sb)
	{
		int y = cal.get(Calendar.YEAR);
		int m = cal.get(Calendar.MONTH);
		int d = cal.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH counts from 0, so values 0 to 8 (January to September) are shown as 1 to
		// 9 and need a leading zero; for example, March is 2 and is written "03".
		if (m < 9)
			sb.append('0');
		// The pre-increment turns the 0-based month into the 1-based number before it is appended.
		sb.append(++m).append("-");
		if (d < 10)
			sb.append('0');
		sb.append(d).append("-");
		// The year is appended without padding, so year 987 gives "987".
		sb.append(y);
	}
}
