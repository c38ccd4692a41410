/* Stand-in for the Getui SDK's obfuscated paths (sdk.b.a.a.c.e): s the files folder. */
package sdk.b.a.a.c;

import java.io.File;

public class e {
    public static File s;
}
