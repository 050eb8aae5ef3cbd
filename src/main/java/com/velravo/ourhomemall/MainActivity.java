/*
 * Shows the main layout and, if launched with a string extra under the key "hu", loads that URL
 * into the layout's WebView; without the extra the WebView stays blank.
 */
package com.velravo.ourhomemall;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        String homeUrl = getIntent().getStringExtra("hu");
        if (homeUrl != null) {
            ((WebView) findViewById(R.id.webview)).loadUrl(homeUrl);
        }
    }
}
