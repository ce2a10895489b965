package com.ibm.storage.ess.ni.jni.ci;

/**
 * Options of a CI request: option 0 names the microcode component the request goes to, option 3
 * the command within that component. The other slots are zero by default.
 */
public class NICIOptions
{
    public static final int COMPONENT = 0;
    public static final int COMMAND = 3;

    private static final int NUMBER_OF_OPTIONS = 8;

    /**
     * Eight slots, indexes 0-7. A slot that is never set stays zero.
     */
    private int[] options = new int[NUMBER_OF_OPTIONS];

    public void setOption(int index, int value) throws NICIOptionException
    {
        if (index < 0 || index >= options.length)
            throw new NICIOptionException("No CI option " + index);
        if (value < 0)
            throw new NICIOptionException("Invalid value " + value + " for CI option " + index);
        options[index] = value;
    }

    public int[] getOptions()
    {
        // A copy, so changing the returned array leaves these options unchanged.
        return (int[]) options.clone();
    }
}
