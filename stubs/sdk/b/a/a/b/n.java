/* Stand-in for the Getui SDK's obfuscated action feedback (sdk.b.a.a.b.n): app id, key, message, task, address. */
package sdk.b.a.a.b;

public class n {
    public String a, c, d, e, f;

    public void a(String appId) { a = appId; }

    public void c(String messageId) { c = messageId; }

    public void d(String taskId) { d = taskId; }

    public void e(String address) { e = address; }

    public void f(String appKey) { f = appKey; }
}
