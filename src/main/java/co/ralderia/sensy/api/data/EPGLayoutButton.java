/*
 * A labelled button with an image and the chat action it carries.
 */
package co.ralderia.sensy.api.data;

public class EPGLayoutButton {
    public String label;
    public String image;
    public EPGChatAction action;
}
