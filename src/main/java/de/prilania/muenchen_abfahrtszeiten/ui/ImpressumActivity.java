/*
 * Shows a themed screen whose WebView loads a page bundled in the app's assets, with JavaScript
 * on.
 */
package de.prilania.muenchen_abfahrtszeiten.ui;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.theme.ThemedActivity;
import de.prilania.muenchen_abfahrtszeiten.R;

public class ImpressumActivity extends ThemedActivity{
    WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_impressum );
        applyTheme();
        webView = findViewById( R.id.webView );
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl( "file:///android_asset/impressum.html" );
    }
}
