/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.ibm.aem.vendor.isxc.comm;

class ISXCV60CommHandler$1 {
   }
