/*
 * Shows the shop's cart page in a full-screen WebView with JavaScript on; the plain WebViewClient
 * keeps link navigation inside this view instead of handing it to a browser.
 */
package qualavia.co

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

/**
 * The shop's own cart page in a WebView.
 */
class Cart : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        webView.loadUrl("https://shop.example/cart/")
        setContentView(webView)
    }
}
