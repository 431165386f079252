/*
 * Parses an XML reply holding the client balance, the paid working-user sales count and the server
 * time, inside the constructor. Unlike the readers that stop at a last tag, this one reads to the
 * end of the document, so tag order is free. Only a responseCode of 0 stops it early, after it
 * stores the text following the next start tag as errorMessage.
 */
package com.seltador.apiResponse;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ApiGetTimeBalance{
	// баланс клиента.
	public Double userBalance;
	// число оплаченных продаж рабочих пользователей
	public int workingUserSales=0;
	// код ответа
	public int responseCode=-1;
	public String errorMessage;
	// время сервера
	public String dateTime="";
	
	
	public ApiGetTimeBalance(String xml){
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
						if(xpp.getName().equals("workingUserSales")){
							xpp.next();
							workingUserSales=Integer.parseInt(xpp.getText());
							break;
						}
						if(xpp.getName().equals("userBalance")){
							xpp.next();
							userBalance=Double.parseDouble(xpp.getText());
							break;
						}
						if(xpp.getName().equals("dateTime")){
							xpp.next();
							dateTime=xpp.getText();
							break;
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
