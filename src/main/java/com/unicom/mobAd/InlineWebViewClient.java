/*
 * A WebViewClient that loads each requested link in the same WebView and returns true, so the
 * WebView does not handle the navigation itself.
 */
package com.unicom.mobAd;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 在同一个WebView中继续加载页面内的链接
 */
final class InlineWebViewClient extends WebViewClient {
	private BrowserLauncher opener;

	InlineWebViewClient(final BrowserLauncher opener) {
		this.opener = opener;
	}

	public final boolean shouldOverrideUrlLoading(final WebView view,
			final String url) {
		view.loadUrl(url);
		return true;
	}
}
