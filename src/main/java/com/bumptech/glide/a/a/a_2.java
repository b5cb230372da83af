/*
 * An empty class whose only content is the b_2 annotation naming a Glide module class.
 */
package com.bumptech.glide.a.a;

@b_2(a = "com.bumptech.glide.integration.volley.VolleyLibraryGlideModule")
public final class a_2 {
}
