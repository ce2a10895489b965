// Stand-in for the vendor's second JSSE security provider ("IBMJSSE2"); called members only. It
// offers the "IbmX509" key and trust manager factories of the com.ibm.jsse stand-in and an
// "SSL_TLS" context that hands on to the JDK's TLS context.
package com.ibm.jsse2;

import java.security.Provider;

public class IBMJSSEProvider2 extends Provider
{
    private static final long serialVersionUID = 1L;

    public IBMJSSEProvider2()
    {
        super("IBMJSSE2", "1.0", "Stand-in JSSE provider: IbmX509 factories and the SSL_TLS context");
        put("KeyManagerFactory.IbmX509", "com.ibm.jsse.IbmX509KeyManagerFactory");
        put("TrustManagerFactory.IbmX509", "com.ibm.jsse.IbmX509TrustManagerFactory");
        put("SSLContext.SSL_TLS", SSLTLSContext.class.getName());
    }
}
