/*
 * Deprecated data record for a service profile: name, region, token and URL strings plus four
 * string lists. Each list starts empty, so readers need no null check unless a caller assigns
 * null.
 */
package com.ixsavo.channel;

import com.seldeno.app.data.Entity;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public final class ServiceProfile implements Entity {

    private static final long serialVersionUID = -2105076275779533457L;

    public String name;
    public String region;
    public String token;
    public String url;
    public List<String> tags = new ArrayList<>();

    public List<String> hosts = new ArrayList<>();
    public List<String> ports = new ArrayList<>();
    public List<String> keywords = new ArrayList<>();
}
