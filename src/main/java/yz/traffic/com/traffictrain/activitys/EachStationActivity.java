package yz.traffic.com.traffictrain.activitys;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import yz.traffic.com.traffictrain.R;

/**
 * Shows the web page given in the "web_http" extra, such as the page of one train.
 */
public class EachStationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_each_station);
        if (getSupportActionBar() != null) {
            // The 0xFF top byte makes the colour fully opaque.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0xFF1E90FF));
        }
        WebView webView = findViewById(R.id.web_view);
        // Links open inside this view rather than in another browser.
        webView.setWebViewClient(new WebViewClient());
        // Callers must always pass extras with "web_http". Without extras, getExtras() is null and
        // this throws.
        webView.loadUrl(getIntent().getExtras().getString("web_http"));
    }
}
