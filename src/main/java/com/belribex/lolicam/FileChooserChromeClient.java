/*
 * Passes WebView load progress and page titles on to the host fragment's optional listener. It
 * also routes file-upload requests to the host fragment's chooser helpers. onShowFileChooser takes
 * the multi-file path. The three openFileChooser overloads all take the single-file path and
 * ignore any accept type or capture argument they receive.
 */
package com.belribex.lolicam;

import android.net.Uri;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class FileChooserChromeClient extends WebChromeClient {

	public final BrowserFragment host;

	public FileChooserChromeClient(final BrowserFragment host) {
		this.host = host;
	}

	@Override
	public void onProgressChanged(final WebView view, final int newProgress) {
		StringUtils.logConcat("onProgressChanged ", newProgress);
		super.onProgressChanged(view, newProgress);

		// The listener is optional; without one, only the log call and the default handling run.
		if (host.webViewListener != null) {
			host.webViewListener.onProgressChanged(view, newProgress);
		}
	}

	@Override
	public void onReceivedTitle(final WebView view, final String title) {
		StringUtils.logConcatTwo("onReceivedTitle ", title);
		super.onReceivedTitle(view, title);
		if (host.webViewListener != null) {
			// A received title is reported through onPageFinished, with the title passed as its
			// second argument.
			host.webViewListener.onPageFinished(view, title);
		}
	}

	@Override
	public boolean onJsAlert(final WebView view, final String url, final String message, final JsResult result) {
		return super.onJsAlert(view, url, message, result);
	}

	/**
	 * Handles showing a file chooser when the user selects a file upload control.
	 */
	@Override
	public boolean onShowFileChooser(final WebView t, final ValueCallback<Uri[]> filePathCallback, final FileChooserParams fileChooserParams) {
		BrowserFragment.startMultiFileChooser(host, filePathCallback);
		// Returning true tells WebView the request is being handled, so the host must later answer
		// filePathCallback itself.
		return true;
	}

	/**
	 * Handling input[type="file"] requests
	 */
	public void openFileChooser(final ValueCallback<Uri> filePathCallback) {
		BrowserFragment.startSingleFileChooser(host, filePathCallback);
	}

	/**
	 * Handling input[capture="camera"] requests
	 */
	public void openFileChooser(final ValueCallback<Uri> filePathCallback, final String acceptType, final String capture) {
		BrowserFragment.startSingleFileChooser(host, filePathCallback);
	}

	/**
	 * Handling input[type="file"] requests with an accept type
	 */
	public void openFileChooser(final ValueCallback filePathCallback, final String acceptType) {
		// The raw ValueCallback is passed to the same single-file helper as the typed overloads.
		BrowserFragment.startSingleFileChooser(host, filePathCallback);
	}

}
