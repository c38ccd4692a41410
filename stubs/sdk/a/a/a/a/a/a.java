/* Stand-in for the Getui SDK's obfuscated push request packet (sdk.a.a.a.a.a.a). */
package sdk.a.a.a.a.a;

public class a {
    public int a;
    public String d;
    public String e;

    /** Fills in the packet's defaults. */
    public void a() {
        a = (int) System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return d + " " + e;
    }
}
