package com.pelsazo.ssx.action;

import android.content.Context;

/**
 * The older quick capture's name for {@link com.pelsazo.zzb.doCusSearch}: the same customer search.
 */
public class doCusSearch extends com.pelsazo.zzb.doCusSearch {
	public doCusSearch(Context context) {
		super(context);
	}
}
