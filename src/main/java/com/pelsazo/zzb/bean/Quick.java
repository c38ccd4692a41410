package com.pelsazo.zzb.bean;

/**
 * A quick record (速记/速录/快拍) of table quick_record, kept until it is uploaded (sync_status).
 */
public class Quick extends _BaseBean {
    int id;
    String create_time;
    long last_Modify;
    String owner;
    String com;
    int sync_status;
    int aflag;
    int dflag;
    int type;
    String category;
    String title;
    String data;
    int recSecond;
    String fileName;
    int fileSize;
    String comName;
    String tabName;
    int tabId;
    int tpl_id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public long getLast_Modify() {
        return last_Modify;
    }

    public void setLast_Modify(long last_Modify) {
        this.last_Modify = last_Modify;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getCom() {
        return com;
    }

    public void setCom(String com) {
        this.com = com;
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

    public int getDflag() {
        return dflag;
    }

    public void setDflag(int dflag) {
        this.dflag = dflag;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getRecSecond() {
        return recSecond;
    }

    public void setRecSecond(int recSecond) {
        this.recSecond = recSecond;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public String getComName() {
        return comName;
    }

    public void setComName(String comName) {
        this.comName = comName;
    }

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public int getTabId() {
        return tabId;
    }

    public void setTabId(int tabId) {
        this.tabId = tabId;
    }

    public int getTpl_id() {
        return tpl_id;
    }

    public void setTpl_id(int tpl_id) {
        this.tpl_id = tpl_id;
    }

    /**
     * The row as the upload sends it ({"create_time":..., "data":...}): JSON text.
     */
    @Override
    public String toString() {
        try {
            return new org.json.JSONObject().put("create_time", create_time).put("last_modify", last_Modify + "")
                    .put("owner", owner).put("com", com).put("aflag", aflag + "").put("dflag", dflag + "")
                    .put("type", type + "").put("category", category).put("title", title).put("data", data)
                    .put("rec_second", recSecond + "").put("file_name", fileName).put("file_size", fileSize + "")
                    .put("com_name", comName).put("tpl_id", tpl_id + "").toString();
        } catch (org.json.JSONException e) {
            return "{}";
        }
    }
}
