/*
 * Builds a login result from an XML response string, or restores one from a Parcel. The string
 * constructor makes one pull-parser pass: top-level tags fill responseCode, sessionId and
 * dateTime. A userData start tag creates a UserData that takes the following field tags until its
 * end tag marks it complited. A responseCode of 0 makes the next tag's text the errorMessage and
 * stops parsing. Only sessionId, dateTime and userData go through the Parcel, in a fixed order
 * that the private constructor reads back.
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

public class ApiLogin implements Parcelable{
	
	public String sessionId;
	public String dateTime;
	public UserData userData;

	/**
	 * -1 means no responseCode element has been read; 0 makes the parser treat the next top-level
	 * tag's text as errorMessage.
	 */
	public int responseCode = -1;
	public String errorMessage;
	
	public ApiLogin(){
		
	}

	/**
	 * Reads in the order writeToParcel writes; responseCode and errorMessage are not carried, so a
	 * rebuilt object has -1 and null.
	 */
	private ApiLogin(Parcel parcel) {
		sessionId = parcel.readString();
		dateTime = parcel.readString();
		userData = parcel.readParcelable(getClass().getClassLoader());
    }

	@SuppressLint("SimpleDateFormat")
	public ApiLogin(String strApi) {
		// An XmlPullParserException or IOException ends parsing without rethrowing, leaving the
		// fields set up to that point.
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput( new StringReader ( strApi ) );

			int eventType = xpp.getEventType();
			boolean forceExit = false;
			
			while (eventType != XmlPullParser.END_DOCUMENT && !forceExit) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// While a UserData is open and not complited, every start tag is checked only
					// against its field names, so the top-level branches and the error check are
					// skipped. Each branch steps once onto the element's text; numeric fields
					// parse it unguarded, so an empty or non-numeric value throws
					// NumberFormatException, which neither catch handles.
					if(userData != null && !userData.complited){

						if(xpp.getName().equals("userPercent")){
							xpp.next();
							userData.userPercent = Integer.parseInt(xpp.getText());
						}
						else if(xpp.getName().equals("userId")){
							xpp.next();
							userData.userId = Integer.parseInt(xpp.getText());
						}
						else if(xpp.getName().equals("userBalance")){
							xpp.next();
							userData.userBalance = Double.parseDouble(xpp.getText());
						}
						else if(xpp.getName().equals("userPasswd")){
							xpp.next();
							// An empty element leaves the parser on its end tag, where getText
							// returns null, so the field is left unchanged.
							if(xpp.getText() != null){
								userData.userPasswd = xpp.getText();
							}
						}
						else if(xpp.getName().equals("userEmail")){
							xpp.next();
							if(xpp.getText() != null){
								userData.userEmail = xpp.getText();
							}
						}
						else if(xpp.getName().equals("serverId")){
							xpp.next();
							userData.serverId = Integer.parseInt(xpp.getText());
						}
						else if(xpp.getName().equals("serversGroupId")){
							xpp.next();
							userData.serversGroupId = Integer.parseInt(xpp.getText());
						}
						else if(xpp.getName().equals("edwsNumcon")){
							xpp.next();
							userData.edwsNumcon = Integer.parseInt(xpp.getText());
						}
						else if(xpp.getName().equals("ipAccessList")){
							xpp.next();
							if(xpp.getText() != null){
								userData.ipAccessList = xpp.getText();
							}
						}
						else if(xpp.getName().equals("saleEndConfirm")){
							xpp.next();
							userData.saleEndConfirm = Integer.parseInt(xpp.getText());
						}
						else if(xpp.getName().equals("saleEndConfirmEmail")){
							xpp.next();
							if(xpp.getText() != null){
								userData.saleEndConfirmEmail = xpp.getText();
							}
						}
						else if(xpp.getName().equals("voblaForumLogin")){
							xpp.next();
							if(xpp.getText() != null){
								userData.voblaForumLogin = xpp.getText();
							}
						}
						else if(xpp.getName().equals("voblaForumPasswd")){
							xpp.next();
							if(xpp.getText() != null){
								userData.voblaForumPasswd = xpp.getText();
							}
						}
						else if(xpp.getName().equals("canManageNews")){
							xpp.next();
							if(xpp.getText() != null){
								userData.canManageNews = Integer.parseInt(xpp.getText());
							}
						}
						else if(xpp.getName().equals("canViewAnyUser")){
							xpp.next();
							userData.canViewAnyUser = Integer.parseInt(xpp.getText());
						}
					}	
					else if(responseCode == 0){
						eventType = xpp.next();
						errorMessage = xpp.getText();
						forceExit = true;
						continue;
					}
					else if(xpp.getName().equals("responseCode")){
						xpp.next();
						responseCode = Integer.parseInt(xpp.getText());
					}
					else if(xpp.getName().equals("sessionId")){
						xpp.next();
						sessionId = xpp.getText();
					}
					else if(xpp.getName().equals("userData")){
						userData = new UserData();
					}
					else if(xpp.getName().equals("dateTime")){
						xpp.next();
						dateTime = xpp.getText();
					}
					break;

				case XmlPullParser.END_TAG:
					if(xpp.getName().equals("userData")){
						// Closing userData sends later start tags back to the top-level branches.
						userData.complited = true;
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

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(sessionId);
		parcel.writeString(dateTime);
		// A null userData is written as null and read back as null.
		parcel.writeParcelable(userData, PARCELABLE_WRITE_RETURN_VALUE);
	}

	public static final Parcelable.Creator CREATOR = new Creator() {
		public ApiLogin createFromParcel(Parcel parcel) {
			return new ApiLogin(parcel);
		}

		public ApiLogin[] newArray(int size) {
			return new ApiLogin[size];
		}
	};
}
