/*
 * Bundles optional payloads for a chat action; vibrate is a Boolean, so it can be null.
 */
package co.ralderia.sensy.api.data;

import co.ralderia.sensy.data.Facet;

public class ChatActionMeta {
    public EPGDetail detail;
    public EPG epg;
    public Facet facet;
    public String device;
    public Boolean vibrate;
}
