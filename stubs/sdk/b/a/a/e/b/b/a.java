/* Stand-in for the Getui SDK's obfuscated message-report request (sdk.b.a.a.e.b.b.a): e ok, f the report, g the reply. */
package sdk.b.a.a.e.b.b;

import java.io.IOException;

import sdk.net.http.HttpRequest;

public class a extends HttpRequest {
    public boolean e;
    public sdk.b.a.a.b.i f;
    public byte[] g;

    public a(String url, sdk.b.a.a.b.i report) {
        super(url);
        this.f = report;
    }

    @Override
    public void onResponse(byte[] responseData) throws IOException {
        super.onResponse(responseData);
        this.g = responseData;
        this.e = this.success;
    }

    @Override
    public int getType() {
        return -2147483638;
    }
}
