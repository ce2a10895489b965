// Stand-in for the management server's copyright annotation (com.ibm.sysmgmt.utils); called members only.
package com.ibm.sysmgmt.utils;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Carries a copyright notice in the class file, either as one text
 * ({@code @Copyright("...")}) or in parts.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface Copyright {

	String IBM_ADDRESS = "IBM Corp.";
	String ITRAC_COMPONENT = "ITRAC";
	String USE_COPYRIGHT_TXT = "USE_COPYRIGHT_TXT";
	String DOUBLE_DASH = "--";

	String value() default "";

	String years() default "";

	String address() default "";

	String component() default "";

	String descriptor() default "";

	String sourceCodeRef() default "";
}
