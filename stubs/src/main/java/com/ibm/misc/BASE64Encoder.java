// Stand-in for the vendor JDK's Base64 encoder (com.ibm.misc), handing on to java.util.Base64; called members only.
package com.ibm.misc;

import java.util.Base64;

/**
 * Base64 encoding (RFC 4648 alphabet, padded, no line breaks).
 */
public class BASE64Encoder {

	public BASE64Encoder() {
	}

	public String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}
}
