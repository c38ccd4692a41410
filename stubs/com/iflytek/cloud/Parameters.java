/* Stand-in for the iFlytek speech SDK (com.iflytek.cloud, msc): the engines' parameter store (package-private helper). */
package com.iflytek.cloud;

import java.util.HashMap;
import java.util.Map;

class Parameters {

    private final Map<String, String> values = new HashMap<String, String>();

    /**
     * PARAMS with null clears everything; PARAMS with "a=1,b=2" sets each pair; any other key
     * sets (or with null removes) that one value.
     */
    boolean set(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key)) {
            if (value == null) {
                values.clear();
            } else {
                for (String pair : value.split(",")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        values.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                    }
                }
            }
        } else if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
        return true;
    }

    String get(String key) {
        return values.get(key);
    }
}
