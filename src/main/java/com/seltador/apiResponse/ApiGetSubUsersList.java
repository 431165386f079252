/*
 * Parses one page of a sub-user list from XML inside the constructor: the paging fields, sort
 * column and order, total count, and one SubUserData per userData element. A userData element is
 * walked by an inner loop up to its closing tag rather than by fixed steps. Its children may
 * therefore come in any order, unknown ones are skipped, and missing ones keep SubUserData's
 * defaults. A responseCode of 0 makes the text after the next start tag the errorMessage and ends
 * reading.
 */
package com.seltador.apiResponse;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ApiGetSubUsersList{
	
	// номер страницы, для которой возвращаются записи
	public int pageNum=0;
	// размер блока записей, возвращаемых за один запрос
	public int pageRows=0;
	// поле, по которому сортируется список
	public String orderColumn="";
	// порядок сортировки
	private String orderWay="";
	// общее число записей в списке
	public int count=0;
	// код ответа
	public int responseCode=-1;
	public String errorMessage;
	// список записей
	public ArrayList<SubUserData> subUserData;
	
	public ApiGetSubUsersList(String xml){
		
	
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
						if(xpp.getName().equals("pageNum")){
							xpp.next();
							pageNum=Integer.parseInt(xpp.getText());
							break;
						}
						if(xpp.getName().equals("pageRows")){
							xpp.next();
							pageRows=Integer.parseInt(xpp.getText());
							break;
						}
						if(xpp.getName().equals("orderColumn")){
							xpp.next();
							orderColumn=xpp.getText();
							break;
						}
						if(xpp.getName().equals("orderWay")){
							xpp.next();
							orderWay=xpp.getText();
							break;
						}
						if(xpp.getName().equals("count")){
							xpp.next();
							count=Integer.parseInt(xpp.getText());
							break;
						}
						if(xpp.getName().equals("userData")){
							// A fresh record for each userData element; the list itself is created
							// only when the first such element is found.
							SubUserData sd=new SubUserData();
							if(subUserData==null){
								subUserData=new ArrayList<SubUserData>();
							}
							// On entry eventType is the userData start tag, which matches no field
							// name and is skipped. The loop runs until the matching end tag, and
							// getName is called only on END_TAG events because the first test
							// short-circuits.
							while (eventType != XmlPullParser.END_TAG || !xpp.getName().equals("userData")){
								switch (eventType) {
								case XmlPullParser.START_TAG:
									if(xpp.getName().equals("edwsNumcon")){
										// This unassigned step moves to the text, and the step at
										// the loop's end then lands on this field's end tag.
										xpp.next();
										sd.edwsNumcon=Integer.parseInt(xpp.getText());
										break;
									}	
									if(xpp.getName().equals("userId")){
										xpp.next();
										sd.userId=Integer.parseInt(xpp.getText());
										break;
									}
									if(xpp.getName().equals("serverId")){
										xpp.next();
										sd.serverId=Integer.parseInt(xpp.getText());
										break;
									}
									if(xpp.getName().equals("commentsParent")){
										xpp.next();
										sd.commentsParent=xpp.getText();
										// An empty commentsParent element gives null text, which
										// becomes an empty string, so this field is never left
										// null.
										if(sd.commentsParent==null){
											sd.commentsParent="";
										}
										break;
									}
									if(xpp.getName().equals("userLogin")){
										xpp.next();
										sd.userLogin=xpp.getText();
										break;
									}
									if(xpp.getName().equals("userEmail")){
										xpp.next();
										sd.userEmail=xpp.getText();
										break;
									}
									if(xpp.getName().equals("userPasswd")){
										xpp.next();
										sd.userPasswd=xpp.getText();
										break;
									}
									if(xpp.getName().equals("serverIp")){
										xpp.next();
										sd.serverIp=xpp.getText();
										break;
									}
									if(xpp.getName().equals("userStatus")){
										xpp.next();
										sd.userStatus=Integer.parseInt(xpp.getText());
										break;
									}
									if(xpp.getName().equals("userBalance")){
										xpp.next();
										sd.userBalance=Double.parseDouble(xpp.getText());
										break;
									}
									if(xpp.getName().equals("groupId")){
										xpp.next();
										sd.groupId=Integer.parseInt(xpp.getText());
										break;
									}
									if(xpp.getName().equals("firstEnd")){
										xpp.next();
										sd.firstEnd=xpp.getText();
										break;
									}
									if(xpp.getName().equals("salesCount")){
										xpp.next();
										sd.salesCount=Integer.parseInt(xpp.getText());
										break;
									}
									
									
									break;
									}
									eventType = xpp.next();
									}
							
							// Added only after the closing tag, so every field present in the
							// element has been set first.
							subUserData.add(sd);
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
	/**
	 * An inner (non-static) class, so each instance is created through an ApiGetSubUsersList. Its
	 * initial values are what a record keeps when a tag is absent; for example, firstEnd stays
	 * "0".
	 */
	public class SubUserData{
		public int groupId=0;
		public int userId=0;
		public String userLogin="";
		public String userPasswd="";
		public String userEmail="";
		public String commentsParent="";
		public int serverId=0;
		public double userBalance=0.00;
		public String firstEnd="0";
		public int salesCount=0;
		public int edwsNumcon=0;
		public String serverIp="";
		public int userStatus=0;
		
	}
	
	}
