/* Stand-in for the outside analytics SDK's action factory. */
package com.xiaomi.analytics;

public final class Actions {
    public static AdAction newAdAction(String name) {
        return new AdAction(name);
    }
}
