/*
 * Parses an XML list of ban records into a count and a list of Banans objects inside the
 * constructor. Top-level tags are matched by name. Each banan element is read by stepping the
 * parser a fixed number of events, so its three children must come in order with no whitespace
 * between tags. A responseCode of 0 turns the text after the next tag into errorMessage and stops
 * reading.
 */
package com.seltador.apiResponse;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ApiGetBanans{
	
	// общее число записей в списке
	public int count=0;
	// код ответа
	public int responseCode=-1;
	public String errorMessage;
	// список записей
	public ArrayList<Banans> banans;
	
	public class Banans{
		public String userLogin="";
		public String serverIp="";
		public String banDateTime="";
	}
	
	public ApiGetBanans(String xml){
		
	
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
						if(xpp.getName().equals("count")){
							xpp.next();
							count=Integer.parseInt(xpp.getText());
							break;
						}
						if(xpp.getName().equals("banan")){
							eventType = xpp.next();
							if(banans==null){
								banans=new ArrayList<Banans>();
							}
							Banans sd=new Banans();
							// The parser already sits on the userLogin start tag, so one step
							// reaches its text. Each later field takes three steps: the previous
							// end tag, its own start tag, then its text.
							xpp.next();
							sd.userLogin=xpp.getText();
							xpp.next();
							xpp.next();
							xpp.next();
							sd.serverIp=xpp.getText();
							xpp.next();
							xpp.next();
							xpp.next();
							sd.banDateTime=xpp.getText();
						
							banans.add(sd);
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
