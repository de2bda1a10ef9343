/*
 * Passes the string and intent to the constructor of d and keeps the int in a private field.
 */
package com.google.android.gms.common;

import android.content.Intent;

public final class b_2 extends d
{

    private final int a;

    b_2(int i, String s, Intent intent)
    {
        super(s, intent);
        a = i;
    }
}
