/*
 * Holds a message's routing header: type, ID, length, version and source and destination
 * addresses. Each constructor passes its arguments on to the five-argument one, which fills every
 * field. Defaults are type NO_RESPONSE, ID 0 and length 1, and version is always 0. After
 * construction only the ID and the destination IP can be changed.
 */
package com.ibm.storage.ess.ni.messageRouter;

import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;

import java.io.Serializable;

public class NIMessageHeader extends NIMessageRouterMessageTypes
  implements Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * Values for the message type field; validMessageType also accepts -1.
   */
  public static final int NO_RESPONSE = 0;
  public static final int RESPONSE = 1;

  private Integer version;
  private Integer messageType;
  private Integer messageID;
  private Integer messageLength;
  private NIMessageRouterAddress source;
  private NIMessageRouterAddress destination;


  protected NIMessageHeader( NIMessageRouterAddress src,
                          NIMessageRouterAddress dest)
  {
    // Type defaults to NO_RESPONSE, so the next constructor then sets ID 0 and length 1.
    this(src,dest, NO_RESPONSE );
  }

  protected NIMessageHeader( NIMessageRouterAddress src,
                          NIMessageRouterAddress dest,
                          int MsgType)
  {
    this( src, dest, MsgType, 0, 1);
  }

  protected NIMessageHeader( NIMessageRouterAddress src,
                          NIMessageRouterAddress dest,
                          int MsgType,
                          int MsgID)
  {
    this( src, dest, MsgType, MsgID, 1);
  }

  /**
   * Every constructor ends here and stores each number as a boxed Integer.
   */
  protected NIMessageHeader( NIMessageRouterAddress src,
                          NIMessageRouterAddress dest,
                          int MsgType,
                          int MsgID,
                          int MsgLength)
  {
    messageType = new Integer( MsgType );
    messageID     = new Integer( MsgID );
    messageLength = new Integer( MsgLength );
    source        = src;
    destination   = dest;
    // Version is fixed at 0 because no setter exists.
    version       = new Integer(0);
  }

  public boolean validVersion ()  {
      // Returns true for any header, so a caller checking the version never rejects one.
      return true;    // version is not checked
  }

  public int getMessageType()
  {
    return messageType.intValue();
  }

  public int getMessageID()
  {
    return messageID.intValue();
  }

  /**
   * Replaces only the ID with a new boxed value and leaves the other fields as built.
   */
  protected void setMessageID(int id)
  {
    messageID = new Integer(id);
  }

  public int getMessageLength()
  {
    return messageLength.intValue();
  }

  public NIMessageRouterAddress getSourceAddress() { return source;  }

  public NIMessageRouterAddress getDestinationAddress() {  return destination; }


  private boolean validMessageType(int msgType)
  {
    // Accepts exactly 0, 1 or -1, so a type of 2 returns false.
    if( (msgType != NO_RESPONSE)
        && (msgType != RESPONSE)
        && (msgType != -1) )
    {
      return false;
    }

    return true;
  }

  public String toString()
  {
    // The buffer starts at 140 characters and grows if the address strings are longer.
    StringBuffer rvBuf = new StringBuffer(140);

    rvBuf.append("Message Header:  ");
    rvBuf.append("  Version = ");
    rvBuf.append(version.toString());
    rvBuf.append("  ");
    rvBuf.append("  Message Type = ");
    rvBuf.append(messageType.toString());
    rvBuf.append("  ");
    rvBuf.append("  Message ID = ");
    rvBuf.append(messageID.toString());
    rvBuf.append("  ");
    rvBuf.append("  Message Length = ");
    rvBuf.append(messageLength.toString());
    rvBuf.append("  ");
    rvBuf.append("  Source Address:  ");
    rvBuf.append(source.toString());
    rvBuf.append("  Destination Address:  ");
    rvBuf.append(destination.toString());

    return rvBuf.toString();
  }

  public void setDestinationAddress( String ip ){
      // Builds a new address that keeps the old destination's process channel ID and changes only
      // the IP, so destination must be non-null beforehand.
      destination = new NIMessageRouterAddress( destination.getProcessChannelID(), ip );
  }
}
