package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.application.resource.NIUserGroup;
import com.ibm.storage.ess.ni.identifiers.NIAuthenticationPolicyID;

import java.io.Serializable;
import java.net.InetAddress;

/**
 *  Describes a connected client: its address, user name, user groups,
 *  connection token and the policy it was authenticated through.
 */
public class NIClientDescriptor implements Serializable{

	/**
	 * Instances are Serializable. Every field type, including the NIUserGroup elements and the
	 * policy ID, must be serializable as well, or writing an instance fails.
	 */
	private static final long serialVersionUID = 1L;
		private final String clientConnectionToken;
        private final String clientUsername;
		private final InetAddress clientAddress;
        /**
         * The array passed to the constructor is stored as given, not copied, and getUserGroups()
         * returns that same array. Changes the caller makes to its elements are therefore seen by
         * this descriptor.
         */
        private final NIUserGroup[] clientUsergroups;
        private final NIAuthenticationPolicyID clientPolicyID;


         /**
          * Constructor which creates a new client descriptor.
          * 
          *
          * @param clientAddress -- {@link InetAddress}
          * @param clientUserName -- {@link String}
          * @param clientUserGroups -- {@link NIUserGroup}[]
          * @param clientPolicyID -- {@link NIAuthenticationPolicyID} 
          * @param clientConnectionToken--{@link String}
          */
         public NIClientDescriptor(InetAddress clientAddress, 
                                   String clientUserName, 
                                   NIUserGroup[] clientUserGroups,
                                   com.ibm.storage.ess.ni.identifiers.NIAuthenticationPolicyID clientPolicyID,
                                   String clientConnectionToken ) {
		  // No argument is checked, so any field may be null. toString() then prints "null" for
		  // it.
		  super();
		  this.clientAddress         = clientAddress;
		  this.clientUsername        = clientUserName;
		  this.clientUsergroups      = clientUserGroups;
		  this.clientPolicyID        = clientPolicyID;
		  this.clientConnectionToken = clientConnectionToken;
				
		}
		
		
		 /**
		  * Gets the client inet address.
		  * 
		  *
		  * @return {@link InetAddress}.
		  */
		 public InetAddress getAddress() { return this.clientAddress; }

		 /**
		  * Gets the client user name.
		  * 
		  *
		  * @return - {@link String}.
		  */
		 public String getUserName() { return this.clientUsername; }
		 


		 /**
		  * Gets the client user groups.
		  * 
		  *
		  * @return {@link NIUserGroup}[].
		  */
		 public NIUserGroup[] getUserGroups() { return this.clientUsergroups; }
		
		 /**
          * Gets the Policy by which the client was authenticated.
		  * 
		  *
		  * @return {@link com.ibm.storage.ess.ni.identifiers.NIAuthenticationPolicyID}
		  */
		 public com.ibm.storage.ess.ni.identifiers.NIAuthenticationPolicyID getPolicyAuthenticatedThrough() { return this.clientPolicyID; }

		 /**
		  * Gets the client connection token.
		  * 
		  *
		  * @return {@link String} representing the token for the session.
		  */
		 public String getClientConnectionToken() { return this.clientConnectionToken; }

			
		 /** 
		  * generates a human readable string which describes the client.
		  * 
		  * 
		  * @return {@link String} representation of the client descriptor.
		  */
	     public String toString() { 
		 
			// This is the text used for permissions when the group array is null or empty. A null
			// array and an empty array print the same way.
			final String sNone = "null";
			
			
			String sPermissions = sNone;
			// getUserGroups() is called again on each pass rather than saved once. It only reads
			// the field, so the result is the same.
			if ( ( getUserGroups() != null ) && ( getUserGroups().length > 0 ) ) {
			   String sTemp = "[";
			   for ( int i=0; i< getUserGroups().length; i++ ) {
				  sTemp += getUserGroups()[i].getName() + ", ";
			   }
			   // This cuts at the last comma, which is always the one from the final separator.
			   // For groups "a" and "b", "[a, b, " becomes "[a, b" and then "[a, b]".
			   sTemp = sTemp.substring( 0,  sTemp.lastIndexOf( ',' ) );
			   sPermissions = sTemp + "]";
			}

		    // The address, token and policy go through string concatenation, so a null value
		    // prints as "null" and does not throw.
		    return "NIClientDescriptor(" + 
		        getUserName() + " at " + getAddress()     + " (" + getClientConnectionToken() + ")" +
			    " - authenticated through " + getPolicyAuthenticatedThrough() + 
			    " with permissions: " + sPermissions + ")";
		    }		


}
