package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamField;
import java.io.Serializable;

/**
 * This class contains a brief status information about the capacity used by "virtual extents" within a single extent pool.
 */
public class NIVirtualExtentDescriptor implements Serializable {

	/**
	 * Kept at 1 so streams written with the int-only field layout still match this class. Changing
	 * it makes every stored or remote stream incompatible.
	 */
	private static final long serialVersionUID = 1L; 

	private NIExtentPoolID extpoolID;
	private long longTotalVirtualCapOfExtentPool;
	private long longCapVirtualExtsOnESE;
	private long longCapVirtualExtsOnTSE;
	private long longCapVirtualExtsInPreparationPhase;

	/*
	 * Serialized form: the legacy int capacity fields followed by their long counterparts.
	 */

	@SuppressWarnings("unused")
	private static final ObjectStreamField[] serialPersistentFields = {
		  new ObjectStreamField("extpoolID", NIExtentPoolID.class),
		  new ObjectStreamField("totalVirtualCapOfExtentPool", int.class),
		  new ObjectStreamField("capVirtualExtsOnESE", int.class),
		  new ObjectStreamField("capVirtualExtsOnTSE", int.class),
		  new ObjectStreamField("capVirtualExtsInPreparationPhase", int.class),

		  new ObjectStreamField("longTotalVirtualCapOfExtentPool", long.class),
		  new ObjectStreamField("longCapVirtualExtsOnESE", long.class),
		  new ObjectStreamField("longCapVirtualExtsOnTSE", long.class),
		  new ObjectStreamField("longCapVirtualExtsInPreparationPhase", long.class) };

	/**
	 * Stores all values as given, with no range or sign checks. Clamping happens only in the
	 * legacy int copies during writeObject.
	 */
	public NIVirtualExtentDescriptor(NIExtentPoolID extpoolID, long capTotal, long capESE, long capTSE, long capPreparation) {

		this.extpoolID     = extpoolID;
		this.longTotalVirtualCapOfExtentPool      = capTotal;
		this.longCapVirtualExtsOnESE              = capESE;
		this.longCapVirtualExtsOnTSE              = capTSE;
		this.longCapVirtualExtsInPreparationPhase = capPreparation;
	}

	/**
	 * Returns the extent pool ID.
	 * 
	 * @return the extent pool ID.
	 */
	public NIExtentPoolID getExtentPoolID() {
		return extpoolID;
	}

	/**
	 * Returns the total capacity of the extent pool (MB/cyl).
	 */
	public long getTotalVirtualCapOfExtentPool() {
		return longTotalVirtualCapOfExtentPool;
	}

	/**
	 * Returns the total capacity of the allocated virtual extents on ESE within that extent pool (MB/cyl).  
	 */
	public long getCapAllocatedVirExtsOnESE() {

		return longCapVirtualExtsOnESE;
	} 

	/**
	 * Returns the total capacity of the allocated virtual extents on TSE within that
	 * extent pool (MB/cyl).
	 */
	public long getCapAllocatedVirExtsOnTSE() {

		return longCapVirtualExtsOnTSE;
	}

	/**
	 * Returns the total capacity of the virtual extents that are in the 'preparation' phase (MB/cyl).
	 */
	public long getCapVirExtsInPreparationPhase() {

		return longCapVirtualExtsInPreparationPhase;
	}

	/*
	 * 
	 * Custom methods for serialization/de-serialization of the objects
	 * 
	 */

