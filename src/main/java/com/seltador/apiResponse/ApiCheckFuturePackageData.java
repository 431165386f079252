/*
 * Parses an XML price-check reply for a package into responseCode, salePrice and saleLen inside
 * the constructor, taking the text after each known start tag. Reading ends at saleLen, so
 * salePrice must come before it or it stays 0. A responseCode of 0 makes the text after the next
 * start tag the errorMessage and also ends reading.
 */
package com.seltador.apiResponse;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ApiCheckFuturePackageData{
	// код ответа
	public int responseCode=-1;
	public String errorMessage;
	// цена продажи пакета
	public double salePrice=0;
	// длительность аренды пакета
	public int saleLen=0;
	public ApiCheckFuturePackageData(String xml){
		try {
			boolean complited=false;
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader (xml));
			int eventType = xpp.getEventType();		
			while (eventType != XmlPullParser.END_DOCUMENT && !complited){
				switch (eventType) {
				// открывающий тег
				case XmlPullParser.START_TAG:
					if(responseCode==0){
						eventType = xpp.next();
						errorMessage=xpp.getText();
						complited=true;
						continue;
					}
					if(xpp.getName().equals("responseCode")){
						xpp.next();
						responseCode=Integer.parseInt(xpp.getText());
						break;
					}
					if(xpp.getName().equals("salePrice")){
						xpp.next();
						// A value that Double.parseDouble rejects throws NumberFormatException,
						// which neither catch block handles.
						salePrice=Double.parseDouble(xpp.getText());
						break;
					}
					if(xpp.getName().equals("saleLen")){
						eventType = xpp.next();
						saleLen=Integer.parseInt(xpp.getText());
						complited=true;
						continue;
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
