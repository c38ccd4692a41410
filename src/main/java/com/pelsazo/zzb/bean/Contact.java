/*
 * Describes a contact stored as an ORMLite row with a generated key, an indexed con_id and four
 * text columns. The constructor registers Chinese display labels for those text fields in the
 * inherited fildNames map.
 */
package com.pelsazo.zzb.bean;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class Contact extends Bean implements Serializable {

   @DatabaseField(generatedId = true)
   public int  id;

    /**
     * Indexed column kept apart from the generated id key.
     */
    @DatabaseField(index = true)
    public int con_id;

    @DatabaseField
    public String name;

    @DatabaseField
    public String appellation;

    @DatabaseField
    public String department;

    @DatabaseField
    public String headship;

    public Contact(){
        fildNames.put("name","姓名");
        fildNames.put("appellation","称谓");
        fildNames.put("department","部门");
        fildNames.put("headship","职务");

    }

    @Override
    public String toString() {
        return "Contact{" +
                "id=" + id +
                ", con_id=" + con_id +
                ", name='" + name + '\'' +
                ", appellation='" + appellation + '\'' +
                ", department='" + department + '\'' +
                ", headship='" + headship + '\'' +
                '}';
    }
}
