/*
 * Holds a quick record's data: timing, owner, sync state, flags, title, recording length, attached
 * file, customer name and a data string, each with a getter and setter, plus toString. Unlike the
 * other beans it extends _BaseBean and carries no DatabaseField annotations. Fields are
 * package-private, so classes in the same package can read them without the getters.
 */
package com.pelsazo.zzb.bean;

public class QuickRecord extends _BaseBean{

    /**
     * Creation time is kept as text while last_modify is a long; nothing here converts between
     * them.
     */
    String create_time;
    long last_modify;
    String owner;
    /**
     * sync_status, aflag and type are raw ints; the setters check no range.
     */
    int sync_status;
    int aflag;
    int type;
    String title;
    int rec_second;
    String file_name;
    /**
     * An int, so it holds at most 2147483647.
     */
    int file_size;

    String com_name;// 客户
    String data;// 数据

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public long getLast_modify() {
        return last_modify;
    }

    public void setLast_modify(long last_modify) {
        this.last_modify = last_modify;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public int getSync_status() {
        return sync_status;
    }

    public void setSync_status(int sync_status) {
        this.sync_status = sync_status;
    }

    public int getAflag() {
        return aflag;
    }

    public void setAflag(int aflag) {
        this.aflag = aflag;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getRec_second() {
        return rec_second;
    }

    public void setRec_second(int rec_second) {
        this.rec_second = rec_second;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public int getFile_size() {
        return file_size;
    }

    public void setFile_size(int file_size) {
        this.file_size = file_size;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getCom_name() {
        return com_name;
    }

    public void setCom_name(String com_name) {
        this.com_name = com_name;
    }

    /**
     * String fields are wrapped in single quotes, so a null title prints as 'null'.
     */
    @Override
    public String toString() {
        return "QuickRecord{" +
                "create_time='" + create_time + '\'' +
                ", last_modify=" + last_modify +
                ", owner='" + owner + '\'' +
                ", sync_status=" + sync_status +
                ", aflag=" + aflag +
                ", type=" + type +
                ", title='" + title + '\'' +
                ", rec_second=" + rec_second +
                ", file_name='" + file_name + '\'' +
                ", file_size=" + file_size +
                ", com_name='" + com_name + '\'' +
                ", data='" + data + '\'' +
                '}';
    }
}
