/*
 * Splits a copy services command between this node and its peer according to which node owns the
 * addressed LSS. applyOwnership reads the NIAddressInfo given at construction and sets the
 * inherited resourcesOnNode and peerParams. Special element numbers route by leader role or send
 * the command to both nodes; otherwise the chosen parameter is inspected. A single LSS ID, volume
 * ID or pair (source or target, per info.target) sends the whole command to one node. An array is
 * divided element by element into a local part written back into params and a peer part placed in
 * a copy of params.
 */
package com.ibm.storage.ess.ni.command.extensions;

import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.client.extensions.services.NIAddressInfo;
import com.ibm.storage.ess.ni.commandagent.common.NIOwnership;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Vector;

public class NICopyServicesCommand extends NICommand
{
    private static final long serialVersionUID = 1L;

    /**
     * Routing details for the command: elementNumber names the parameter to inspect or holds -1 or
     * -2, list marks that parameter as an array, and target picks the target rather than the
     * source of a pair.
     */
    private NIAddressInfo info = null;

    public NICopyServicesCommand(Method m, Object[] params, NIAddressInfo info)
    {
        super(m, params);
        this.info = info;
    }

    public NICopyServicesCommand(Method m, Object[] params, NIAddressInfo info, boolean timeSensative)
    {
        super(m, params, timeSensative);
        this.info = info;
    }

