/*
 * Describes a customer stored as an ORMLite row with a generated key, an indexed cu_id and two
 * text columns. The constructor registers display labels for cu_name and type in the inherited
 * fildNames map.
 */
package com.pelsazo.zzb.bean;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class Customer extends Bean implements Serializable {
    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField(index = true)
    public int cu_id;

    @DatabaseField
    public String cu_name;

    @DatabaseField
    public String type;

    public Customer (){
        fildNames.put("cu_name","客户名称");
        fildNames.put("type","客户类型");

    }

    @Override
    public String toString() {
        return "Customer{" +
                "id=" + id +
                ", cu_id=" + cu_id +
                ", cu_name='" + cu_name + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
