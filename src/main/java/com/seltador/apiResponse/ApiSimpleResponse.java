package com.seltador.apiResponse;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Ответ, в котором есть только код ответа и, при ошибке, её текст. Разбирается как ApiAddSale:
 * после responseCode 0 текст следующего элемента и есть сообщение об ошибке.
 */
public class ApiSimpleResponse {
	// код ответа
	public int responseCode = -1;
	/**
	 * Stays null unless responseCode is 0 and another element follows it.
	 */
	public String errorMessage;

	/**
	 * responseCode stays -1 if no responseCode element is read, for example on malformed XML.
	 */
	public ApiSimpleResponse(String xml) {
		try {
			boolean complited = false;
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(xml));
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT && !complited) {
				if (eventType == XmlPullParser.START_TAG) {
					// Once code 0 is read, the text of the next start tag is the error message and
					// parsing stops.
					if (responseCode == 0) {
						xpp.next();
						errorMessage = xpp.getText();
						complited = true;
						continue;
					}
					if (xpp.getName().equals("responseCode")) {
						xpp.next();
						responseCode = Integer.parseInt(xpp.getText());
					}
				}
				eventType = xpp.next();
			}
		} catch (XmlPullParserException e) {
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
