/*
 * Builds the user record held by UserData, either from a Parcel or from an XML reply. The Parcel
 * constructor, the writeToParcel override and the CREATOR all delegate to UserData, so the parcel
 * layout is whatever that class reads and writes. The XML constructor walks every pull-parser
 * event to the end of the document and assigns each known tag's text to the inherited field of
 * that name, ignoring unknown tags. Parse and I/O errors are caught and keep the fields read so
 * far.
 */
package com.seltador.apiResponse;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.seltador.apiResponse.additinalClass.UserData;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ApiGetUserData extends UserData{
	
    public ApiGetUserData(Parcel in) {
        super(in);
    }

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * Lets Android recreate instances from a parcel: one method calls the Parcel constructor, and
     * the other allocates an array of the requested size.
     */
    public static final Parcelable.Creator CREATOR
    = new Parcelable.Creator() {
        public ApiGetUserData createFromParcel(Parcel in) {
            return new ApiGetUserData(in);
        }

        public ApiGetUserData[] newArray(int size) {
            return new ApiGetUserData[size];
        }
    };

	/**
	 * Silences Android Lint's SimpleDateFormat check for this constructor.
	 */
	@SuppressLint("SimpleDateFormat")
	public ApiGetUserData(String xml){
		
	
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader (xml));
			int eventType = xpp.getEventType();			
			while (eventType != XmlPullParser.END_DOCUMENT){
				switch (eventType) {
				// открывающий тег
				case XmlPullParser.START_TAG:
						if(xpp.getName().equals("userPercent")){
							xpp.next();
							userPercent=Integer.parseInt(xpp.getText());
							break;
						}
						if(xpp.getName().equals("userId")){
							xpp.next();
							userId=Integer.parseInt(xpp.getText());
							break;
						}
						if(xpp.getName().equals("userBalance")){
							xpp.next();
							userBalance=Double.parseDouble(xpp.getText());
							break;
						}
						if(xpp.getName().equals("userPasswd")){
							xpp.next();
							// String fields are overwritten only when text is present; an empty
							// element leaves getText null, so the inherited value is kept.
							if(xpp.getText()!=null){
								userPasswd=xpp.getText();
							}
							break;
						}
						if(xpp.getName().equals("parentComment")){
							xpp.next();
							if(xpp.getText()!=null){
								parentComment=xpp.getText();
							}
							break;
						}
						if(xpp.getName().equals("userLogin")){
							xpp.next();
							if(xpp.getText()!=null){
								userLogin=xpp.getText();
							}
							break;
						}
						if(xpp.getName().equals("userEmail")){
							xpp.next();
							if(xpp.getText()!=null){
								 userEmail=xpp.getText();
							}
							break;
						}
						if(xpp.getName().equals("serverId")){
							xpp.next();
							// Numeric fields are parsed with no null check, so an empty or
							// non-numeric element throws NumberFormatException, which the catch
							// blocks do not handle. canManageNews is the one numeric field whose
							// null text is skipped.
							serverId=Integer.parseInt(xpp.getText());
							break;
						}
						if(xpp.getName().equals("serversGroupId")){
							xpp.next();
							serversGroupId=Integer.parseInt(xpp.getText());
							break;
						}
						if(xpp.getName().equals("edwsNumcon")){
							xpp.next();
							edwsNumcon=Integer.parseInt(xpp.getText());
							break;
						}
						if(xpp.getName().equals("ipAccessList")){
							xpp.next();
								if(xpp.getText()!=null){
									ipAccessList=xpp.getText();
								}
							break;
						}
						if(xpp.getName().equals("saleEndConfirm")){
							xpp.next();
							saleEndConfirm=Integer.parseInt(xpp.getText());
							break;
						}
						if(xpp.getName().equals("saleEndConfirmEmail")){
							xpp.next();
							if(xpp.getText()!=null){
								saleEndConfirmEmail=xpp.getText();
							}
							break;
						}
						if(xpp.getName().equals("voblaForumLogin")){
							xpp.next();
							if(xpp.getText()!=null){
								
								voblaForumLogin=xpp.getText();
							}
							break;
						}
						if(xpp.getName().equals("voblaForumPasswd")){
							xpp.next();
							if(xpp.getText()!=null){
								voblaForumPasswd=xpp.getText();
							}
							break;
						}
						
						if(xpp.getName().equals("canManageNews")){
							xpp.next();
							if(xpp.getText()!=null){
								canManageNews=Integer.parseInt(xpp.getText());
							}
							break;
						}
						if(xpp.getName().equals("canViewAnyUser")){
							xpp.next();
							canViewAnyUser=Integer.parseInt(xpp.getText());
							break;
						}
						break;
				// The loop condition tests only END_DOCUMENT, so setting complited here does not
				// stop parsing, and tags after the closing userData tag are still read.
				case XmlPullParser.END_TAG:
					// отмечаем, что блок данных пользователя прочитан полностью
					if(xpp.getName().equals("userData")){
						complited=true;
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
	 * Returns 0, meaning the parcel holds no special objects such as file descriptors.
	 */
	public int describeContents() {
        return 0;
    }
	
	
}