    public void applyOwnership(NIOwnership ownership)
    {
        reconstructParameters(false);

        // With -1 the decision rests only on the leader role. A non-leader hands the whole
        // unchanged params array to the peer and runs nothing itself.
        if (info.elementNumber == -1)
        {
            //
            //    All parameters: don't care about ownership - we send over the entire parameter chunk.

            resourcesOnNode = ownership.isLeaderNode();
            if (!resourcesOnNode)
            {
                peerParams = params;
            }
        } else if (info.elementNumber == -2)
        {
            //    Binary element: handled locally and also sent to the peer.
            resourcesOnNode = true;
            // With -2 the command runs here, and the same params array is also sent to the peer,
            // so both nodes execute it.
            peerParams = params;
        } else
        {
            //
            // Check the resource against ownership.
            //
            //   Find the relevant parameter.
            Object p = params[info.elementNumber];

            // Holds the ID whose LSS number decides which node owns the command.
            NIResourceID addressedResurce = null;
            //
            //  The addressedResurce ID is typically the first element in the resource pair.
            //    Call that the "SOURCE" of a relationship. 
            //  Depending on the command, there may be a different element to care about. 
            //    Call that the "TARGET". 

            if (!info.list)
            {
                //
                //  Not a list of resources - get the first element directly. 
                if (p instanceof NIResourceIDPair)
                {
                    //
                    //  A copy services source/target pair. get the source/Target ID info
                    if (info.target)
                    {
                        addressedResurce = ((NIResourceIDPair) p).getTarget();
                    } else
                    {
                        addressedResurce = ((NIResourceIDPair) p).getSource();
                    }
                    // Any chosen ID that is not an NILSSID is cast to NIVolumeID, so pair members
                    // must be one of these two types. A volume is routed by the LSS it belongs to.
                    if (addressedResurce instanceof NILSSID)
                    {
                        // When the LSS is not owned here, the peer receives the full params array
                        // unchanged.
                        resourcesOnNode = (ownership.isLocallyOwned(((NILSSID) addressedResurce).getLSSNumber()));
                        if (!resourcesOnNode)
                            peerParams = params;
                    } else
                    {
                        //
                        //    Some volume ID.  
                        resourcesOnNode = (ownership.isLocallyOwned(((NIVolumeID) addressedResurce).getLSS()
                                .getLSSNumber()));
                        if (!resourcesOnNode)
                            peerParams = params;
                    }
                } else if (p instanceof NILSSID)
                {
                    resourcesOnNode = ownership.isLocallyOwned(((NILSSID) p).getLSSNumber());
                    if (!resourcesOnNode)
                        peerParams = params;
                } else if (p instanceof NIVolumeID)
                {
                    resourcesOnNode = ownership.isLocallyOwned(((NIVolumeID) p).getLSS().getLSSNumber());
                    if (!resourcesOnNode)
                        peerParams = params;
                } else
                {
                    //
                    //    Some kind of servant method...just gets sent to the leader node.
                    resourcesOnNode = ownership.isLeaderNode();

                    if (!resourcesOnNode)
                        peerParams = params;
                }

            } else
            {
                //  Sequence the list, and look at all the relevant pieces.
                //  Resend a command containing all non-locally owned resources. 
                Object[] _list = (Object[]) p;
                // Elements are sorted into these in their original order. The local ones stay with
                // this node and the rest go to the peer.
                Vector _localPieces = new Vector();
                Vector _peerPieces = new Vector();

                // The type of the first element decides how the whole array is split, so the array
                // must be non-empty and hold one kind of element.
                if (_list[0] instanceof NIResourceIDPair)
                {
                    // Set true when the chosen LSS is owned here, which puts that pair in
                    // _localPieces.
                    boolean _isPeer = false;
                    //
                    //  List of Copy services pairs
                    NIResourceIDPair _pair = null;
                    NIResourceID _id = null;
                    if (info.target)
                    {
                        //    Target...
                        for (int i = 0; i < _list.length; i++)
                        {
                            // Pairs are routed by the LSS of the target, whether the target is an
                            // LSS ID or a volume ID.
                            _id = ((NIResourceIDPair) _list[i]).getTarget();
                            if (_id instanceof NILSSID)
                                _isPeer = ownership.isLocallyOwned(((NILSSID) _id).getLSSNumber());
                            else
                                _isPeer = ownership.isLocallyOwned(((NIVolumeID) _id).getLSS().getLSSNumber());

                            if (_isPeer)
                            {
                                //
                                //    If we own the TARGET lss...  
                                //      NOTE;  This is the natural place to check for LSS - structured pairing...I.E.  if the source and target belong to different LSS's, we need to determine what
                                //        class of failure is appropriate. 
                                _localPieces.add(_list[i]);
                            } else
                                _peerPieces.add(_list[i]);
                        }
                    } else
                    {
                        //   Source...
                        for (int i = 0; i < _list.length; i++)
                        {
                            // Same split as above, but keyed on the LSS of the source.
                            _id = ((NIResourceIDPair) _list[i]).getSource();
                            if (_id instanceof NILSSID)
                                _isPeer = ownership.isLocallyOwned(((NILSSID) _id).getLSSNumber());
                            else
                                _isPeer = ownership.isLocallyOwned(((NIVolumeID) _id).getLSS().getLSSNumber());

                            if (_isPeer)
                            {
                                _localPieces.add(_list[i]);
                            } else
                                _peerPieces.add(_list[i]);
                        }

                    }

                } else if (_list[0] instanceof NILSSID)
                {
                    for (int i = 0; i < _list.length; i++)
                    {
                        if (ownership.isLocallyOwned(((NILSSID) _list[i]).getLSSNumber()))
                        {
                            _localPieces.add(_list[i]);
                        } else
                            _peerPieces.add(_list[i]);
                    }
                } else if (_list[0] instanceof NIVolumeID)
                {
                    for (int i = 0; i < _list.length; i++)
                    {
                        // A volume is owned by whichever node owns its LSS.
                        if (ownership.isLocallyOwned(((NIVolumeID) _list[i]).getLSS().getLSSNumber()))
                        {
                            _localPieces.add(_list[i]);
                        } else
                            _peerPieces.add(_list[i]);
                    }

                } else if (_list[0] instanceof NIResource)
                {
                    // The ID type of the first resource picks the branch, and every later resource
                    // is cast to that same ID type.
                    NIResourceID _id = ((NIResource) _list[0]).getID();
                    if (_id instanceof NILSSID)
                    {
                        for (int i = 0; i < _list.length; i++)
                        {
                            if (ownership.isLocallyOwned(((NILSSID) ((NIResource) _list[i]).getID()).getLSSNumber()))
                            {
                                _localPieces.add(_list[i]);
                            } else
                                _peerPieces.add(_list[i]);
                        }

                    } else if (_id instanceof NIVolumeID)
                    {
                        for (int i = 0; i < _list.length; i++)
                        {
                            if (ownership.isLocallyOwned(((NIVolumeID) ((NIResource) _list[i]).getID()).getLSS()
                                    .getLSSNumber()))
                            {
                                _localPieces.add(_list[i]);
                            } else
                                _peerPieces.add(_list[i]);
                        }
                    } else
                    {
                        //
                        //  Some other targetedResource type - the leader node takes the entire list     
                        if (ownership.isLeaderNode())
                        {
                            for (int i = 0; i < _list.length; i++)
                            {
                                _localPieces.add(_list[i]);
                            }
                        } else
                        {
                            for (int i = 0; i < _list.length; i++)
                            {
                                _peerPieces.add(_list[i]);
                            }
                        }
                    }

                } else
                {
                    //
                    //    If it is some other type - the leader node takes the entire list
                    if (ownership.isLeaderNode())
                    {
                        for (int i = 0; i < _list.length; i++)
                        {
                            _localPieces.add(_list[i]);
                        }
                    } else
                    {
                        for (int i = 0; i < _list.length; i++)
                        {
                            _peerPieces.add(_list[i]);
                        }
                    }

                }

                //  
                //  Set up our new params.
                Object[] _newP2 = _localPieces.toArray((Object[]) Array.newInstance(params[info.elementNumber]
                        .getClass().getComponentType(), 0));
                // This node runs the command only if at least one element is locally owned. With 5
                // volumes of which 3 are local, _newP2 has length 3 and resourcesOnNode is true.
                resourcesOnNode = _newP2.length > 0;
                // params is changed in place, so the next read of params[info.elementNumber] sees
                // _newP2, whose element type equals the original's.
                params[info.elementNumber] = _newP2;

                Object[] _newP1 = _peerPieces.toArray((Object[]) Array.newInstance(params[info.elementNumber]
                        .getClass().getComponentType(), 0));
                // A separate array is needed because params now holds the local subset. Every
                // other entry is shared by reference with params.
                Object[] _tmparams = new Object[params.length];
                for (int i = 0; i < params.length; i++)
                {
                    if (i == info.elementNumber)
                    {
                        continue;
                    }
                    _tmparams[i] = params[i];
                }
                // The peer gets the remaining elements, 2 in the 5-volume example. peerParams is
                // set even when that array is empty.
                _tmparams[info.elementNumber] = _newP1;
                peerParams = _tmparams;
            }
        }

    }

}
