/*
 * Builds the static provider data from an XML response string, or restores it from a Parcel. The
 * string constructor makes one pull-parser pass. A start tag for provData or one of the four lists
 * creates that section, and field tags go to each section that exists and is not yet complited.
 * The section's end tag marks it complited, so later tags no longer reach it. List entries are
 * read by stepping the parser a fixed number of times through their children, except payment
 * systems, which go through Functions.parseXml. A responseCode of 0 turns the next tag's text into
 * errorMessage and stops parsing.
 */
package com.seltador.apiResponse;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.seltador.Functions;
import com.seltador.R;
import com.seltador.apiResponse.additinalClass.packageData;
import com.seltador.apiResponse.additinalClass.packageSettingsData;
import com.seltador.apiResponse.additinalClass.packagesList;
import com.seltador.apiResponse.additinalClass.paymentSystemData;
import com.seltador.apiResponse.additinalClass.paymentSystemsList;
import com.seltador.apiResponse.additinalClass.port;
import com.seltador.apiResponse.additinalClass.provData;
import com.seltador.apiResponse.additinalClass.provProtocolPorts2;
import com.seltador.apiResponse.additinalClass.serverData;
import com.seltador.apiResponse.additinalClass.serversGroupsList;
import com.seltador.apiResponse.additinalClass.serversList;
import com.seltador.apiResponse.additinalClass.sgData;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ApiStaticData implements Parcelable {

	public provData provData;
	public serversGroupsList serversGroupsList;
	public serversList serversList; 
	public packagesList packagesList;
	public paymentSystemsList paymentSystemsList;

	public int responseCode = -1;
	public String errorMessage;

	public ApiStaticData(){

	}

	/**
	 * Field order must match writeToParcel exactly: errorMessage, responseCode, then the five
	 * sections.
	 */
	private ApiStaticData(Parcel parcel) {
		errorMessage = parcel.readString();
		responseCode = parcel.readInt();
		provData = parcel.readParcelable(getClass().getClassLoader());
		serversGroupsList = parcel.readParcelable(getClass().getClassLoader());
		serversList = parcel.readParcelable(getClass().getClassLoader());
		packagesList = parcel.readParcelable(getClass().getClassLoader());
		paymentSystemsList = parcel.readParcelable(getClass().getClassLoader());
	}

	@SuppressLint("SimpleDateFormat")
	public ApiStaticData(String strApi) {
		// An XmlPullParserException or IOException ends parsing without rethrowing, so sections
		// created up to that point stay, possibly partly filled.
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput( new StringReader ( strApi ) );

			int eventType = xpp.getEventType();
			boolean forceExit = false;

			// forceExit stops the loop after an error message is captured; all other paths advance
			// with the next() at the bottom, which also steps on from wherever the fixed-step
			// reads left the parser.
			while (eventType != XmlPullParser.END_DOCUMENT && !forceExit) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// Reached on the first start tag after a responseCode of 0; e.g.
					// <responseCode>0</responseCode><message>No access</message> sets errorMessage
					// to "No access", and continue skips the bottom next() because eventType was
					// already advanced.
					if(responseCode == 0){
						eventType = xpp.next();
						errorMessage = xpp.getText();
						forceExit = true;
						continue;
					}
					else if(xpp.getName().equals("responseCode")){
						xpp.next();
						responseCode = Integer.parseInt(xpp.getText());
						// The break keeps the responseCode tag away from the section checks below.
						break;
					}
					// A repeated section tag replaces the earlier object with a new empty one.
					if(xpp.getName().equals("provData")){
						provData = new provData();
					}

					if(xpp.getName().equals("serversGroupsList")){
						serversGroupsList = new serversGroupsList();
					}

					if(xpp.getName().equals("serversList")){
						serversList = new serversList();
						serversList.serverData = new ArrayList<serverData>();
					}

					if(xpp.getName().equals("packagesList")){
						packagesList = new packagesList();
						packagesList.packageData = new ArrayList<packageData>();
					}

					if(xpp.getName().equals("paymentSystemsList")){
						paymentSystemsList = new paymentSystemsList();
						paymentSystemsList.paymentSystemData = new ArrayList<paymentSystemData>();
					}

					// provData must already have been created by an earlier provData tag.
					if(xpp.getName().equals("provProtocolPorts2")){
							provData.provProtocolPorts2 = new provProtocolPorts2();
							provData.provProtocolPorts2.port = new ArrayList<port>();
					}

					// Each branch steps once onto the element's text; integer fields are parsed
					// unguarded, so an empty or non-numeric value throws NumberFormatException
					// past both catches.
					if(provData != null && !provData.complited){
						if(xpp.getName().equals("provName")){
							xpp.next();
							provData.provName = xpp.getText();
						}
						else if(xpp.getName().equals("provCurrency")){
							xpp.next();
							provData.provCurrency = xpp.getText();
						}
						else if(xpp.getName().equals("desKey")){
							xpp.next();
							provData.desKey = xpp.getText();
						}
						else if(xpp.getName().equals("minPackageLen")){
							xpp.next();
							provData.minPackageLen = Integer.parseInt(xpp.getText());
						}
						else if(xpp.getName().equals("forumLink")){
							xpp.next();
							provData.forumLink = xpp.getText();
						}
						else if(xpp.getName().equals("androidVersion")){
							xpp.next();
							provData.androidVersion = Integer.parseInt(xpp.getText());
						}
						else if(xpp.getName().equals("androidUpdate")){
							xpp.next();
							provData.androidUpdate = Integer.parseInt(xpp.getText());
						}
						else if(xpp.getName().equals("downloasdDomainName")){
							xpp.next();
							provData.downloasdDomainName = xpp.getText();
						}
						else if(xpp.getName().equals("bonusesEnabled")){
							xpp.next();
							provData.bonusesEnabled = xpp.getText();
						}
					}
					// Ports are read only while both provData and its port list are open.
					if(provData != null && !provData.complited && provData.provProtocolPorts2 != null && !provData.provProtocolPorts2.complited){
						if(xpp.getName().equals("port")){
							// Assumes two child elements with no whitespace between tags: two
							// steps (start tag, text) reach the first child's text, taken as
							// protocolName, and three more (end tag, start tag, text) reach the
							// second's, parsed as protocolPort; e.g. children holding tcp and
							// 12000 add one port tcp/12000.
							xpp.next();
							xpp.next();
							port p = new port();
							p.protocolName = xpp.getText();
							xpp.next();xpp.next();xpp.next();
							p.protocolPort = Integer.parseInt(xpp.getText());
							provData.provProtocolPorts2.port.add(p);
						}
					}

					// count is stored in every list that is open at that moment; a list closed by
					// its end tag no longer takes it.
					if(serversGroupsList != null && !serversGroupsList.complited){
						if(xpp.getName().equals("count")){
							xpp.next();
							serversGroupsList.count = Integer.parseInt(xpp.getText());
						}
						else if(xpp.getName().equals("sgData")){
							// Same fixed stepping as for ports: two steps to the first child's
							// text and three per later child, so the children must come in the
							// order groupId, groupName, groupDomainName with no whitespace between
							// tags.
							xpp.next();xpp.next();
							sgData sv = new sgData();
							sv.groupId = Integer.parseInt(xpp.getText());
							xpp.next();xpp.next();xpp.next();
							sv.groupName = xpp.getText();
							xpp.next();xpp.next();xpp.next();
							sv.groupDomainName = xpp.getText();
							serversGroupsList.sgData.add(sv);
						}
					}

					if(serversList != null && !serversList.complited){
						if(xpp.getName().equals("count")){
							xpp.next();
							serversList.count = Integer.parseInt(xpp.getText());
						}
						else if(xpp.getName().equals("serverData")){
							// Five children are read in order: serverId, serverIp,
							// serverDomainName, serverVisible, groupId, three steps apart.
							xpp.next();xpp.next();
							serverData sv = new serverData();
							sv.serverId = Integer.parseInt(xpp.getText());
							xpp.next();xpp.next();xpp.next();
							sv.serverIp = xpp.getText();
							xpp.next();xpp.next();xpp.next();
							sv.serverDomainName = xpp.getText();
							xpp.next();xpp.next();xpp.next();
							sv.serverVisible = Integer.parseInt(xpp.getText());
							xpp.next();xpp.next();xpp.next();
							sv.groupId = Integer.parseInt(xpp.getText());
							serversList.serverData.add(sv);
						}
					}

					if(packagesList != null && !packagesList.complited){
						if(xpp.getName().equals("count")){
							xpp.next();
							packagesList.count = Integer.parseInt(xpp.getText());
						}
						else if(xpp.getName().equals("packageData")){
							xpp.next();xpp.next();
							packageData pd = new packageData();
							pd.packageId = Integer.parseInt(xpp.getText());
							xpp.next();xpp.next();xpp.next();
							pd.packageName = xpp.getText();
							// Runs longer than three steps pass over child elements that are not
							// stored, so the exact element layout of packageData must stay as this
							// stepping expects.
							xpp.next();xpp.next();xpp.next();xpp.next();xpp.next();
							pd.packagePrice = Double.parseDouble(xpp.getText());
							xpp.next();xpp.next();xpp.next();
							pd.packageStatus = Integer.parseInt(xpp.getText());
							xpp.next();xpp.next();xpp.next();
							pd.packageSell = Integer.parseInt(xpp.getText());
							xpp.next();xpp.next();xpp.next();xpp.next();xpp.next();xpp.next();
							// The nested settings values are read in the same stepping run and put
							// in a new packageSettingsData attached to this package.
							packageSettingsData psd = new packageSettingsData();
							psd.packagePorts = xpp.getText();
							xpp.next();xpp.next();xpp.next();
							psd.packageCaidIdents = xpp.getText();
							pd.packageSettingsData = psd;
							packagesList.packageData.add(pd);
						}
					}

					if(paymentSystemsList != null && !paymentSystemsList.complited){
						if(xpp.getName().equals("count")){
							xpp.next();
							paymentSystemsList.count = Integer.parseInt(xpp.getText());
						}
						else if(xpp.getName().equals("paymentSystemData")){
							String[] fildsToParse = new String[]{"paymentSystemId","paymentSystemName","paymentIdMask","paymentIdMaskDesc","paymentSystemDesc","paymentPriceMarkup","fundAbility"};
							// The returned map is read by field name below; each conversion sits
							// in its own try, so a missing or non-numeric value leaves only that
							// field at its default while the rest still fill.
							Map<String, String> ret = Functions.parseXml(xpp,"paymentSystemData",fildsToParse);
							paymentSystemData psd = new paymentSystemData();
							try{psd.paymentSystemId = Integer.parseInt(ret.get("paymentSystemId"));}catch(Exception e){}
							try{psd.paymentSystemName = ret.get("paymentSystemName");}catch(Exception e){}
							try{psd.paymentIdMask = ret.get("paymentIdMask");}catch(Exception e){}
							try{psd.paymentIdMaskDesc = ret.get("paymentIdMaskDesc");}catch(Exception e){}
							try{psd.paymentSystemDesc = ret.get("paymentSystemDesc");}catch(Exception e){}
							try{psd.paymentPriceMarkup = Double.parseDouble(ret.get("paymentPriceMarkup"));}catch(Exception e){}
							try{psd.fundAbility = Integer.parseInt(ret.get("fundAbility"));}catch(Exception e){}
							// Only ids 1, 2, 3, 4, 8 and 11 have their own logo; e.g. id 8 gets
							// pslogo8, while id 5 gets empty.
							switch (psd.paymentSystemId) {
							case 1:
								psd.imgResourceId = R.drawable.pslogo1;
								break;
							case 2:
								psd.imgResourceId = R.drawable.pslogo2;
								break;
							case 3:
								psd.imgResourceId = R.drawable.pslogo3;
								break;
							case 4:
								psd.imgResourceId = R.drawable.pslogo4;
								break;
							case 8:
								psd.imgResourceId = R.drawable.pslogo8;
								break;
							case 11:
								psd.imgResourceId = R.drawable.pslogo11;
								break;

							default:
								psd.imgResourceId = R.drawable.empty;
								break;
							}

							paymentSystemsList.paymentSystemData.add(psd);
							provData.complited = true;
						}
					}
					break;

				case XmlPullParser.END_TAG:
					// End tags close sections; later tags with the same field names, such as
					// count, no longer reach a closed list.
					if(xpp.getName().equals("provData")){
						provData.complited = true;
					}
					if(xpp.getName().equals("serversGroupsList")){
						serversGroupsList.complited = true;
					}
					if(xpp.getName().equals("serversList")){
						serversList.complited = true;
					}
					if(xpp.getName().equals("packagesList")){
						packagesList.complited = true;
					}
					if(xpp.getName().equals("paymentSystemsList")){
						paymentSystemsList.complited = true;
					}
					if(xpp.getName().equals("provProtocolPorts2")){
						provData.provProtocolPorts2.complited = true;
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
		parcel.writeString(errorMessage);
		parcel.writeInt(responseCode);
		// Null sections survive the round trip as null.
		parcel.writeParcelable(provData, PARCELABLE_WRITE_RETURN_VALUE);
		parcel.writeParcelable(serversGroupsList, PARCELABLE_WRITE_RETURN_VALUE);
		parcel.writeParcelable(serversList, PARCELABLE_WRITE_RETURN_VALUE);
		parcel.writeParcelable(packagesList, PARCELABLE_WRITE_RETURN_VALUE);
		parcel.writeParcelable(paymentSystemsList, PARCELABLE_WRITE_RETURN_VALUE);
	}

	public static final Parcelable.Creator CREATOR = new Creator() {
		public ApiStaticData createFromParcel(Parcel parcel) {
			return new ApiStaticData(parcel);
		}

		public ApiStaticData[] newArray(int size) {
			return new ApiStaticData[size];
		}
	};
}
