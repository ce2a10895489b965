/*
 * Carries a single NICommandID, returned by getID; toString renders that ID with the return and
 * destination addresses from the inherited getAddress(), which must therefore be non-null whenever
 * the command is printed.
 */
package com.ibm.storage.ess.ni.commandagent.infrastructure;

import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.command.extensions.NICommandID;

public class NIACKCommand extends NICommand
{
	
	private static final long serialVersionUID = 1L;
	
	private NICommandID id = null;
	
	public NIACKCommand(NICommandID id)
	{
		this.id = id;
	}
	
	public NICommandID getID()
	{
		return id;
	}
	
	public String toString()
	{
		StringBuffer sb = new StringBuffer(32);
		sb.append("NIACKCommand: ").append(id);
		sb.append(", Src:(").append(getAddress().getReturnAddress());sb.append(")");
		sb.append(", Dest:(").append(getAddress().getDestinationAddress());sb.append(")");
		return sb.toString();
	}

}
