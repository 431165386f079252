/*
 * Parses an XML response describing payment forms into a list of PsFroms, each holding a payment
 * system name, target url, method and a built POST body. Unlike the flat row parsers, the
 * constructor nests loops that run until the closing pform, inputs and input tags. Events are
 * dispatched by type, so whitespace text between elements falls through the switches. As in the
 * sibling parsers, a responseCode of 0 makes the next element's text the errorMessage.
 * getPsFromsByPsName then looks up a parsed form by name, and nextElement is a separate forward
 * search over a parser.
 */
package com.seltador.apiResponse;

import com.seltador.apiResponse.additinalClass.PsFroms;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ApiGetUserPaymentForms{

	public int responseCode = -1 ;
	
	public ArrayList<PsFroms> psFroms = new ArrayList<PsFroms>();

	public String errorMessage;
	
	public ApiGetUserPaymentForms(String stringToParse){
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
					}else if(xpp.getName().equals("pform")) {
						PsFroms psFromsItem = new PsFroms(); 
						// eventType still holds the pform start tag on entry, so the first pass
						// steps into the element. The loop ends on the matching end tag.
						while ( !(eventType == XmlPullParser.END_TAG && xpp.getName().equals("pform")) ){							
							eventType = xpp.next();
							switch(eventType){
							case XmlPullParser.START_TAG:
								if (xpp.getName().equals("paymentSystemName")){
									xpp.next();
									psFromsItem.paymentSystemName = xpp.getText();
								}
								else if (xpp.getName().equals("action")){
									xpp.next();
									psFromsItem.url = xpp.getText();
								}
								else if (xpp.getName().equals("jsEval")){
									xpp.next();
									// The jsEval text is not read; the field is set to an empty
									// string whatever the element holds.
									psFromsItem.jsEval = "";
								}
								else if (xpp.getName().equals("method")){
									xpp.next();
									psFromsItem.method = xpp.getText();
								}
								else if (xpp.getName().equals("inputs")){
									eventType = xpp.next();
									while ( !(eventType == XmlPullParser.END_TAG && xpp.getName().equals("inputs")) ){						
										switch(eventType){
										case XmlPullParser.START_TAG:
											if (xpp.getName().equals("input")){											
												// The empty defaults and the null checks below mean
												// an input that lacks an element, or has an empty
												// one, contributes an empty part rather than null.
												// For an empty element, next() lands on its end tag,
												// where getText() returns null.
												String type = "",
												name = "",
												value = "";
												while ( !(eventType == XmlPullParser.END_TAG && xpp.getName().equals("input")) ){	
													eventType = xpp.next();	
													switch(eventType){
													case XmlPullParser.START_TAG:
														if (xpp.getName().equals("type")){
															xpp.next();
															type = xpp.getText();
															if(type == null){
																type = "";
															}
														}
														else if (xpp.getName().equals("name")){
															xpp.next();
															name = xpp.getText();
															if(name == null){
																name = "";
															}
														}
														else if (xpp.getName().equals("value")){
															xpp.next();
															value = xpp.getText();
															if(value == null){
																value = "";
															}
														}
														else if (xpp.getName().equals("afterHtml")){
															// afterHtml is only stepped into; its text is not
															// kept.
															xpp.next();
														}
														break;
													case XmlPullParser.END_TAG:
														break;	
													}			
												}
												// an empty text input is where the amount gets filled in
												if(type.equals("text") && value.equals("")){
													value = "superamount";
												}
												// Each input appends one name=value& pair. For
												// example, a hidden input shop=12 and an empty text
												// input named amount append
												// shop=12&amount=superamount&, ending with an
												// ampersand.
												psFromsItem.postData += name + "=" + value + "&";
											}										
											break;
										case XmlPullParser.END_TAG:	
											break;	
										}
										eventType = xpp.next();	
									}
								}						
								break;
							case XmlPullParser.END_TAG:
								break;	
							}
							
						}
						psFroms.add(psFromsItem);
					}											
					break;
				case XmlPullParser.END_TAG:							
					break;					
				}
				eventType = xpp.next();
			}			
		}catch (XmlPullParserException xppEx) {
			
		}catch (IOException ioEx) {
			ioEx.printStackTrace();
		}
	}
	
	/**
	 * Returns the first form whose paymentSystemName equals psName exactly. With no match it
	 * returns a fresh PsFroms rather than null, so callers get its defaults.
	 */
	public PsFroms getPsFromsByPsName(String psName){
		for(PsFroms psForm: psFroms){
			if(psForm.paymentSystemName.equals(psName)){
				return psForm;
			}
		}
		return new PsFroms();
	}
	
	/**
	 * Steps forward to an event of kind tagPosition (START_TAG or END_TAG) named elName, then
	 * moves one event further and returns the parser there. Reaching the closing form tag first,
	 * or directly after the match, returns null instead.
	 */
	public XmlPullParser nextElement(XmlPullParser xpp, String elName, int tagPosition)
			throws XmlPullParserException, IOException {
		boolean searching = true;	
		
		while (searching) {
			int eventType = xpp.next();	
			if (eventType == tagPosition && xpp.getName().equals(elName)){
				eventType = xpp.next();
				searching = false;
			}
			if(eventType == XmlPullParser.END_TAG && xpp.getName().equals("form")){
				xpp = null;
				break;
			}
		}
		return xpp;
	}
	
}
