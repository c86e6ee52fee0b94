/*
 * Holds string pairs in field a. a(s) copies them into a new map with s put in front of each key,
 * and leaves field a unchanged.
 */
package com.google.android.gms.analytics.a;

import com.google.android.gms.analytics.j;

import java.util.HashMap;
import java.util.Map;

public final class a {
    Map<String, String> a = new HashMap<>();

    public final Map<String, String> a(String s) {
        Map<String, String> hashMap = new HashMap<>();
        for (Map.Entry<String, String> entry : this.a.entrySet()) {
            // String.valueOf turns a null prefix or a null key into the text null.
            hashMap.put(String.valueOf(s).concat(String.valueOf((String) entry.getKey())), entry.getValue());
        }
        return hashMap;
    }

    public final String toString() {
        return j.a(this.a);
    }
}
