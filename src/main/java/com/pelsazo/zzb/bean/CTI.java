package com.pelsazo.zzb.bean;

/**
 * One phone number of the caller-id table: the customer (cu_id) and contact (con_id) it belongs
 * to.
 */
public class CTI {

    public int cti_id;
    public int cu_id;
    public int con_id;
    public String num;

    @Override
    public String toString() {
        return "CTI{cti_id=" + cti_id + ", cu_id=" + cu_id + ", con_id=" + con_id + ", num='" + num + "'}";
    }
}
