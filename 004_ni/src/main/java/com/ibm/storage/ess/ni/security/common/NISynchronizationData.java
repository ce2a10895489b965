package com.ibm.storage.ess.ni.security.common;

import com.ibm.storage.ess.ni.application.results.security.NISecurityResult;
import com.ibm.storage.ess.ni.identifiers.NIAuthenticationPolicyID;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Vector;

/**
 * This class is used to synchronize both HMCs. NISecurityService sends
 * NISynchronizationData objects to exchange synchronization data between both
 * services, and wraps, when required, method call NISecurityResults objects.
 * @see com.ibm.storage.ess.ni.application.results.security.NISecurityResult
 */
public class NISynchronizationData implements Serializable {
	private static final long serialVersionUID = 1L;
	// constants that define the type of transactions
	public static final int INVALID_TRANSACTION = -1;

	/**
	 * These type codes travel between HMCs in serialized form, so their values must not change.
	 * Code 3 is unused.
	 */
	public static final int SINGLE_UPDATE_BOTH = 1;

	public static final int SINGLE_UPDATE_LOCAL = 2;
	
	public static final int RESYNC_REPOSITORY_STEP_2 = 4;

	public static final int SINGLE_UPDATE_RESPONSE = 5;
	
	public static final int RESYNC_RESPONSE = 6;
	
	public static final int RESYNC_REPOSITORY_STEP_1 = 7;
	
	public static final int OVERWRITE_ACC_ON_PEER = 8;
	
	public static final int ALIVE_MESSAGE = 9;
	
	public static final int CLEAR_LOCAL_ACCOUNTS_AND_SETTINGS = 10;
	
	public static final int HASH_PASSWORDS = 11;
	
	public static final int HASH_PASSWORDS_LOCAL = 12;
	
	public static final int HASH_PASSWORDS_RESPONSE = 13;
	
	public static final int SINGLE_OVERWRITE_RESPONSE = 14;

	private int typeOfTransaction;

	// constants that define the actions performed in a single update transaction
	public static final int INVALID_ACTION = -1;

	/**
	 * Action codes only have meaning for single-update transactions; every other type carries
	 * INVALID_ACTION.
	 */
	public static final int RESET = 0;

	public static final int INSERT = 1;

	public static final int MODIFY = 2;

	public static final int DELETE = 3;
	
	public static final int ACTIVATE = 4;
	
	public static final int TEST = 5;

	private int singleUpdateAction;

	// constants that define the type of object to update
	public static final int INVALID_OBJECT = -1;

	public static final int USER_ACCOUNT = 1;

	public static final int USER_GROUP = 2;

	public static final int SECURITY_SETTINGS = 3;

	public static final int AUTH_POLICY = 4;

	private int objectToUpdate;

	// the result object needs to be sent when responding to a transaction request
	private NISecurityResult result;

	// the objects needed to run any transaction
	private Vector objects;

	private boolean resyncOperation;

	/**
	 * Public and mutable; serialization skips it because it is static. Each JVM counts from 0, so
	 * IDs are only unique per process.
	 */
	public static int lastTransactionID = 0;

	private int transactionID;
	
	/**
	 * New instances are marked VERSION_1. Streams without this field deserialize it as 0, which
	 * readObject treats as VERSION_0.
	 */
	private int version = 1;
	private static final int VERSION_0 = 0;
	private static final int VERSION_1 = 1;

	/**
	 * Constructor used to issue a single update transaction.
	 */
	public NISynchronizationData(int singleUpdateAction, int objectToUpdate, Object objectToChange, String account) {
		// The order of objects is positional: the changed object at index 0 and the account at
		// index 1. The getters read by these indices.
		this(SINGLE_UPDATE_BOTH, singleUpdateAction, objectToUpdate, null, new Vector(), false, getNextTransactionID());
		objects.add( objectToChange );
		objects.add( account );
	}

