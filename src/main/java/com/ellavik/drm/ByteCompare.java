package com.ellavik.drm;

/**
 * Compares two byte arrays.
 */
final class ByteCompare
{
    /**
     * @return true when both arrays are there and hold the same bytes
     */
    static boolean compare(final byte[] first, final byte[] second)
    {
        // A null array never compares equal, not even to another null.
        if (first == null || second == null || first.length != second.length)
        {
            return false;
        }
        for (int i = 0; i < first.length; i++)
        {
            if (first[i] != second[i])
            {
                return false;
            }
        }
        // Two empty arrays compare equal.
        return true;
    }
}
