package lv.inbox.mailapp.activity.compose;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.net.HttpURLConnection;
import java.net.URL;

import jp.wasabeef.richeditor.RichEditor;

/**
 * The compose screen's HTML editor: a RichEditor that can load its own editor page, sends the
 * account's token with the images it loads from the mail service, and edits the sections the
 * compose screen marks in the HTML (the signature between SIGNATURE_START / SIGNATURE_END
 * comments, the quoted reply between REPLY_START / REPLY_END).
 */
public class InboxRichEditor extends RichEditor {

    private static final String LIBRARY_PAGE = "file:///android_asset/editor.html";
    private static final String SERVICE_DOMAIN = "inbox.lv";

    private String pageUrl = LIBRARY_PAGE;
    private String token;

    public InboxRichEditor(Context context) {
        super(context);
    }

    public InboxRichEditor(Context context, String url) {
        super(context);
        pageUrl = url;
        loadUrl(url);
    }

    public void setToken(String token) {
        this.token = token;
    }

    /** Puts the caret at the end of the text written before the signature (or of all text). */
    public void focusBeforeSignature() {
        requestFocus();
        exec("javascript:(function(){"
            + "var ed=document.getElementById('editor');ed.focus();"
            + "var range=document.createRange();"
            + "var walker=document.createTreeWalker(ed,NodeFilter.SHOW_COMMENT,null,false);"
            + "var mark=null;while(walker.nextNode()){"
            + "if(walker.currentNode.nodeValue.trim()==='SIGNATURE_START'){mark=walker.currentNode;break;}}"
            + "if(mark){range.setStartBefore(mark);}else{range.selectNodeContents(ed);range.collapse(false);}"
            + "range.collapse(true);var sel=window.getSelection();sel.removeAllRanges();sel.addRange(range);"
            + "})()");
    }

    public void appendHtmlToEnd(String html) {
        setHtml(currentHtml() + html);
    }

    public void removeReplySection() {
        setHtml(cut(currentHtml(), "<!-- REPLY_START -->", "<!-- REPLY_END -->", ""));
    }

    public void replaceSignatureContent(String signature) {
        setHtml(cut(currentHtml(), "<!-- SIGNATURE_START -->", "<!-- SIGNATURE_END -->",
            "<!-- SIGNATURE_START -->" + signature + "<!-- SIGNATURE_END -->"));
    }

    private String currentHtml() {
        String html = getHtml();
        return html == null ? "" : html;
    }

    /** The html with the section from start to end (markers included) replaced, if both are found. */
    private static String cut(String html, String start, String end, String replacement) {
        int from = html.indexOf(start);
        int to = html.indexOf(end, from < 0 ? 0 : from);
        if (from < 0 || to < 0) {
            return html;
        }
        String rest = html.substring(to + end.length());
        String before = html.substring(0, from);
        if (replacement.isEmpty() && before.endsWith("<br><br>")) {
            before = before.substring(0, before.length() - "<br><br>".length());
        }
        return before + replacement + rest;
    }

    @Override
    protected EditorWebViewClient createWebviewClient() {
        return new InboxWebViewClient();
    }

    private class InboxWebViewClient extends EditorWebViewClient {

        InboxWebViewClient() {
            super();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // RichEditor only counts its own page as ready; the page this editor loaded is too.
            super.onPageFinished(view, url != null && url.equalsIgnoreCase(pageUrl) ? LIBRARY_PAGE : url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            String host = uri.getHost();
            if (token != null && "https".equals(uri.getScheme()) && host != null
                && (host.equalsIgnoreCase(SERVICE_DOMAIN) || host.toLowerCase().endsWith("." + SERVICE_DOMAIN))) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                    connection.setRequestProperty("Authorization", "Bearer " + token);
                    connection.connect();
                    String type = connection.getContentType();
                    String mime = type == null ? "image/*" : type.split(";")[0];
                    return new WebResourceResponse(mime, "UTF-8", connection.getInputStream());
                } catch (Exception e) {
                    return null;
                }
            }
            return super.shouldInterceptRequest(view, request);
        }
    }
}
