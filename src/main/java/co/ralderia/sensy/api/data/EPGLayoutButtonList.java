/*
 * A labelled list of layout buttons that starts empty.
 */
package co.ralderia.sensy.api.data;

import java.util.ArrayList;
import java.util.List;

public class EPGLayoutButtonList {
    public String label;
    public List<EPGLayoutButton> buttons = new ArrayList<>();
}
