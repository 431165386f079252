/*
 * Parses an XML response listing payments into paging fields and a list of PaymentData rows.
 * Scalar elements fill the matching fields as they appear. Each paymentData element is read by
 * stepping a fixed number of events per child, then gets a status text and icon from its
 * paymentStatus. After responseCode is read as 0, the next element's text becomes errorMessage and
 * parsing stops.
 */
package com.seltador.apiResponse;

import com.seltador.R;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ApiGetUserPayments{

	/**
	 * Starts at -1, so the error branch fires only after a responseCode of 0 has been read.
	 */
	public int responseCode = -1 ;
	public int count = 0;
	public int pageNum = 0;
	public int pageRows = 0;
	public String orderColumn;
	public String orderWay;
		public class PaymentData{
			public int imgId;
			public String statusText;
			public int paymentId = 0;
			public int userId = 0;
			public int paymentSystemId = 0;
			public String paymentSystemPaymentId;
			public double paymentAmount = 0.0;
			public String paymentCustomer;
			public String paymentDateTime;
			public int paymentStatus = 0;
		}
	/**
	 * Null until the first paymentData element, so an empty result leaves it null.
	 */
	public ArrayList<PaymentData> paymentData;

	public String errorMessage;
	
	public ApiGetUserPayments(String stringToParse){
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
    				}else if(xpp.getName().equals("paymentData")) {
    					// Assumes the first child starts immediately after the row tag. Whitespace
    					// would arrive as a text event and shift every fixed-count read that
    					// follows.
    					xpp.next();
    					if(this.paymentData == null){
    						this.paymentData = new ArrayList<PaymentData>();
    					}
    					PaymentData sd = new PaymentData();
    					xpp.next();
    					sd.paymentId = Integer.parseInt(xpp.getText());
    					// fields are read in fixed order: end tag of the previous field, start tag, text
    					xpp.next();xpp.next();xpp.next();
    					sd.userId = Integer.parseInt(xpp.getText());
    					xpp.next();xpp.next();xpp.next();
    					sd.paymentSystemId = Integer.parseInt(xpp.getText());
    					xpp.next();xpp.next();xpp.next();
    					sd.paymentSystemPaymentId = xpp.getText();
    					xpp.next();xpp.next();xpp.next();
    					sd.paymentAmount = Double.parseDouble(xpp.getText());
    					xpp.next();xpp.next();xpp.next();
    					sd.paymentCustomer = xpp.getText();
    					// an empty customer element has no text event to step over
    					if(sd.paymentCustomer != null){
    						xpp.next();
    					}
    					xpp.next();xpp.next();
    					sd.paymentDateTime = xpp.getText();
    					xpp.next();xpp.next();xpp.next();
    					sd.paymentStatus = Integer.parseInt(xpp.getText());
    					// Only status 1 yields the Да text and the money_add icon; 0 and every
    					// other value get Нет and money_delete.
    					if(sd.paymentStatus != 1){
    						sd.statusText = "Нет";
    						sd.imgId = R.drawable.money_delete;
    					}else{
    						sd.statusText = "Да";
    						sd.imgId = R.drawable.money_add;
    					}
    					this.paymentData.add(sd);
    				}	
					break;
				case XmlPullParser.END_TAG:							
					break;		
				}
				eventType = xpp.next();
			}			
		}catch (XmlPullParserException xppEx) {
			
		}catch (IOException ioEx) {
			// Read failures only print a trace, and malformed XML is swallowed above, so a broken
			// response leaves the fields as parsed so far.
			ioEx.printStackTrace();
		}
	}
	
}
