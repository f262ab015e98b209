/*
 * Holds the base URL that request endpoint paths are appended to.
 */
package cc.caltalor;

public class ApiConfig {
	public static String baseUrl = "http://jf.adservice.example/adreq/";
	
	
	
}
