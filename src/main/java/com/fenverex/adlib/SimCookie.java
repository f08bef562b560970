/*
 * One stored cookie: its name, its value and an expiry time in Unix seconds.
 */
package com.fenverex.adlib;

public class SimCookie  {
	final public String cName;
	final public String cValue;
	final public int cTime;
	public SimCookie(String cName,String cValue,int cTime){
		this.cName = cName;
		this.cValue = cValue; 
		this.cTime = cTime;
	}
}
