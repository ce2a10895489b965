package com.ibm.storage.ess.ni.commandagent.common;

/**
 * LSS information of a storage unit: which node owns each LSS and which volumes each LSS has.
 */
public interface NILssInfo
{
    /**
     * serverNum selects the node; lss is the LSS number, as in every method here.
     */
    public boolean isOwnedBy(int serverNum, int lss);

    public boolean areVolumesDefined(int lss);

    public int getFirstVolNum(int lss);

    public int getLastVolNum(int lss);

    /**
     * @return one bit per volume of the LSS, volume 0 in the high bit of byte 0
     */
    public byte[] getLssVolBitmap(int lss);
}
