package com.ibm.storage.ess.ni.util.ackManager;

import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.command.extensions.NICommandID;

/**
 * A class representing an ack which needs to be monitored
 */
public class NIACKTask implements Comparable {
    public boolean acked = false;
    public NICommand command = null;
    public NICommandID id = null;
    public long deadline;
    /**
     * Processors are called outside the lock, and the queue's TreeMap uses deadline and id as its
     * key.
     */
    NINACKProcessor nackProcessor;


    /**
     * Constructs a NIACKTask with no command, id or processor set
     */
    public NIACKTask()
    {}

    /**
     * Constructs a new NIACKTask object.
     *
     * @param cmd NICommand whose ack is being maintained.
     * @param processor NINACKProcessor to process nack of cmd.
     */
    public NIACKTask(NICommand cmd, NINACKProcessor processor)
    {
        init(cmd,processor);
    }
    
    protected void init(NICommand cmd, NINACKProcessor processor) {
        this.command = cmd;
        if (this.command != null)
             id = this.command.getID();
         this.nackProcessor = processor;
    }

    /**
     * Constructs a new NIACKTask object.
     *
     * @param cmdID NICommandID whose ack is being maintained.
     * @param processor NINACKProcessor to process nack of cmd.
     */
    public NIACKTask(NICommandID cmdID, NINACKProcessor processor)
    {
      this.id = cmdID;
      this.nackProcessor = processor;
    }

    public NICommand getCommand()
    {
      return command;
    }

    public NICommandID getCommandID()
    {
      return id;
    }


    public String toString()
    {
      return "id: " + id + " acked: " + acked;
    }

    /**
     * Compares this Object with the specified Object for order.  Returns a
     * negative integer, zero, or a positive integer as this Object is less
     * than, equal to, or greater than the specified Object.<p>
     *
     * The specified Object must be an NIACKTask; otherwise, this method
     * throws a ClassCastException. Tasks are ordered by deadline first and
     * by command id second.
     *
     * @param o the Object to compare to.
     * @return a negative integer, zero, or a positive integer as this Object
     *          is less than, equal to, or greater than the specified Object.
     */
    public int compareTo(Object o)
    {
      // Tasks are equal only when deadline and id both match. Two tasks for the same id with the
      // same deadline therefore collide in the deadline queue.
      int returnVal = 0;
      NIACKTask other = (NIACKTask)o;

      // first we check the deadline then we check the ids.
      // this ensures that the timer thread only needs to check the first
      // task
      if (deadline > other.deadline)
        returnVal = 1;
      else if (deadline < other.deadline)
        returnVal = -1;
      else
        returnVal = id.compareTo(other.id);

      return returnVal;
    }
}
