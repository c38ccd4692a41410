/* Stand-in for the Getui SDK's obfuscated push message (sdk.b.a.a.b.j) that PopupTask reports and shows. */
package sdk.b.a.a.b;

public class j {
    public int status, actionId;
    public long id;
    public String taskId, messageId, appId, url, title, text;

    public String a() { return taskId; }

    public String b() { return messageId; }

    public String c() { return url; }

    public long d() { return id; }

    public int e() { return status; }

    public int i() { return actionId; }

    public String p() { return appId; }
}