	/**
	 * Constructor used to issue a single update transaction only updating a user account with a policy ID.
	 */
	public NISynchronizationData(int singleUpdateAction, int objectToUpdate, Object objectToChange, String account, NIAuthenticationPolicyID policyID) {
		// The policy ID goes at index 2, where getPolicyID expects it.
		this(SINGLE_UPDATE_BOTH, singleUpdateAction, objectToUpdate, null, new Vector(), false, getNextTransactionID());
		objects.add( objectToChange );
		objects.add( account );
		objects.add( policyID );
	}


	/**
	 * Constructor used to send a SINGLE_UPDATE_LOCAL transaction, it is very similar to the previous constructor,
	 * but requires a transaction number specifying the transaction to run on the local HMC.
	 */
	public NISynchronizationData(int singleUpdateAction, int objectToUpdate, Object objectToChange, String account, NIAuthenticationPolicyID policyID, int transactionID) {
		// Reuses the caller's transaction ID instead of drawing a new one, so the local run
		// matches the original request.
		this(SINGLE_UPDATE_LOCAL, singleUpdateAction, objectToUpdate, null, new Vector(), false, transactionID);
		objects.add( objectToChange );
		objects.add( account );
		objects.add( policyID );
	}
	
	/**
	 * Constructor used to send a SINGLE_UPDATE_LOCAL transaction, taking the transaction number
	 * before the authentication policy ID.
	 */
	public NISynchronizationData(int singleUpdateAction, int objectToUpdate, Object objectToChange, String account, int transactionID, NIAuthenticationPolicyID policyID) {
		// Same as the previous constructor, but with the parameter order swapped so that both
		// overloads can exist.
		this(SINGLE_UPDATE_LOCAL, singleUpdateAction, objectToUpdate, null, new Vector(), false, transactionID);
		objects.add( objectToChange );
		objects.add( account );
		objects.add( policyID );
	}


	/**
	 * Constructor used to send the results of a resync transaction.
	 */
	public NISynchronizationData(NISecurityResult result, Vector params, int transactionID) {
		this(RESYNC_RESPONSE, INVALID_ACTION, INVALID_OBJECT, result, params, false, transactionID);
	}

	
	/**
	 * Constructor used to send the results of a transaction of the given type.
	 */
	public NISynchronizationData(int transactionType, NISecurityResult result, int transactionID) {
		this(transactionType, INVALID_ACTION, INVALID_OBJECT, result, null, false, transactionID);
	}

	
	/**
	 * Constructor used to send a RESYNC_REPOSITORY_STEP_2 transaction.
	 */
	public NISynchronizationData(Vector params, boolean neededResync) {
		// Takes a fresh ID; the peer's RESYNC_RESPONSE echoes it through the constructor that
		// accepts an ID.
		this(RESYNC_REPOSITORY_STEP_2, INVALID_ACTION, INVALID_OBJECT, null, params, neededResync, getNextTransactionID());
	}

	public NISynchronizationData(int transactionType, int transactionID) {
		this(transactionType, INVALID_ACTION, INVALID_OBJECT, null, null, false, transactionID);
	}
	
	public NISynchronizationData(int transactionType) {
		// Transaction ID 0 is also the first value getNextTransactionID hands out, so it does not
		// mark "no ID".
		this(transactionType, INVALID_ACTION, INVALID_OBJECT, null, null, false, 0);
	}
	
	public NISynchronizationData(int transactionType, Vector params) {
		this(transactionType, INVALID_ACTION, INVALID_OBJECT, null, params, false, 0);
	}



	private NISynchronizationData(int typeOfTransaction, int singleUpdateAction, int objectToUpdate, NISecurityResult result, Vector params, boolean resyncOperation, int transactionID) {
		// each transaction will always have a type
		this.typeOfTransaction = typeOfTransaction;
		// this is the action of a single update transaction. For other transactions, this will be always -1.
		this.singleUpdateAction = singleUpdateAction;
		// this is the object that the single update transaction updates.
		this.objectToUpdate = objectToUpdate;
		// this is the result data to be transported across HMCs.
		this.result = result;
		// this data is a collection of parameters and objects to transport between hmcs for processing.
		this.objects = params;
		// this flag indicates if this is a resync operation.
		this.resyncOperation = resyncOperation;
		// this is the transaction id to use.
		this.transactionID = transactionID;
	}

