package com.pelsazo.ssx.bean;

/**
 * The older quick capture's name for {@link com.pelsazo.zzb.bean.Record_Suggest}: the same row of record_suggest.
 */
public class Record_Suggest extends com.pelsazo.zzb.bean.Record_Suggest {
}
