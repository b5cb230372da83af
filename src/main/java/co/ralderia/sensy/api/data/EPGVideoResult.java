/*
 * Wraps a list of titled video collections.
 */
package co.ralderia.sensy.api.data;

import java.util.List;

public class EPGVideoResult {
    public List<EPGVideoCollection> collections;
}
