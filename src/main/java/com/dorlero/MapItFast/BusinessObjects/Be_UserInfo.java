/*
 * Holds one user's id and names and formats them as a single line of text, printing "null" for any
 * field that is missing.
 */
package com.dorlero.MapItFast.BusinessObjects;

public class Be_UserInfo {
	public String UserId;
	public String FirstName;
	public String LastName;
	
	/**
	 * This is a separate method from Object.toString. With UserId "u1" and both names null it
	 * returns "UserInfoUserId: u1 FirstName: null LastName: null ", with no space after the
	 * prefix.
	 */
	public String ToString(){
		StringBuilder sb = new StringBuilder();
		sb.append("UserInfo");

		String format = "%s: %s ";

		if(UserId == null)
			sb.append("UserId: null ");
		else
			sb.append(String.format(format, "UserId", UserId));

		if(FirstName == null)
			sb.append("FirstName: null ");
		else
			sb.append(String.format(format, "FirstName", FirstName));

		if(LastName == null)
			sb.append("LastName: null ");
		else
			sb.append(String.format(format, "LastName", LastName));

		return sb.toString();
	}
}
