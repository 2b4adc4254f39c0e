/*
 * Parses a decimal string to int, returning -1 for null or unparsable input.
 */
package com.cyterix.allinone.base.utils;

public class MathUtils {
	public static int toInt(String strInt){
		int n=-1;
		try{
			if (strInt!=null){
				n=Integer.parseInt(strInt);
			}
			
		}catch (NumberFormatException nfe){
			nfe.printStackTrace();
		} 
		return n;
	}
}
