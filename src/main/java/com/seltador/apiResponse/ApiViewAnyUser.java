/*
 * Parses an XML response string into responseCode, errorMessage and a decoded html string in one
 * pull-parser pass; a responseCode of 0 makes the next tag's text the errorMessage and stops
 * parsing.
 */
package com.seltador.apiResponse;

import android.util.Base64;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ApiViewAnyUser {

	public int responseCode = -1;
	public String errorMessage;
	/**
	 * Stays empty when no html element with text is read.
	 */
	public String html = "";
	public int userId = 0;	

	public ApiViewAnyUser(String strApi) {
		// An XmlPullParserException or IOException ends parsing without rethrowing, keeping
		// whatever was read before it.
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput( new StringReader ( strApi ) );

			int eventType = xpp.getEventType();
			boolean forceExit = false;
			
			while (eventType != XmlPullParser.END_DOCUMENT && !forceExit) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
						// The continue skips the bottom next() because eventType was already
						// advanced, and forceExit ends the loop.
						if(responseCode == 0){
							eventType = xpp.next();
							errorMessage = xpp.getText();
							forceExit = true;
							continue;
						}
						else if(xpp.getName().equals("responseCode")){
							xpp.next();
							responseCode = Integer.parseInt(xpp.getText());
						}
					
						else if(xpp.getName().equals("html")){
							// The html element carries Base64 text decoded as UTF-8; an empty
							// element has no text and leaves html empty.
							if(xpp.next() == XmlPullParser.TEXT)
								html = new String(Base64.decode(xpp.getText().getBytes(), Base64.DEFAULT), "UTF-8");
						}

					
					break;
				}
				eventType = xpp.next();
			}
	        
		} catch (XmlPullParserException e) {
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
