/*
 * Carries one push notification's message, type, url and send date, read from a Bundle of string
 * extras, and turns the compact send date into display text.
 */
package au.com.quasatia.myxavier.model;

import android.os.Bundle;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PushMessage {

	private String message;
	private String type;
	
	private String url;
	private String dateSent;
	
	
	/**
	 * Leaves every field null, and getDateSentFormatted then falls back to the current time.
	 */
	public PushMessage() {
	}


	public PushMessage(Bundle extras) {
		super();
		message = extras.getString("message");
		type = extras.getString("type");
		url = extras.getString("url"); 
		dateSent = extras.getString("dateSent");
	}


	public String getMessage() {
		return message;
	}


	public void setMessage(String message) {
		this.message = message;
	}


	public String getType() {
		return type;
	}


	public void setType(String type) {
		this.type = type;
	}


	public String getUrl() {
		return url;
	}


	public void setUrl(String url) {
		this.url = url;
	}


	public String getDateSent() {
		return dateSent;
	}


	public void setDateSent(String dateSent) {
		this.dateSent = dateSent;
	}

	
	/**
	 * Parses twelve digits as day, month, two-digit year, hours, minutes and seconds, and rewrites
	 * them as day-month-four-digit-year hours:minutes, dropping the seconds.
	 */
	public String getDateSentFormatted() {
		
		String newDate;
		SimpleDateFormat originalFormat = new SimpleDateFormat("ddMMyyHHmmss");
		SimpleDateFormat newDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");

		try {
			Date actualDate = originalFormat.parse(this.getDateSent());
			newDate = newDateFormat.format(actualDate);

		} catch (ParseException | NullPointerException e) {
			// A null or unparsable date yields the current time instead, so the result is never
			// null.
			Log.e("Push Message Error", "Problem converting the date. Using the current date and time as default");
			Calendar c = Calendar.getInstance();
			newDate = newDateFormat.format(c.getTime());
		}

		return newDate;
		
	}
	
}
