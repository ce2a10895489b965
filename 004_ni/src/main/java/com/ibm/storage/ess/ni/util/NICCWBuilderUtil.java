/*
 * Collects the IDs of volumes in a range of LSS.device addresses, keeping only LSSs the agent
 * cache reports as locally owned and existing, and only devices whose bit is set in that LSS's
 * volume bitmap. The range ends are put in ascending order first. Each LSS is then scanned over
 * the slice of the range that falls inside it.
 */
package com.ibm.storage.ess.ni.util;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.cache.NIAgentCache;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;

import java.util.Vector;

public class NICCWBuilderUtil {
    private static final int MAX_NUM_OF_LSS_PER_ESS = 256;

    private static final int MAX_NUM_OF_DEVICES_PER_LSS = 256;

    /**
     * Each LSS has one bit per device, so its bitmap is 256 / 8 = 32 bytes.
     */
    public static final int VOL_BITMAP_SIZE_PER_LSS = MAX_NUM_OF_DEVICES_PER_LSS / 8;

    /**
     * The high bit of each byte stands for the lowest device in that byte, so shifting this mask
     * right by the position in the byte selects the device's bit.
     */
    public static final int VOL_BITMAP_MASK = 0x80;

    public static NIVolumeID[] getArrayOfOwnedVolumesFromRange(Logger log, NIVolumeID startingVolume, NIVolumeID endingVolume) {

        Vector vector = new Vector();

        // Get the values of the starting and ending LSS numbers
        int start_lss = startingVolume.getLSS().getLSSNumber();
        int end_lss = endingVolume.getLSS().getLSSNumber();

        int start_vol = startingVolume.getVolNumber();
        int end_vol = endingVolume.getVolNumber();

        log.debug_general("CS >>> Query Extent. Starting LSS.Dev:  " + start_lss + "." + start_vol +
                                  " Ending LSS.Dev: " + end_lss + "." + end_vol);

        // Within one LSS only the device numbers may need swapping. Across LSSs the start and end
        // are swapped as whole pairs, so each device number stays with its own LSS.
        if( start_lss == end_lss ) {
            if( start_vol > end_vol ) {
                int temp = end_vol;
                end_vol = start_vol;
                start_vol = temp;
            }
        } else if( start_lss > end_lss ) {
            int temp = end_vol;
            end_vol = start_vol;
            start_vol = temp;

            temp = end_lss;
            end_lss = start_lss;
            start_lss = temp;
        }

        // Every ID built below uses the starting volume's ESS.
        NIESSID essID = startingVolume.getESS();

        for( int i=start_lss; i <= end_lss; i++) {
            if (NIAgentCache.CACHE.isLocallyOwned(i) &&
                NIAgentCache.CACHE.exists(i)) {
                log.debug_general("LSS: " + Integer.toHexString(i) +
                                   "First:Last Volume = " + Integer.toHexString(NIAgentCache.CACHE.getFirstVolNum(i)) + ":" +
                                   Integer.toHexString(NIAgentCache.CACHE.getLastVolNum(i)) );

                byte[] volBitmap = NIAgentCache.CACHE.getLssVolBitmap( i );

                // Only the edge LSSs are clipped. For example, 0x10.0xF0 to 0x12.0x05 scans
                // 0xF0..0xFF in 0x10, 0..0xFF in 0x11, and 0..0x05 in 0x12.
                int last = i == end_lss ? end_vol : MAX_NUM_OF_DEVICES_PER_LSS - 1;
                int first = i == start_lss ? start_vol : 0;

                NILSSID lssID = new NILSSID(essID, i);

                for( int dev=first; dev <= last; dev++ ) {
                    int arrayLocation = dev / Byte.SIZE;
                    int positionInByte = dev % Byte.SIZE;

                    // For example, device 10 reads byte 1 with mask 0x80 >> 2 = 0x20. The result
                    // is never negative because the mask limits it to 0..0x80.
                    int value = volBitmap[arrayLocation] & (VOL_BITMAP_MASK >> positionInByte);
                    if( value > 0 ) {
                        vector.add(new NIVolumeID(lssID, dev));
                    }
                }
            }
        }

        // Returns an empty array when no owned volume is found.
        return (NIVolumeID[]) vector.toArray(new NIVolumeID[vector.size()]);
    }


}
