package com.pelsazo.zzb.bean;

import java.io.Serializable;

/**
 * A colleague of the company (table peopleinfo; the team chat's people map holds them by uid).
 */
public class PeopleInfo implements Serializable {
    int _id;
    String user;  // 账号
    String name;  // 姓名
    String part;  // 员工编号
    int type;
    int status;  // 0 在职
    String dep;  // 部门
    int issuper;
    String spic;  // 头像 (Base64)
    String mt;  // 修改时间
    String uid;  // 沟通用户id

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPart() {
        return part;
    }

    public void setPart(String part) {
        this.part = part;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDep() {
        return dep;
    }

    public void setDep(String dep) {
        this.dep = dep;
    }

    public int getIssuper() {
        return issuper;
    }

    public void setIssuper(int issuper) {
        this.issuper = issuper;
    }

    public String getSpic() {
        return spic;
    }

    public void setSpic(String spic) {
        this.spic = spic;
    }

    public String getMt() {
        return mt;
    }

    public void setMt(String mt) {
        this.mt = mt;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
