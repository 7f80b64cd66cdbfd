package com.caldador.hillsongworshipvideos.Activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.caldador.hillsongworshipvideos.R;

/**
 * Shows the web page of the "url" extra; links open inside this screen. The optional "title" extra
 * becomes the screen title.
 */
public class MyWebView extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_web_view);

        // The "url" extra is required. "title" may be absent.
        String url = getIntent().getExtras().getString("url");
        String title = getIntent().getExtras().getString("title");
        if (title != null) {
            setTitle(title);
        }

        WebView webView = (WebView) findViewById(R.id.webView);
        // A plain WebViewClient keeps followed links in this WebView instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
