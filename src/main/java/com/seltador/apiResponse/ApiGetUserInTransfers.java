/*
 * Parses an XML response listing transfers into public fields that callers read after
 * construction. The constructor walks the pull parser's events once. Scalar elements such as
 * responseCode and the paging and ordering values fill the matching fields. Each intransferData
 * element becomes one IntransferData row, whose icon is chosen by comparing toUserId with
 * TabMainForm.currentUserId. Once responseCode has been read as 0, the text of the next element is
 * kept as errorMessage and parsing stops.
 */
package com.seltador.apiResponse;

import com.seltador.R;
import com.seltador.TabMainForm;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ApiGetUserInTransfers{

	/**
	 * Starts at -1, so the error branch in the constructor fires only after a responseCode element
	 * with value 0 has actually been read.
	 */
	public int responseCode = -1 ;
	public int count = 0;
	public int pageNum = 0;
	public int pageRows = 0;
	public String orderColumn = "";
	private String orderWay = "";
		public class IntransferData{
			public int imgId;
			public int intransferId = 0;
			public int fromUserId = 0;
			public int toUserId = 0;
			public String fromUserLogin = "";
			public String toUserLogin = "";
			public double intransferAmount = 0;
			public String intransferComments = "";
			public int makerUserId = 0;
			public String intransferDateTime = "";
			public int intransferIsCanceled = 0;
		}
	/**
	 * Stays null until the first intransferData element is seen, so a response with no rows leaves
	 * it null rather than empty.
	 */
	public ArrayList<IntransferData> intransferData;
	public String errorMessage;
	
	public ApiGetUserInTransfers(String stringToParse){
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
					// Here the current event is the first start tag after the responseCode
					// element; one next() lands on its text, which becomes errorMessage.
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
    				}else if(xpp.getName().equals("intransferData")) {
    					// These two steps assume the first child starts right after the row's
    					// start tag. Whitespace between tags arrives from next() as a text event
    					// and would shift every later fixed-count read.
    					xpp.next();
    					if(intransferData == null){
    						intransferData = new ArrayList<IntransferData>();
    					}
    					IntransferData sd = new IntransferData();
    					xpp.next();
    					sd.intransferId = Integer.parseInt(xpp.getText());
    					// fields are read in fixed order: end tag of the previous field, start tag, text
    					xpp.next();
    					xpp.next();xpp.next();
    					sd.fromUserId = Integer.parseInt(xpp.getText());
    					xpp.next();
    					xpp.next();
    					xpp.next();
    					sd.toUserId = Integer.parseInt(xpp.getText());
    					xpp.next(); 
    					xpp.next();
    					xpp.next();
    					sd.intransferAmount = Double.parseDouble(xpp.getText());
    					xpp.next();
    					xpp.next();
    					xpp.next();
    					// an empty comments element has no text event to step over
    					if(xpp.getText() != null){
    						sd.intransferComments = xpp.getText();
    						xpp.next();
    					}
    					xpp.next();
    					xpp.next();
    					sd.intransferDateTime = xpp.getText();
    					xpp.next();
    					xpp.next();
    					xpp.next();
    					sd.intransferIsCanceled = Integer.parseInt(xpp.getText());
    					xpp.next();
    					xpp.next();
    					xpp.next();
    					sd.fromUserLogin =  xpp.getText();
    					xpp.next();
    					xpp.next();
    					xpp.next();
    					sd.toUserLogin =  xpp.getText();
    					// A row whose recipient is the logged-in user gets money_add; every other
    					// row, including one the user sent, gets money_delete.
    					if(TabMainForm.currentUserId == sd.toUserId){
    						sd.imgId = R.drawable.money_add;
    					}else {
    						sd.imgId = R.drawable.money_delete;
    					}
    					this.intransferData.add(sd);
    				}	
					break;
				case XmlPullParser.END_TAG:							
					break;		
				}
				eventType = xpp.next();
			}			
		}catch (XmlPullParserException xppEx) {		
		}catch (IOException ioEx) {
			// Malformed XML ends parsing silently and leaves the fields as filled so far. A
			// non-numeric value in a numeric element throws NumberFormatException, which is not
			// caught here.
			ioEx.printStackTrace();
		}
	}		
	
}
