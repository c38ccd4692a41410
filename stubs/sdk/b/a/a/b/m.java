/* Stand-in for the Getui SDK's obfuscated web popup (sdk.b.a.a.b.m): a() its url, c() whether to use it. */
package sdk.b.a.a.b;

import java.io.Serializable;

public class m implements Serializable {
    public String url;

    public String a() { return url; }

    public boolean c() { return url != null; }
}
