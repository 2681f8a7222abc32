/*
 * Wraps three favourite operations on a SOAP service: check, add and remove, each for one item
 * type, id and app user. Each public method stores its arguments in the instance fields,
 * configures a fresh BaseDataHelper for its operation and sends the parameters built by
 * getIsFavoriteProperties, which reads those fields. The fields must therefore be set before that
 * call.
 */
package de.sydalix.cityguide.helper;

import blim.app.datahelper.BaseDataHelper;

import org.ksoap2.serialization.PropertyInfo;

public class CityGuideHelper {
	
	
	/**
	 * Set by each public method just before its request; they hold the most recent call's
	 * arguments.
	 */
	String favoriteId;
	String favoriteType;
	String favoriteAppUserID;
	
	//check if item is in favorites
	public boolean isFavorite(String type, String id, String appUserId){
		
		this.favoriteType = type;
		this.favoriteId = id;
		this.favoriteAppUserID = appUserId;
		
		BaseDataHelper helperTask = new BaseDataHelper();
		
		
		helperTask.SOAP_ADDRESS = "http://services.example/GeneralService.asmx";
		helperTask.SOAP_ACTION = "http://guide-ns.example/isFavorite";
		helperTask.OPERATION_NAME = "isFavorite";
		helperTask.WSDL_TARGET_NAMESPACE = "http://guide-ns.example/";
		helperTask.properties = this.getIsFavoriteProperties();
		
		// isFavorite reads a boolean answer from the service, while add and remove return the
		// boolean from setData.
		boolean result = helperTask.getBooleanData();
		return result;
		
	}
	
	public boolean addFavorite(String type, String id, String appUserId){
		this.favoriteType = type;
		this.favoriteId = id;
		this.favoriteAppUserID = appUserId;
		
		BaseDataHelper helperTask = new BaseDataHelper();
		
		helperTask.SOAP_ADDRESS = "http://services.example/GeneralService.asmx";
		helperTask.SOAP_ACTION = "http://guide-ns.example/addFavorite";
		helperTask.OPERATION_NAME = "addFavorite";
		helperTask.WSDL_TARGET_NAMESPACE = "http://guide-ns.example/";
		// The add request sends the same three parameters as the check.
		helperTask.properties = this.getIsFavoriteProperties();
		
		boolean result = helperTask.setData();
		return result;
	}
	
	public boolean removeFavorite(String type, String id, String appUserId){
		this.favoriteType = type;
		this.favoriteId = id;
		this.favoriteAppUserID = appUserId;
		
		BaseDataHelper helperTask = new BaseDataHelper();
		
		helperTask.SOAP_ADDRESS = "http://services.example/GeneralService.asmx";
		helperTask.SOAP_ACTION = "http://guide-ns.example/removeFavorite";
		helperTask.OPERATION_NAME = "removeFavorite";
		helperTask.WSDL_TARGET_NAMESPACE = "http://guide-ns.example/";
		helperTask.properties = this.getIsFavoriteProperties();
		
		boolean result = helperTask.setData();
		return result;
	}
	
	// SOAP properties
	public PropertyInfo[] getIsFavoriteProperties(){
		PropertyInfo[] _properties = new PropertyInfo[3];
		{
			PropertyInfo propertyId = new PropertyInfo();
			propertyId.setName("id");
			// The id must be a decimal integer string: "42" is sent as 42, while null or
			// non-numeric text makes parseInt throw NumberFormatException before any request is
			// sent.
			propertyId.setValue(Integer.parseInt(this.favoriteId));
			propertyId.setType(Integer.class);
			_properties[0]=propertyId;
		}
		{
			PropertyInfo propertyAppUserId = new PropertyInfo();
			propertyAppUserId.setName("appUserId");
			propertyAppUserId.setValue(this.favoriteAppUserID);
			propertyAppUserId.setType(String.class);
			_properties[1]=propertyAppUserId;
		}
		{
			PropertyInfo propertyType = new PropertyInfo();
			propertyType.setName("type");
			propertyType.setValue(this.favoriteType);
			propertyType.setType(String.class);
			_properties[2]=propertyType;
		}

		return _properties;
	}
}
