/*
 * Parses one page of a news list from XML inside the constructor: the paging fields, sort column
 * and order, total count, and one NewsData per newsData element. Scalar tags are matched by name.
 * Each newsData element is read by a fixed count of parser steps, so its children must be newsId,
 * newsDateTime, newsText and newsStatus in that order, with no whitespace between tags. A
 * responseCode of 0 makes the text after the next start tag the errorMessage and ends reading.
 * Parse and I/O errors are caught and keep what was read.
 */
package com.seltador.apiResponse;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ApiGetNews{
	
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
	public ArrayList<NewsData> newsData;
	
	public class NewsData{
		public int newsId=0;
		public String newsText="";
		public String newsDateTime="";
		public int newsStatus=0;
	}
	
	
	public ApiGetNews(String xml){
		
	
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
						if(xpp.getName().equals("newsData")){
							eventType = xpp.next();
							if(newsData==null){
								newsData=new ArrayList<NewsData>();
							}
							NewsData sd=new NewsData();
							// The parser sits on the newsId start tag, so one step reaches its
							// text, and each later field takes three steps (previous end tag, own
							// start tag, text). An empty or non-numeric newsId or newsStatus makes
							// parseInt throw NumberFormatException, which is not caught.
							xpp.next();
							sd.newsId=Integer.parseInt(xpp.getText());
							xpp.next();
							xpp.next();
							xpp.next();
							sd.newsDateTime=xpp.getText();
							xpp.next();
							xpp.next();
							xpp.next();
							sd.newsText=xpp.getText();
							xpp.next();
							xpp.next();
							xpp.next();
							sd.newsStatus=Integer.parseInt(xpp.getText());
							newsData.add(sd);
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
