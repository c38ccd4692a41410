/* Stand-in for the Getui SDK's obfuscated constants (sdk.b.a.a.c.a). */
package sdk.b.a.a.c;

public class a {
    /** push server address for requests */
    public static String d = sdk.net.server.ServerAddresses.currentAddress;
    /** this app's Getui app id and key */
    public static String m = "";
    public static String n = "";
    /** the action id that ends a popup */
    public static String H = "0";
    /** folder of downloaded images */
    public static String I = "/sdcard/libs/tmp";
    /** screen width and height */
    public static int C = 480;
    public static int D = 800;
}