	private void writeObject(ObjectOutputStream out) throws IOException {

		ObjectOutputStream.PutField fields = out.putFields();
		// Update capacity-reporting and other data fields. Note that due to original 'integer' limitations
		// all the fields may be truncated if the corresponding long value exceeds the integer range.

		fields.put("extpoolID", extpoolID);

		// Caps each value at Integer.MAX_VALUE instead of letting the cast wrap. For example,
		// 5000000000 is written as 2147483647, so int-only readers see a saturated maximum rather
		// than a negative number.
		int totalVirtualCap = (int) (longTotalVirtualCapOfExtentPool > Integer.MAX_VALUE?Integer.MAX_VALUE:longTotalVirtualCapOfExtentPool);
		int virtualExtsOnESE = (int) (longCapVirtualExtsOnESE > Integer.MAX_VALUE?Integer.MAX_VALUE:longCapVirtualExtsOnESE);
		int virtualExtsOnTSE = (int) (longCapVirtualExtsOnTSE > Integer.MAX_VALUE?Integer.MAX_VALUE:longCapVirtualExtsOnTSE);
		int virtualExtsInPreparation = (int) (longCapVirtualExtsInPreparationPhase > Integer.MAX_VALUE?Integer.MAX_VALUE:longCapVirtualExtsInPreparationPhase);

		//  Legacy int fields

		fields.put("totalVirtualCapOfExtentPool", totalVirtualCap);
		fields.put("capVirtualExtsOnESE", virtualExtsOnESE);
		fields.put("capVirtualExtsOnTSE", virtualExtsOnTSE);
		fields.put("capVirtualExtsInPreparationPhase", virtualExtsInPreparation);

		// The exact long values follow the capped ints, so long-aware readers lose nothing. Names
		// here must match serialPersistentFields exactly.
		fields.put("longTotalVirtualCapOfExtentPool", longTotalVirtualCapOfExtentPool);
		fields.put("longCapVirtualExtsOnESE", longCapVirtualExtsOnESE);
		fields.put("longCapVirtualExtsOnTSE", longCapVirtualExtsOnTSE);
		fields.put("longCapVirtualExtsInPreparationPhase", longCapVirtualExtsInPreparationPhase);

		// Nothing is written until this call, so all puts must come first.
		out.writeFields();
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {

		ObjectInputStream.GetField fields = in.readFields();

		// If the stream has no pool ID, a placeholder ID built from "Unknown" values stands in for
		// it.
		extpoolID = (NIExtentPoolID) fields.get("extpoolID", new NIExtentPoolID(new NIESSID("Unknown", "Unknown", NIESSID.SEQUENCE_UNKNOWN, 0L), 0));

		// defaulted is true when the stream lacks the long field, as with the int-only layout. The
		// int value is then widened. Otherwise the exact long wins over the possibly capped int
		// copy.
		longTotalVirtualCapOfExtentPool = (fields.defaulted("longTotalVirtualCapOfExtentPool"))?(long) fields.get("totalVirtualCapOfExtentPool",0):fields.get("longTotalVirtualCapOfExtentPool",0L);
		longCapVirtualExtsOnESE = (fields.defaulted("longCapVirtualExtsOnESE"))?(long) fields.get("capVirtualExtsOnESE",0):fields.get("longCapVirtualExtsOnESE",0L) ;
		longCapVirtualExtsOnTSE = (fields.defaulted("longCapVirtualExtsOnTSE"))?(long) fields.get("capVirtualExtsOnTSE",0):fields.get("longCapVirtualExtsOnTSE",0L);
		longCapVirtualExtsInPreparationPhase = (fields.defaulted("longCapVirtualExtsInPreparationPhase"))? (long) fields.get("capVirtualExtsInPreparationPhase",0):fields.get("longCapVirtualExtsInPreparationPhase",0L);
	}

	public String toString() {
		StringBuffer msg = new StringBuffer();
		msg.append("NIVirtualExtentDescriptor: [");
		msg.append("extpoolID = " + extpoolID + ", ");
		msg.append("longTotalVirtualCapOfExtentPool = " + longTotalVirtualCapOfExtentPool + ", ");
		msg.append("longCapVirtualExtsOnESE = " + longCapVirtualExtsOnESE + ", ");
		msg.append("longCapVirtualExtsOnTSE = " + longCapVirtualExtsOnTSE + ",");
		msg.append("longCapVirtualExtsInPreparationPhase = " + longCapVirtualExtsInPreparationPhase + "]");

		return msg.toString();
	}

}
