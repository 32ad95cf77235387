/*
 * User account record in which every field, including flags, dates and ids, is a string, so
 * callers must parse numeric or date values themselves.
 */
package com.fennovel.app.entitys;

public class UserInfo {
	public String id ;
	public String name;
	public String sex;
	public String type;
	public String phone;
	public String email;
	public String enabledFlag;
	public String creationDate;
	public String updatedBy;
	public String birth;
	public String orgId;
	public String address;
	public String displayFlag;	
	public String plat; 
	public String account;	
	public String headPicId;
	public String status;
	public String clientNbr;
	public String clientPwd;	

}
