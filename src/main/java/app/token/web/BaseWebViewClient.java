package app.token.web;

import android.webkit.WebViewClient;

/** Base of the app's web clients */
public class BaseWebViewClient extends WebViewClient {
}
