/*
 * Pairs a topic with an EPG.
 */
package co.ralderia.sensy.api.data;

public class EPGTopicEvent {
    public EPGTopic topic;
    public EPG epg;
}
