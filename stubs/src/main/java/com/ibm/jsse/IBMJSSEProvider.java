// Stand-in for the vendor's JSSE security provider; called members only. It offers the "IbmX509"
// key and trust manager factories, which hand on to the JDK's own SunX509 and PKIX factories.
package com.ibm.jsse;

import java.security.Provider;

public class IBMJSSEProvider extends Provider
{
    private static final long serialVersionUID = 1L;

    public IBMJSSEProvider()
    {
        super("IBMJSSE", "1.0", "Stand-in JSSE provider: IbmX509 key and trust manager factories");
        put("KeyManagerFactory.IbmX509", IbmX509KeyManagerFactory.class.getName());
        put("TrustManagerFactory.IbmX509", IbmX509TrustManagerFactory.class.getName());
    }
}
