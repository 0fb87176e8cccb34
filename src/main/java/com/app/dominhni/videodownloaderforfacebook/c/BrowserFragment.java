package com.app.dominhni.videodownloaderforfacebook.c;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.app.dominhni.videodownloaderforfacebook.PlayerActivity;
import com.app.dominhni.videodownloaderforfacebook.R;

/**
 * The home screen: Facebook's mobile site in a WebView. A link to a video opens PlayerActivity
 * instead of loading in the page.
 */
public class BrowserFragment extends Fragment {
    static final String homeUrl = "https://m.facebook.com/";
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = (WebView) inflater.inflate(R.layout.fragment_browser, container, false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new VideoLinkClient());
        reloadIfOnline();
        return webView;
    }

    /** Forgets the signed-in session: cookies, cache and history. */
    public void resetBrowser() {
        CookieManager.getInstance().removeAllCookie();
        webView.clearCache(true);
        webView.clearHistory();
    }

    public void reloadIfOnline() {
        NetworkInfo network = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (network != null && network.isConnected()) {
            webView.loadUrl(homeUrl);
        } else {
            Toast.makeText(getActivity(), R.string.no_connection, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Goes back a page and returns false; at the start of the history returns true, so that the
     * activity asks whether to quit.
     */
    public boolean handleBackPress() {
        if (webView.canGoBack()) {
            webView.goBack();
            return false;
        }
        return true;
    }

    /**
     * The address of the video that a link leads to: the link itself when it names an .mp4, or
     * the .mp4 in its src parameter when it is a redirect; null for any other link.
     */
    static String videoUrl(String url) {
        Uri uri = Uri.parse(url);
        String source = uri.isHierarchical() ? uri.getQueryParameter("src") : null;
        if (source != null && source.contains(".mp4")) {
            return source;
        }
        return url.contains(".mp4") ? url : null;
    }

    class VideoLinkClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String video = videoUrl(url);
            if (video == null) {
                return false;
            }
            Intent intent = new Intent(getActivity(), PlayerActivity.class);
            intent.putExtra("Fragment_name", 1);
            intent.putExtra("url", video);
            startActivity(intent);
            return true;
        }
    }
}
