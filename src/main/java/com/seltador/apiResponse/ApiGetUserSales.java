/*
 * Parses an XML response listing sales into paging fields and a list of SaleData rows, each tagged
 * with a status. Rows are read by stepping a fixed number of parser events per child element.
 * dateFrom and dateEnd are then compared with the date in TabMainForm.apiLogin.dateTime to
 * classify the sale. saleStatusId is 3 for canceled, 2 for future, 1 for running and 0 for ended,
 * each paired with an icon and a string resource. After responseCode is read as 0, the next
 * element's text becomes errorMessage and parsing stops.
 */
package com.seltador.apiResponse;

import com.seltador.Functions;
import com.seltador.R;
import com.seltador.TabMainForm;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ApiGetUserSales{

	public int count = 0;
	public int pageNum = 0;
	public int pageRows = 0;
	public String orderColumn = "";
	private String orderWay = "";
	/**
	 * Starts at -1, so the error branch fires only after a responseCode of 0 has been read.
	 */
	public int responseCode = -1 ;
	
		public class SaleData{
			public int imgId;
			public int saleId = 0;
			public double salePrice = 0;
			public String saleDateTime = "";
			public int packageId = 0;
			public String dateFrom = "";
			public String dateEnd = "";
			public int buyerId = 0;
			public int saleLen = 0;
			public int saleIsCanceled = 0;
			public String ostatok = "";
			public String saleStatus;
			public int saleStatusId;
		}
	/**
	 * Null until the first saleData element, so an empty result leaves it null.
	 */
	public ArrayList<SaleData> saleData;
	public String errorMessage;
	
	public ApiGetUserSales(String stringToParse){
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
    				}else if(xpp.getName().equals("saleData")) {
    					// Assumes the first child starts right after the row tag. Whitespace would
    					// be a text event and shift every fixed-count read below.
    					xpp.next();
    					if(saleData == null){
    						saleData = new ArrayList<SaleData>();
    					}
    					SaleData sd = new SaleData();
    					xpp.next();
    					sd.saleId = Integer.parseInt(xpp.getText());
    					// fields are read in fixed order: end tag of the previous field, start tag, text
    					xpp.next();xpp.next();xpp.next();
    					sd.salePrice = Double.parseDouble(xpp.getText());
    					xpp.next();xpp.next();xpp.next();
    					sd.saleDateTime = xpp.getText();
    					xpp.next();xpp.next();xpp.next();
    					sd.packageId = Integer.parseInt(xpp.getText());
    					xpp.next();xpp.next();xpp.next();
    					sd.dateFrom = xpp.getText();
    					xpp.next();xpp.next();xpp.next();
    					sd.dateEnd = xpp.getText();
    					xpp.next();xpp.next();xpp.next();
    					sd.buyerId = Integer.parseInt(xpp.getText());
    					xpp.next();xpp.next();xpp.next();
    					sd.saleIsCanceled = Integer.parseInt(xpp.getText());
    					xpp.next();xpp.next();xpp.next();
    					sd.saleLen = Integer.parseInt(xpp.getText());
    					// Only day, month and year are matched. DateFormat.parse(String) need not
    					// consume the whole text, so a value with a time after the date still
    					// parses to that day's midnight. All three dates are therefore compared at
    					// day granularity.
    					SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    					// Each default is the device's current time. A ParseException leaves every
    					// date not yet parsed at its default; a bad dateFrom, for example, also
    					// leaves dateEnd and dateNow unparsed.
    					Date dateFrom = new Date();
    					Date dateEnd = new Date();
    					Date dateNow = new Date();
    					try {
    						dateFrom = dateFormat.parse(sd.dateFrom);
    						dateEnd = dateFormat.parse(sd.dateEnd);
    						dateNow = dateFormat.parse(TabMainForm.apiLogin.dateTime);
    					} catch (ParseException e) {
    						e.printStackTrace();
    					}
    					// Cancellation takes precedence over the dates: a canceled sale gets
    					// status 3 whatever its period.
    					if(sd.saleIsCanceled == 1){
    						sd.imgId = R.drawable.ps_canceled;
    						sd.saleStatus = Functions.getStringResourceById(R.string.psCanceled);
    						sd.saleStatusId = 3;
    					}else{
	    					// A start after today is future; otherwise the sale runs while its end is on
	    					// or after today, and has ended after that.
	    					if(dateFrom.after(dateNow)){
	    						sd.imgId = R.drawable.ps_future;
	    						sd.saleStatus = Functions.getStringResourceById(R.string.psfuture);
	    						sd.saleStatusId = 2;
	    					}else{
	    						// Worked case: if dateFrom is earlier and dateEnd falls on the
	    						// same day as apiLogin.dateTime, both parse to the same midnight,
	    						// equals holds, and the sale is running (1). A dateEnd one day
	    						// earlier gives ended (0).
	    						if(dateEnd.after(dateNow) || dateEnd.equals(dateNow)){
	    							sd.imgId = R.drawable.ps_running;
	    							sd.saleStatus = Functions.getStringResourceById(R.string.psrunning);
	    							sd.saleStatusId = 1;
	    						}else{
	    							sd.imgId = R.drawable.ps_ended;
	    							sd.saleStatus = Functions.getStringResourceById(R.string.psended);
	    							sd.saleStatusId = 0;
	    						}
	    					}	
    					}
    					saleData.add(sd);
    				}	
					break;
				case XmlPullParser.END_TAG:	
					break;		
				}
				eventType = xpp.next();
			}			
		}catch (XmlPullParserException xppEx) {
		}catch (IOException ioEx) {
			// Read failures only print a trace; malformed XML is swallowed above and keeps the
			// rows parsed so far.
			ioEx.printStackTrace();
		}
	}		
	
}
