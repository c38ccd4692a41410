/*
 * Describes an ORMLite row with a generated key and an indexed owner column; time, lsstamp and
 * size are stored as text.
 */
package com.pelsazo.zzb.bean;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class User extends Bean implements Serializable {
    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField(index = true)
    public String owner;
    @DatabaseField
    public String time;
    @DatabaseField
    public String lsstamp;
    @DatabaseField
    public String size;
}
