/* Stand-in for the Getui SDK's obfuscated message report (sdk.b.a.a.b.i) that PopupTask fills. */
package sdk.b.a.a.b;

public class i {
    public int status, kind;
    public long id;
    public String taskId, messageId, appId, actionId;

    public void a(int status) { this.status = status; }

    public void a(long id) { this.id = id; }

    public void a(String actionId) { this.actionId = actionId; }

    public void b(int kind) { this.kind = kind; }

    public void c(String appId) { this.appId = appId; }

    public void d(String taskId) { this.taskId = taskId; }

    public void e(String messageId) { this.messageId = messageId; }

    public String i() { return messageId; }
}
