/*
 * Reads an XML reply to an add-sale request into public fields, all inside the constructor, by
 * walking pull-parser events and taking the text that follows each known start tag. Reading ends
 * once saleId is read, or once the error text is stored when responseCode is 0. Parse and I/O
 * errors are caught and leave the fields as read so far.
 */
package com.seltador.apiResponse;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ApiAddSale{
	// id новой записи о продаже
	public int saleId=0;
	// код ответа
	public int responseCode=-1;
	public String errorMessage;
	
	public ApiAddSale(String xml){		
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
					// Only the responseCode branch below sets this, so that tag must come before
					// the message: for <responseCode>0</responseCode><m>x</m>, the next start tag
					// m gives errorMessage "x".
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
					if(xpp.getName().equals("saleId")){
						eventType = xpp.next();
						saleId=Integer.parseInt(xpp.getText());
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
