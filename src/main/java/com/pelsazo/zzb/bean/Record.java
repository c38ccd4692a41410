/*
 * Describes an ORMLite row with a generated id and three text columns; the constructor registers
 * display labels for number, count and time in fildNames.
 */
package com.pelsazo.zzb.bean;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class Record extends Bean implements Serializable {

    @DatabaseField(generatedId = true)
    public int  id;

    @DatabaseField
    public String number;

    @DatabaseField
    public String time;

    @DatabaseField
    public String count;

    public Record(){
        fildNames.put("number","客户名称");
        fildNames.put("count","客户类型");
        fildNames.put("time","姓名");

    }
}
