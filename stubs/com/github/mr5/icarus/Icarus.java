/* Stand-in for com.github.mr5.icarus.Icarus (icarus rich text editor over simditor in a WebView, not served): keeps the editor's HTML itself and shows it in the WebView. */
package com.github.mr5.icarus;

import android.webkit.WebView;

import com.github.mr5.icarus.entity.Options;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The real editor runs simditor in the page and answers getContent through a JS bridge with
 * {"content": html}. This one holds the HTML in Java, answers the same JSON, and renders it into
 * the WebView; toolbar commands are handed to the page through jsExec.
 */
public class Icarus {
    private final Toolbar toolbar;
    private final Options options;
    private final WebView webView;
    private final List<String> css = new ArrayList<String>();
    private final List<String> js = new ArrayList<String>();
    private String content = "";

    public Icarus(Toolbar toolbar, Options options, WebView webView) {
        this.toolbar = toolbar;
        this.options = options;
        this.webView = webView;
    }

    public void loadCSS(String url) {
        css.add(url);
    }

    public void loadJs(String url) {
        js.add(url);
    }

    public void render() {
        show();
    }

    public void setContent(String html) {
        content = html == null ? "" : html;
        show();
    }

    /** Answers {"content": the current HTML}. */
    public void getContent(Callback callback) {
        try {
            callback.run(new JSONObject().put("content", content).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void jsExec(String script) {
        webView.loadUrl(script);
    }

    public void jsCallback(String callbackName, Object value, Class<?> type) {
        jsExec("javascript: " + callbackName + "(" + new Gson().toJson(value, type) + ")");
    }

    public void jsRemoveCallback(String callbackName) {
        jsExec("javascript: delete window['" + callbackName + "']");
    }

    private void show() {
        StringBuilder page = new StringBuilder("<html><head>");
        for (String c : css) {
            page.append("<link rel=\"stylesheet\" href=\"").append(c).append("\"/>");
        }
        for (String j : js) {
            page.append("<script src=\"").append(j).append("\"></script>");
        }
        page.append("</head><body>");
        page.append(content.length() > 0 || options.getPlaceholder() == null ? content : options.getPlaceholder());
        page.append("</body></html>");
        webView.loadDataWithBaseURL("file:///android_asset/", page.toString(), "text/html", "utf-8", null);
    }
}
