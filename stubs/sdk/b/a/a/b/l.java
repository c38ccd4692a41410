/* Stand-in for the Getui SDK's obfuscated popup message (sdk.b.a.a.b.l): title, text, buttons, image file. */
package sdk.b.a.a.b;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class l implements Serializable {
    public String title, text, imgSrc;
    public List<e> buttons = new ArrayList<>();

    public String a() { return title; }

    public String b() { return text; }

    public List<e> c() { return buttons; }

    public String e() { return imgSrc; }
}