	/**
	 * Data written before the version field existed is assumed to come from a resync.
	 */
	private void readObject(ObjectInputStream in)
	throws IOException, ClassNotFoundException
	{
		// read synchronization data:
		in.defaultReadObject();
		// If the data was an older version, set correct defaults:
		if ( this.version == VERSION_0 )
		{
			this.resyncOperation = true;
		}
	}	
	/**
	 * @return Returns the typeOfTransaction.
	 */
	public int getTypeOfTransaction() {
		return typeOfTransaction;
	}
	/**
	 * @return Returns the singleUpdateAction.
	 */
	public int getSingleUpdateAction() {
		return singleUpdateAction;
	}
	/**
	 * @return Returns the objectToUpdate.
	 */
	public int getObjectTypeToUpdate() {
		return objectToUpdate;
	}
	/**
	 * @return Returns the params.
	 */
	public Vector getObjects() {
		return objects;
	}
	
	/**
	 * Accessor to get the object that was updated by the single update transaction.
	 * @return The object that was updated by the single update transaction. Returns null on all other
	 * transaction types.
	 */
	public Object getSingleUpdateObject() {
		Object o = null;
		// Returns null when objects is null or empty, which is the case for result-only messages.
		if ( this.objects != null && this.objects.size() > 0 )
			o = this.objects.firstElement();
		return o;
	}
	/**
	 * Accessor to get the target account name that was updated by the single update transaction.
	 * @return The object that was updated by the single update transaction. Returns null on all other
	 * transaction types.
	 */
	public String getAccountName() {
		String name = null;
		if ( this.objects != null && this.objects.size() > 1 )
			name = (String) this.objects.elementAt(1);
		return name;
	}
	
	/**
	 * Accessor to retrieve the policy ID being modified when performing single updates
	 * on an account between HMCs.
	 * 
	 * @return the NIAuthenticationPolicyID object representing the policy being updated.
	 */
	public NIAuthenticationPolicyID getPolicyID() {
		NIAuthenticationPolicyID policyID = null;
		// Only the constructors that take a policy add a third element; otherwise this returns
		// null.
		if ( this.objects != null && this.objects.size() > 2 )
			policyID = (NIAuthenticationPolicyID) this.objects.get( 2 );
		return policyID;
	}
	
	/**
	 * @return Returns the result.
	 */
	public NISecurityResult getResult() {
		return result;
	}

	/**
	 * Post-increment returns the current value, so the first ID is 0. It wraps to negative after
	 * Integer.MAX_VALUE.
	 */
	public static synchronized int getNextTransactionID() {
		return ( lastTransactionID ++ );
	}

	/**
	 * @return Returns the transactionID.
	 */
	public int getTransactionID() {
		return transactionID;
	}
	
	public boolean isResyncOperation() {
		return this.resyncOperation;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer buff = new StringBuffer();
		buff.append( "NISynchronizationData: [" + "typeOfTransaction=" + this.typeOfTransaction + ", " );
		buff.append( "singleUpdateAction=" + this.singleUpdateAction + ", " );
		buff.append( "objectToUpdate=" + this.objectToUpdate + ", " );
		buff.append( "result=" + this.result + ", " );
		buff.append( "objects=" + this.objects + ", " );
		buff.append( "resyncOperation=" + this.resyncOperation + ", " );
		// Printed in hex; for example, ID 255 appears as 0xff.
		buff.append( "transactionID=0x" + Integer.toHexString(this.transactionID) + "]" );
		return buff.toString();
	}
}
