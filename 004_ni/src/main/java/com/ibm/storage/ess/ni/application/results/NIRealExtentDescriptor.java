package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamField;
import java.io.Serializable;

/**
 * This class contains a brief status information about the capacity used by "real extents" within a single extent pool.
 */
public class NIRealExtentDescriptor implements Serializable {

	/**
	 * Kept at 1 so streams written with the int-only field layout still match this class. Changing
	 * it makes every stored or remote stream incompatible.
	 */
	private static final long serialVersionUID = 1L; 

	private NIExtentPoolID extpoolID;
	private long longTotalRealCapOfExtentPool;
	private long longCapRealExtsOnSTD;
	private long longCapRealExtsOnESE;
	private long longCapRealExtsOnREP;
	private long longCapRealExtsOnVRs;
	private long longCapRealExtsInPreparation;

	/**
	 * These two values have no legacy int counterpart. They exist only in the long form of the
	 * stream.
	 */
	private long longCapInMigratingSource;
	private long longCapInMigratingTarget;

	/*
	 * Serialized form: the legacy int capacity fields followed by their long counterparts.
	 */
        
	@SuppressWarnings("unused")
	private static final ObjectStreamField[] serialPersistentFields = {
		  new ObjectStreamField("extpoolID", NIExtentPoolID.class),
		  new ObjectStreamField("totalRealCapOfExtentPool", int.class),
		  new ObjectStreamField("capRealExtsOnSTD", int.class),
		  new ObjectStreamField("capRealExtsOnESE", int.class),
		  new ObjectStreamField("capRealExtsOnREP", int.class),
		  new ObjectStreamField("capRealExtsOnVRs", int.class),
		  new ObjectStreamField("capRealExtsInPreparation", int.class),

		  new ObjectStreamField("longTotalRealCapOfExtentPool", long.class),
		  new ObjectStreamField("longCapRealExtsOnSTD", long.class),
		  new ObjectStreamField("longCapRealExtsOnESE", long.class),
		  new ObjectStreamField("longCapRealExtsOnREP", long.class),
		  new ObjectStreamField("longCapRealExtsOnVRs", long.class),
		  new ObjectStreamField("longCapRealExtsInPreparation", long.class),

		  new ObjectStreamField("longCapInMigratingSource", long.class),
		  new ObjectStreamField("longCapInMigratingTarget", long.class) };

