/*
 * Bounded list of the most recent objects, with the newest at index 0, whose add pushes the oldest
 * off the end once capacity is reached. Each add also raises a counter. A caller saves getTag and
 * later calls waitfor with that value; waitfor polls every 50 ms and returns once a newer add has
 * arrived, or throws TimeoutException after about ten seconds.
 */
package com.ibm.aem.vendor.sensors.devicediscovery;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FifoList {

	private int _size = 0;
	private Vector<Object> _vec = new Vector<Object>();
	private double _tag = 0;
	private static final int _timeout = 10000;

	static Logger logger = Logger.getLogger("com.ibm.aem.server.devicediscovery.sensors");
	
	public FifoList(int size) {
		_size = size;
	}

	public synchronized void add(Object o) {
		while (_vec.size() >= _size) {
			_vec.remove(_vec.size() - 1);
		}
		_vec.add(0, o);
		_tag += 1.0;
	}

	public synchronized Object getLast() {
		return _vec.get(_vec.size() - 1);
	}

	public synchronized Object getFirst() {
		return _vec.get(0);
	}
	
	@SuppressWarnings("unchecked")
	public List<Object> getAll() {
		return (Vector<Object>)_vec.clone();
	}
	
	public double getTag() {
		return _tag;
	}
	
	public void waitfor(double bufTag) throws TimeoutException {
		for (int timer = 0; timer < _timeout; timer+=50) {
		    if (_tag > bufTag) {
		    	return;
		    }
		    try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				logger.log(Level.FINE,"Timeout during telnet list");
			}
		}
	    throw new TimeoutException("Timed out waiting for buftag update");
	}
}
