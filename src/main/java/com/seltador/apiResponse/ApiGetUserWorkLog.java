/*
 * Parses an XML response listing work-log rows into paging fields and a list of LogRowData
 * entries, each holding an id, a message and a time text. The constructor makes one pass over the
 * parser events. It fills scalar fields by element name and reads each logRowData element's
 * children by fixed event counts. After responseCode is read as 0, the next element's text becomes
 * errorMessage and parsing stops.
 */
package com.seltador.apiResponse;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ApiGetUserWorkLog{

	public int responseCode = -1 ;
	public int count = 0;
	public int pageNum = 0;
	public int pageRows = 0;
	public String orderColumn = "";
	private String orderWay = "";
		public class LogRowData{
			public int rowId = 0;
			public String logMessage = "";
			public String logDateTime = "";
		}
	/**
	 * Null until the first logRowData element, so an empty result leaves it null.
	 */
	public ArrayList<LogRowData> logRowData;
	public String errorMessage;
	
	public ApiGetUserWorkLog(String stringToParse){
		try{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();			
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(stringToParse));
			int eventType = xpp.getEventType();
			boolean breakFlag = false;
			while (eventType != XmlPullParser.END_DOCUMENT && !breakFlag) {
				switch(eventType){
				case XmlPullParser.START_TAG:				
					if(this.responseCode == 0){
						eventType = xpp.next();
						this.errorMessage = xpp.getText();
						breakFlag = true;
						continue;
					}
					if (xpp.getName().equals("responseCode")) {
						xpp.next();
						this.responseCode = Integer.parseInt(xpp.getText());
					}else if(xpp.getName().equals("pageNum")) {
    					xpp.next();
    					this.pageNum = Integer.parseInt(xpp.getText());
    				}else if(xpp.getName().equals("pageRows")) {
    					xpp.next();
    					this.pageRows = Integer.parseInt(xpp.getText());
    				}else if(xpp.getName().equals("orderColumn")) {
    					xpp.next();
    					this.orderColumn = xpp.getText();
    				}else if(xpp.getName().equals("orderWay")) {
    					xpp.next();
    					this.orderWay = xpp.getText();
    				}else if(xpp.getName().equals("count")) {
    					xpp.next();
    					this.count = Integer.parseInt(xpp.getText());
    				}else if(xpp.getName().equals("logRowData")) {
    					// Assumes the first child starts right after the row tag. Whitespace would
    					// be a text event and shift the fixed-count reads.
    					xpp.next();
    					if(logRowData == null){
    						logRowData = new ArrayList<LogRowData>();
    					}
    					LogRowData sd = new LogRowData();
    					xpp.next();
    					sd.rowId = Integer.parseInt(xpp.getText());
    					// fields are read in fixed order: end tag of the previous field, start tag, text
    					xpp.next();xpp.next();xpp.next();
    					// an empty message element has no text event to step over
    					if(xpp.getText() != null){
    						sd.logMessage = xpp.getText();
    						xpp.next();
    					}
    					xpp.next();xpp.next();
    					sd.logDateTime = xpp.getText();
    					this.logRowData.add(sd);
    				}	
					break;
				case XmlPullParser.END_TAG:							
					break;		
				}
				eventType = xpp.next();
			}			
		}catch (XmlPullParserException xppEx) {
			
		}catch (IOException ioEx) {
			// Read failures only print a trace; malformed XML is swallowed above, leaving whatever
			// rows were parsed.
			ioEx.printStackTrace();
		}
	}
	
}