	/**
	 * Stores all values as given, with no range or sign checks. A negative or oversized value is
	 * only clamped when the object is written, and even then only in the legacy int copies.
	 */
	public NIRealExtentDescriptor(NIExtentPoolID extpoolID, long capTotal, long capSTD, long capESE, long capREP,
			       long capVRs, long capPreparation,
			       long capMigSrc, long capMigTrg) {

		this.extpoolID                   = extpoolID;
		this.longTotalRealCapOfExtentPool = capTotal;
		this.longCapRealExtsOnSTD         = capSTD;
		this.longCapRealExtsOnESE         = capESE;
		this.longCapRealExtsOnREP         = capREP;
		this.longCapRealExtsOnVRs         = capVRs;
		this.longCapRealExtsInPreparation = capPreparation;
		this.longCapInMigratingSource 	    = capMigSrc;
		this.longCapInMigratingTarget	    = capMigTrg;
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
	 * Returns the total capacity of the extent pool (cylinders/MB).
	 */
	public long getTotalRealCapOfExtentPool() {
		return longTotalRealCapOfExtentPool;
	}

	/**
	 * Returns the total capacity of the allocated real extents on Standard Ranks (cylinders/MB).
	 */
	public long getCapAllocatedRealExtsOnSTD() {
		return longCapRealExtsOnSTD;
	}

	/**
	 * Returns the total capacity of the allocated real extents on Enhanced Standard Ranks (cylinders/MB).
	 */
	public long getCapAllocatedRealExtsOnESE() {
		return longCapRealExtsOnESE;
	}

	/**
	 * Returns the total capacity of the allocated real extents on Space Efficient Repository Ranks (cylinders/MB).
	 */
	public long getCapAllocatedRealExtsOnREP() {
		return longCapRealExtsOnREP;
	}

	/**
	 * Returns the total capacity of the allocated real extents on Virtualization Ranks (cylinders/MB).
	 */
	public long getCapAllocatedRealExtsOnVRs() {
		return longCapRealExtsOnVRs;
	}

	/**
	 * Returns the total capacity of the real extents that are in the 'preparation' phase (cylinders/MB).
	 */
	public long getCapInPreparationPhase() {
		return longCapRealExtsInPreparation;
	}   

	/**
	 * Returns the total capacity of the allocated real extents in a migrating source(cylinders/MB).
	 */
	public long getCapInMigratingSource() {
		return longCapInMigratingSource;
	}

	/**
	 * Returns the total capacity of the allocated real extents in a migrating target(cylinders/MB).
	 */
	public long getCapInMigratingTarget() {
		return longCapInMigratingTarget;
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

		// Caps each value at Integer.MAX_VALUE rather than letting the cast wrap around. For
		// example, 3000000000 is written as 2147483647, not as a negative number. A reader that
		// only knows the int fields therefore sees a saturated maximum instead of a wrong sign.
		int totalRealCap = (int) (longTotalRealCapOfExtentPool > Integer.MAX_VALUE?Integer.MAX_VALUE:longTotalRealCapOfExtentPool);
		int realExtsOnSTD = (int) (longCapRealExtsOnSTD > Integer.MAX_VALUE?Integer.MAX_VALUE:longCapRealExtsOnSTD);
		int realExtsOnESE = (int) (longCapRealExtsOnESE > Integer.MAX_VALUE?Integer.MAX_VALUE:longCapRealExtsOnESE);
		int realExtsOnREP = (int) (longCapRealExtsOnREP > Integer.MAX_VALUE?Integer.MAX_VALUE:longCapRealExtsOnREP);
		int realExtsOnVRs = (int) (longCapRealExtsOnVRs > Integer.MAX_VALUE?Integer.MAX_VALUE:longCapRealExtsOnVRs);
		int realExtsInPreparation = (int) (longCapRealExtsInPreparation > Integer.MAX_VALUE?Integer.MAX_VALUE:longCapRealExtsInPreparation);

		//  Legacy int fields

		fields.put("totalRealCapOfExtentPool", totalRealCap);
		fields.put("capRealExtsOnSTD", realExtsOnSTD);
		fields.put("capRealExtsOnESE", realExtsOnESE);
		fields.put("capRealExtsOnREP", realExtsOnREP);
		fields.put("capRealExtsOnVRs", realExtsOnVRs);
		fields.put("capRealExtsInPreparation", realExtsInPreparation);

		// The full long values are written next to the capped ints, so readers that know the long
		// names get exact figures. Both sets must stay in step with serialPersistentFields, or
		// putFields rejects the unknown name.
		fields.put("longTotalRealCapOfExtentPool", longTotalRealCapOfExtentPool);
		fields.put("longCapRealExtsOnSTD", longCapRealExtsOnSTD);
		fields.put("longCapRealExtsOnESE", longCapRealExtsOnESE);
		fields.put("longCapRealExtsOnREP", longCapRealExtsOnREP);
		fields.put("longCapRealExtsOnVRs", longCapRealExtsOnVRs);
		fields.put("longCapRealExtsInPreparation", longCapRealExtsInPreparation);

		// The migration capacities go out only as longs. Readers of the int-only layout just
		// ignore them.
		fields.put("longCapInMigratingSource", longCapInMigratingSource);
		fields.put("longCapInMigratingTarget", longCapInMigratingTarget);

		// Nothing reaches the stream until this call. Every put above must happen before it.
		out.writeFields();
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {

		ObjectInputStream.GetField fields = in.readFields();
		// If the stream does not carry a pool ID, a placeholder ID built from "Unknown" values is
		// used instead. This means getExtentPoolID never returns a default null for that case.
		extpoolID = (NIExtentPoolID) fields.get("extpoolID", new NIExtentPoolID(new NIESSID("Unknown", "Unknown", NIESSID.SEQUENCE_UNKNOWN, 0L), 0));
		
		// defaulted is true when the stream was written without the long field, as the int-only
		// layout does. In that case the old int value is widened to long. Otherwise the exact long
		// is used, and the int copy, which may have been capped, is ignored.
		longTotalRealCapOfExtentPool = (fields.defaulted("longTotalRealCapOfExtentPool")) ? (long) fields.get("totalRealCapOfExtentPool",0):fields.get("longTotalRealCapOfExtentPool",0L);
		longCapRealExtsOnSTD = (fields.defaulted("longCapRealExtsOnSTD")) ? (long) fields.get("capRealExtsOnSTD",0):fields.get("longCapRealExtsOnSTD",0L);
		longCapRealExtsOnESE = (fields.defaulted("longCapRealExtsOnESE")) ? (long) fields.get("capRealExtsOnESE",0):fields.get("longCapRealExtsOnESE",0L);
		longCapRealExtsOnREP = (fields.defaulted("longCapRealExtsOnREP")) ? (long) fields.get("capRealExtsOnREP",0):fields.get("longCapRealExtsOnREP",0L);
		longCapRealExtsOnVRs = (fields.defaulted("longCapRealExtsOnVRs")) ? (long) fields.get("capRealExtsOnVRs",0):fields.get("longCapRealExtsOnVRs",0L);
		longCapRealExtsInPreparation = (fields.defaulted("longCapRealExtsInPreparation")) ? (long) fields.get("capRealExtsInPreparation",0):fields.get("longCapRealExtsInPreparation",0L);

		// These fields have no int fallback. A stream from the int-only layout leaves them at 0.
		longCapInMigratingSource = fields.get("longCapInMigratingSource", 0L);
		longCapInMigratingTarget = fields.get("longCapInMigratingTarget", 0L);
	}

	public String toString() {
		StringBuffer msg = new StringBuffer();
		msg.append("NIRealExtentDescriptor: [");
		msg.append("extpoolID = " + extpoolID + ", ");
		msg.append("longTotalRealCapOfExtentPool = " + longTotalRealCapOfExtentPool + ", ");
		msg.append("longCapRealExtsOnSTD = " + longCapRealExtsOnSTD + ", ");
		msg.append("longCapRealExtsOnESE = " + longCapRealExtsOnESE + ", ");
		msg.append("longCapRealExtsOnREP = " + longCapRealExtsOnREP + ", ");
		msg.append("longCapRealExtsOnVRs = " + longCapRealExtsOnVRs + ", ");
		msg.append("longCapRealExtsInPreparation = " + longCapRealExtsInPreparation + ", ");
		msg.append("longCapInMigratingSource = " + longCapInMigratingSource + ", ");
		msg.append("longCapInMigratingTarget = " + longCapInMigratingTarget + " ]");


		return msg.toString();
	}

}
