/* Stand-in for the Getui SDK's obfuscated pending-request record (sdk.b.a.a.b.p): id, json, type, time. */
package sdk.b.a.a.b;

public class p {
    public final long a;
    public final String b;
    public final byte c;
    public final long d;

    public p(long id, String json, byte type, long time) {
        this.a = id;
        this.b = json;
        this.c = type;
        this.d = time;
    }
}
