package com.ibm.aem.vendor.sensors.devicediscovery;

import java.util.ArrayList;
import java.util.logging.Logger;

public class SensorHTMLParser {
	
	static Logger logger = Logger.getLogger("com.ibm.aem.server.devicediscovery.sensors");

	// parse HTML to retrieve all text following
	// every given beginning tag up to the given ending tag (exclusive).
	// loops until no more occurrences found.
	public ArrayList<String> parse(String beginningTag, String endingTag, String htmlOutput) {	
		// Collects every text between a beginning tag and the next ending tag. For
		// "<b>x</b><b>y</b>" with tags "<b>" and "</b>", the result is [x, y].
		int begin = 0, end = 0;
		ArrayList <String> store = new ArrayList<String>();
		while (begin > -1) {
			// The search restarts one past the last ending tag. A beginning tag with no ending tag
			// after it ends the loop.
			begin = end + 1;
			end = -1;
			begin = htmlOutput.indexOf(beginningTag, begin);
			if (begin > -1) {
				end = htmlOutput.indexOf(endingTag, begin); 			
			}
			
			if (end > begin) {
				store.add(htmlOutput.substring(begin + beginningTag.length(), end));				
			}
			// no ending tag left, so nothing more can be found
			if (end < 0) {
				break;
			}
		}
		
		return store;
	}

}
