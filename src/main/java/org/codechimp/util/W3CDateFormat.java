package org.codechimp.util;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses the W3C date and time forms: YYYY, YYYY-MM, YYYY-MM-DD, and YYYY-MM-DDThh:mm with
 * optional seconds and fraction, followed by Z or +hh:mm / -hh:mm. Dates without a time are
 * midnight in the default time zone.
 */
public class W3CDateFormat {

	private static final Pattern W3C = Pattern.compile(
			"(\\d{4})(?:-(\\d{2})(?:-(\\d{2})(?:T(\\d{2}):(\\d{2})(?::(\\d{2})(?:\\.(\\d+))?)?(Z|[+-]\\d{2}:\\d{2}))?)?)?");

	public Date parse(String source) throws ParseException {
		Matcher m = source == null ? null : W3C.matcher(source.trim());
		if (m == null || !m.matches())
			throw new ParseException("Not a W3C date: " + source, 0);

		TimeZone zone = TimeZone.getDefault();
		String tzd = m.group(8);
		if (tzd != null)
			zone = TimeZone.getTimeZone(tzd.equals("Z") ? "UTC" : "GMT" + tzd);

		Calendar calendar = Calendar.getInstance(zone);
		calendar.clear();
		calendar.setLenient(false);
		calendar.set(Integer.parseInt(m.group(1)),
				m.group(2) == null ? 0 : Integer.parseInt(m.group(2)) - 1,
				m.group(3) == null ? 1 : Integer.parseInt(m.group(3)));
		if (m.group(4) != null) {
			calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(4)));
			calendar.set(Calendar.MINUTE, Integer.parseInt(m.group(5)));
		}
		if (m.group(6) != null)
			calendar.set(Calendar.SECOND, Integer.parseInt(m.group(6)));
		if (m.group(7) != null)
			calendar.set(Calendar.MILLISECOND, Integer.parseInt((m.group(7) + "00").substring(0, 3)));

		try {
			return calendar.getTime();
		} catch (IllegalArgumentException e) {
			// Out of range fields, e.g. month 13
			throw new ParseException("Not a W3C date: " + source, 0);
		}
	}
}
