/* Stand-in for the calbetor OCR SDK's OcrCard: the fields of one recognised card. */
package cn.calbetor.uploadSdk;

public class OcrCard {
    public String carduuid = "";
    public String name = "";
    public String duty = "";
    public String mobile1 = "";
    public String mobile2 = "";
    public String email = "";
    public String tel1 = "";
    public String tel2 = "";
    public String fax = "";
    public String cname = "";
    public String address = "";
    public String website = "";
    public String logo = "";
    public String fields = "0";
    public int audit = 0;
    public int flag = 0;
    public long createtime = 0;
    public long updatetime = 0;
}
