/* Stand-in for the outside push SDK's message (obfuscated name com.xiaomi.mipush.sdk.l): no served package. Called
 * members only: g the content (the app's JSON), o the description, p the title. */
package com.xiaomi.mipush.sdk;

public class l {
    public String g;
    public String o;
    public String p;
}
