/* Stand-in for the Getui SDK's obfuscated popup button (sdk.b.a.a.b.e): a() its text, b() the next action id. */
package sdk.b.a.a.b;

import java.io.Serializable;

public class e implements Serializable {
    private final String text;
    private final String actionId;

    public e(String text, String actionId) {
        this.text = text;
        this.actionId = actionId;
    }

    public String a() { return text; }

    public String b() { return actionId; }
}
