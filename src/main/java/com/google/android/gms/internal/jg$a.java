/*
 * Holds a parcelable record of a version code, name, string list, mode and info string, all set
 * once in the constructor; writing to a Parcel is handed to n.a.
 */
package com.google.android.gms.internal;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import java.util.ArrayList;
import java.util.List;

public final class jg$a implements SafeParcelable {
    public static final n CREATOR = new n();
    final int d;
    final String b;
    final List<String> c;
    final String e;
    final int a;

    jg$a(int versionCode, String name, List<String> what, int mode, String info) {
        // The caller's list is copied, so later changes to it are not seen here; a null list makes
        // addAll throw NullPointerException.
        this.c = new ArrayList<String>();
        this.a = versionCode;
        this.b = name;
        this.c.addAll(what);
        this.d = mode;
        this.e = info;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        n.a(this, dest);
    }
}
