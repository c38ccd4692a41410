/* Stand-in for the Getui SDK's obfuscated app record (sdk.b.a.a.b.c): a app id, e package name. */
package sdk.b.a.a.b;

public class c {
    public String a;
    public String e;
}
