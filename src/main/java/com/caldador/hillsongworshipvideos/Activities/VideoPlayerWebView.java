package com.caldador.hillsongworshipvideos.Activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.caldador.hillsongworshipvideos.R;

/**
 * Plays a live stream that is a web page: the "url" extra in a WebView with JavaScript on.
 */
public class VideoPlayerWebView extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player_web_view);

        WebView webView = (WebView) findViewById(R.id.webView);
        // JavaScript is enabled so the stream page's player can run. WebView keeps it off by
        // default.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getExtras().getString("url"));
    }
}
