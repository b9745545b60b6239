/*
 * Scratch program that prints the length of a sample query URL, strips whitespace and colons from
 * it with a regex and prints the tail from index 215; findString extracts the text between two
 * markers.
 */
package com.melnetor.util.httptask;

public class Test {

	public static void main(String[] args) {
		String url = "http://203.0.113.140:80/user_status.php?username=13800000000&logonsessid=0043.0025.250.00;2012060615515639D4FF;ps060" +
				"&wlanacip=203.0.113.173&wlanacname=0043.0025.250.00&wlanuserip=10.13.117.240&logintime=2012-06-06 15:51:56" +
				"&remaintime=111780&areacode=250&wlanacssid=&" +
				"productid=20&effecttime=20081201 000000&expiretime=20380101 000000" +
				"&keystr=KEYSTR_PLACEHOLDER&cf=disabled";
		System.out.println(url.length());
		url = url.replaceAll("(\\s|:)", "");
		System.out.println(url.substring(215));
		
	}
	
	/**
	 * Searches from index i and returns the text after ks up to ke, the rest of source if ke is
	 * absent, or empty if ks is absent or ke follows it at once: findString(0, "a=1&b", "a=", "&")
	 * gives 1.
	 */
	public static String findString(int i,String source,String ks,String ke){
		int k1 = source.indexOf(ks,i);
		if(k1==-1)return "";
		int k2 = source.indexOf(ke, k1+ks.length());
		if(k2==-1)return source.substring(k1+ks.length());
		if(k2==k1+ks.length())return "";
		return source.substring(k1+ks.length(),k2);	}
	
}
