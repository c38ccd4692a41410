package com.pelsazo.zzb.bean;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the ORMLite rows: each subclass puts the display label of its fields in fildNames.
 */
public class Bean implements Serializable {

    public Map<String, String> fildNames = new LinkedHashMap<String, String>();
}
