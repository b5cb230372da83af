/* Stand-in for the outside speech SDK's understanding request (com.xiaomi.ai): the app's context (its devices) by
 * name. */
package com.xiaomi.ai;

import java.util.HashMap;
import java.util.Map;

public class NlpRequest {
    final Map<String, String> contexts = new HashMap<>();

    public void setContext(String name, String value) {
        contexts.put(name, value);
    }
}
