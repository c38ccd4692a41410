package com.pelsazo.zzb.bean;

import java.io.Serializable;

/**
 * Base of the plain (non-ORMLite) record beans, so they can travel in intents.
 */
public class _BaseBean implements Serializable {
}
