/*
 * Parses an XML list of server groups into a count and a serversGroupsList holder inside the
 * constructor. The holder is created before the parser, so it is non-null even when the XML fails
 * to parse. Each sgData element is read by a fixed sequence of parser steps into an sgData object,
 * which is appended to the holder's sgData collection. A responseCode of 0 makes the text after
 * the next start tag the errorMessage and ends reading.
 */
package com.seltador.apiResponse;

import com.seltador.apiResponse.additinalClass.serversGroupsList;
import com.seltador.apiResponse.additinalClass.sgData;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ApiGetServersGroups{
	
	// код ответа
	public int responseCode=-1;
	// общее число записей в списке
	public int count=0;
	public String errorMessage;
	// группы серверов
	public serversGroupsList serversGroupsList;
	
	public ApiGetServersGroups(String xml){
		try {
			boolean complited=false;
			serversGroupsList=new serversGroupsList();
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
						if(xpp.getName().equals("count")){
							xpp.next();
							count=Integer.parseInt(xpp.getText());							
							break;
						}
						if(xpp.getName().equals("sgData")){
							eventType = xpp.next();
							sgData sv=new sgData();
							// The children must be groupId, groupName and groupDomainName in that
							// order, with no whitespace between tags. Each later field takes three
							// steps: the previous end tag, its own start tag, then its text.
							eventType = xpp.next();
							sv.groupId=Integer.parseInt(xpp.getText());	
							eventType = xpp.next();
							eventType = xpp.next();
							eventType = xpp.next();
							sv.groupName=xpp.getText();
							eventType = xpp.next();
							eventType = xpp.next();
							eventType = xpp.next();
							sv.groupDomainName=xpp.getText();
							serversGroupsList.sgData.add(sv);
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
