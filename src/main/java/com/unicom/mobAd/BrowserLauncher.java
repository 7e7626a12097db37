/*
 * Opens a URL in a title-less, full-screen dialog that holds a new WebView, and gives that WebView
 * an InlineWebViewClient so followed links load in the same view.
 */
package com.unicom.mobAd;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;

public final class BrowserLauncher {
	//在对话框中打开指定的URL地址
	public final void openUrl(final Context context, final String url) {
		WebView webView = new WebView(context);
		webView.loadUrl(url);
		webView.setWebViewClient(new InlineWebViewClient(this));
		Dialog dialog = new Dialog(context,
				android.R.style.Theme_Black_NoTitleBar);
		dialog.setContentView(webView);
		dialog.show();
	}
}
