/*
 * Orders byte arrays lexicographically, reading each byte as an unsigned value from 0 to 255, so
 * it can serve wherever a Comparator of byte arrays is needed.
 */
package com.google.android.gms.common;

import java.util.Comparator;

final class g
    implements Comparator<byte[]>
{

    g()
    {
    }

    @Override
    public final int compare(byte[] abyte0, byte[] abyte1)
    {
        int i = Math.min(abyte0.length, abyte1.length);
        // Unsigned byte-wise comparison, shorter array first on a common prefix
        for (int j = 0; j < i; j++)
        {
            // Masking with 0xff turns a signed byte such as -1 into 255, so 0xFF sorts after 0x7F
            // instead of before it.
            int k = abyte0[j] & 0xff;
            int l = abyte1[j] & 0xff;
            if (k != l)
            {
                return k - l;
            }
        }

        // For {1,2} against {1,2,3}, the loop finds no difference and this returns 2 - 3 = -1.
        return abyte0.length - abyte1.length;
    }
}
