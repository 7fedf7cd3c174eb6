/*
 * Shows a page in a WebView with a title bar, a back, forward and refresh toolbar, and share or
 * open-in-browser actions. onCreate reads the url, hiddenToolbar and backgroundColor intent
 * extras, binds views by tag, configures the WebView, sets panel visibility for the current
 * orientation and posts the first load. WebViewClient callbacks flip the shared refreshing flag,
 * swap the refresh icon and update the title and back/forward buttons. Leaving goes through
 * close(), which pages can also call as AndroidWebView.close, passing a code and message to the
 * PZWebViewHelper listener before finishing.
 */
package com.dravorio.sdk.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dravorio.sdk.facebook.PZFacebookHelper;
import com.dravorio.sdk.utils.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PZWebViewActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView mWebTitle;
    private WebView mWebView;

    /**
     * One entry of the bottom-sheet grid; itemId is the key onItemClick matches to pick the
     * action.
     */
    private static class ShareItem {
        private int iconId;
        public String title;
        private String itemId;

        ShareItem(int iconId, String title, String itemId) {
            this.itemId = itemId;
            this.iconId = iconId;
            this.title = title;
        }
    }

    private ImageButton mForward;
    private ImageButton mBackward;
    private ImageButton mMore;
    private ImageButton mLandMore;
    private ImageButton mLandOpenByBrowser;
    private ImageButton mRefresh;
    private RelativeLayout mTitleBar;
    private LinearLayout mToolBar;
    /**
     * The url extra as passed in; the more buttons share this, while shareToFacebook and
     * openByBrowser use the WebView's current URL.
     */
    private String mOriginalUrl;
    private View mReturnApp;
    /**
     * Either ORIENTATION_LANDSCAPE or ORIENTATION_PORTRAIT, set before each initToolbarStatus
     * call, which reads it.
     */
    private int mWebViewOrientation;
    private GridView mGridView;
    private Dialog mMoreDlg;
    private Button mCancel;
    /**
     * Rows for the SimpleAdapter, each a map with "icon", "title" and "itemId" keys; the adapter
     * holds this same list, so it is cleared and refilled in place.
     */
    private ArrayList<HashMap<String, Serializable>> mItemArrayList;
    private SimpleAdapter mAdapter;

    /**
     * Defaults to true when the extra is absent, so both bars stay hidden unless the caller passes
     * false.
     */
    private boolean mHiddenToolbar;
    private String mBackgroundColor;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置屏幕方向
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape runs fullscreen; any other reported orientation, including undefined, is
            // handled as portrait.
            mWebViewOrientation = Configuration.ORIENTATION_LANDSCAPE;
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            mWebViewOrientation = Configuration.ORIENTATION_PORTRAIT;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        View contentView = View.inflate(PZWebViewActivity.this, WebViewResID.layout_webview_activity, null);
        setContentView(contentView);

        // Extras are read before initToolbarStatus, which needs mHiddenToolbar and
        // mBackgroundColor.
        mOriginalUrl = getIntent().getStringExtra("url");
        mHiddenToolbar = getIntent().getBooleanExtra("hiddenToolbar", true);
        mBackgroundColor = getIntent().getStringExtra("backgroundColor");

        // onInitView must run first because the later steps use the views it assigns; the
        // back/forward state set last starts disabled since no page has loaded yet.
        onInitView(contentView);
        initWebView();
        initToolbarStatus();
        onLoadUrl();
        changeBackForwardBtnState();
    }

    /**
     * Runs instead of a restart only when the manifest declares the activity handles orientation
     * changes; otherwise onCreate repeats with the new orientation.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mWebViewOrientation = Configuration.ORIENTATION_LANDSCAPE;
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // initToolbarStatus reapplies mHiddenToolbar last, so a hidden toolbar stays hidden
            // after rotation.
            initToolbarStatus();
        } else {
            mWebViewOrientation = Configuration.ORIENTATION_PORTRAIT;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            initToolbarStatus();
        }
    }

    private void onInitView(View contentView) {
        // Every tag looked up here must exist in the layout, since each result is used right away;
        // the same tags are the keys onClick switches on.
        mTitleBar = (RelativeLayout) contentView.findViewWithTag("titleBar");
        mMore = (ImageButton) contentView.findViewWithTag("more");
        mMore.setOnClickListener(PZWebViewActivity.this);
        mWebTitle = (TextView) contentView.findViewWithTag("webTitle");
        mWebView = (WebView) contentView.findViewWithTag("webView");
        mToolBar = (LinearLayout) contentView.findViewWithTag("toolbar");
        mBackward = (ImageButton) contentView.findViewWithTag("backward");
        mBackward.setOnClickListener(PZWebViewActivity.this);
        mForward = (ImageButton) contentView.findViewWithTag("forward");
        mForward.setOnClickListener(PZWebViewActivity.this);
        mRefresh = (ImageButton) contentView.findViewWithTag("refresh");
        mRefresh.setOnClickListener(PZWebViewActivity.this);
        mLandMore = (ImageButton) contentView.findViewWithTag("landMore");
        mLandMore.setOnClickListener(PZWebViewActivity.this);
        mLandOpenByBrowser = (ImageButton) contentView.findViewWithTag("landOpenByBrowser");
        mLandOpenByBrowser.setOnClickListener(PZWebViewActivity.this);
        mReturnApp = contentView.findViewWithTag("return_app");
        mReturnApp.setOnClickListener(PZWebViewActivity.this);
    }

    private void initGridView() {
        mItemArrayList = new ArrayList<>();
        // Only "icon" and "title" are bound to views; "itemId" travels in the same map and is read
        // back in onItemClick.
        mAdapter = new SimpleAdapter(PZWebViewActivity.this, mItemArrayList, WebViewResID.layout_webview_sheet_grid_item, new String[]{"icon", "title"}, new int[]{WebViewResID.sheet_grid_item_image, WebViewResID.sheet_grid_item_text});
        // A transparent selector removes the default pressed highlight on grid cells.
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(PZWebViewActivity.this);
    }

    private void initMoreDlg() {
        // The dialog is built once and reused; each call still refreshes the items below.
        if (mMoreDlg == null) {
            mMoreDlg = new Dialog(PZWebViewActivity.this, WebViewResID.style_sheet_dialog_theme);
            mMoreDlg.setContentView(WebViewResID.layout_webview_sheet_dialog);
            mMoreDlg.setCanceledOnTouchOutside(false);
            Window window = mMoreDlg.getWindow();
            // Without a window, setup stops here and neither the grid nor the items are filled.
            if (window == null) {
                return;
            }
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            wl.gravity = Gravity.BOTTOM;
            // With FLAG_DIM_BEHIND added below, the screen behind the bottom sheet is dimmed to
            // half.
            wl.dimAmount = 0.5F;
            window.setAttributes(wl);
            window.setWindowAnimations(WebViewResID.style_sheet_dialog_animation);
            window.setBackgroundDrawableResource(WebViewResID.color_sheet_dialog_background);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            mGridView = (GridView) mMoreDlg.findViewById(WebViewResID.sheet_grid_view);
            initGridView();
            mCancel = (Button) mMoreDlg.findViewById(WebViewResID.sheet_cancel_button);
            mCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMoreDlg != null) {
                        if (mMoreDlg.isShowing()) {
                            mMoreDlg.dismiss();
                        }
                    }
                }
            });
        }
        updateItemArrayList();
    }

    private void updateItemArrayList() {
        // Cleared first so repeated calls replace the entries rather than append duplicates;
        // notifyDataSetChanged then redraws the grid.
        mItemArrayList.clear();

        ArrayList<ShareItem> dataList = getShareItems();

        for (int i = 0; i < dataList.size(); i++) {
            HashMap<String, Serializable> map = new HashMap<>();
            map.put("icon", dataList.get(i).iconId);
            map.put("title", dataList.get(i).title);
            map.put("itemId", dataList.get(i).itemId);
            mItemArrayList.add(map);
        }

        mAdapter.notifyDataSetChanged();
    }

    private void initToolbarStatus() {
        // 面板显示控制
        if (mWebViewOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape hides the title bar and shows the containers of the landscape more and
            // open-in-browser buttons; portrait does the reverse.
            mTitleBar.setVisibility(View.GONE);
            ((View) mLandMore.getParent()).setVisibility(View.VISIBLE);
            ((View) mLandOpenByBrowser.getParent()).setVisibility(View.VISIBLE);
        } else {
            mTitleBar.setVisibility(View.VISIBLE);
            ((View) mLandMore.getParent()).setVisibility(View.GONE);
            ((View) mLandOpenByBrowser.getParent()).setVisibility(View.GONE);
        }

        // Both margins are reset to 0 on every call; the casts need parent layouts that supply
        // MarginLayoutParams.
        ViewGroup.MarginLayoutParams titleBarParams = (ViewGroup.MarginLayoutParams)mTitleBar.getLayoutParams();
        titleBarParams.topMargin = 0;
        mTitleBar.setLayoutParams(titleBarParams);

        ViewGroup.MarginLayoutParams toolBarParams = (ViewGroup.MarginLayoutParams)mToolBar.getLayoutParams();
        toolBarParams.bottomMargin = 0;
        mToolBar.setLayoutParams(toolBarParams);

        // hex: #1111FF
        if (!TextUtils.isEmpty(mBackgroundColor)) {
            // Color.parseColor takes forms such as #RRGGBB or #AARRGGBB; any other text throws, is
            // logged and leaves the WebView's default background.
            try {
                mWebView.setBackgroundColor(Color.parseColor(mBackgroundColor));
            } catch (Exception e) {
                Logger.w("ParseColorException: backgroundColor=" + mBackgroundColor);
            }
        }

        // hidden toolbar of webview
        if (mHiddenToolbar) {
            // Applied last so it overrides the orientation branch above and hides both bars in
            // every orientation.
            mToolBar.setVisibility(View.GONE);
            mTitleBar.setVisibility(View.GONE);
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initWebView() {
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
                // Marks a load in progress so the refresh button acts as stop until onPageFinished
                // or a manual stop.
                doAfterStartLoading();
                mWebTitle.setText(mWebView.getTitle());
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // History may have changed, so back and forward availability is re-read here.
                changeBackForwardBtnState();
                doAfterStop();
                mWebTitle.setText(mWebView.getTitle());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                Logger.d("[PZSDK PZWebViewActivity]", "loading url:" + url);

                // 支持第三方协议跳转
                if (url.contains("://") && !url.startsWith("http")
                        && !url.startsWith("https") && !url.startsWith("file") && !url
                        .startsWith("ftp")) {
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        // BROWSABLE plus clearing any component and selector from the parsed URI
                        // limits the target to activities that accept browsable links, not one
                        // named explicitly in the link.
                        intent.addCategory("android.intent.category.BROWSABLE");
                        intent.setComponent(null);
                        intent.setSelector(null);

                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
                }

                // Web and file URLs, and any without "://", fall through to the default, which
                // lets the WebView load them itself.
                return super.shouldOverrideUrlLoading(webView, url);
            }
        });

        WebSettings webSettings = mWebView.getSettings();
        // File pages cannot read other file URLs or content from other origins.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setJavaScriptEnabled(true);
        // Exposes this activity's @JavascriptInterface methods to pages as window.AndroidWebView,
        // for example AndroidWebView.close('{"code":1,"message":"done"}'); such calls arrive on a
        // WebView background thread, not the UI thread.
        mWebView.addJavascriptInterface(this, "AndroidWebView");
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // setAcceptThirdPartyCookies exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(mWebView, true);
        }
    }

    private void onLoadUrl() {
        // A null, blank or literal "null" url leaves the page empty without loading.
        if (mOriginalUrl == null || mOriginalUrl.trim().equals("") || mOriginalUrl.trim().equals("null")) {
            Logger.d("[PZSDK PZWebViewActivity], mOriginalUrl is empty !");
            return;
        }

        // Posting defers the load until the WebView's queued messages run, after onCreate has
        // returned.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(mOriginalUrl);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes the activity, so back never steps through WebView
        // history; close then reports code 0 to the listener.
        super.onBackPressed();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", 0);
            jsonObject.put("message", "close WebView !");
            close(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        Logger.i("Click view's tag: " + view.getTag());
        switch ((String) view.getTag()) {
            case "backward":
                if ((mWebView != null) && (mWebView.canGoBack())) {
                    mWebView.goBack();
                }
                break;

            case "forward":
                if ((mWebView != null) && (mWebView.canGoForward())) {
                    mWebView.goForward();
                }
                break;

            case "refresh":
                if (mWebView != null) {
                    // refreshing makes this one button a toggle: during a load it stops and
                    // restores the refresh icon, otherwise it reloads.
                    if (refreshing) {
                        mWebView.stopLoading();
                        doAfterStop();
                    } else {
                        mWebView.reload();
                    }
                }
                break;

            case "more":
            case "landMore":
                // Both more buttons share mOriginalUrl, the first URL loaded, rather than the page
                // now shown.
                PZFacebookHelper.getInstance().shareLink(this, mOriginalUrl, "", null);
                break;

            case "landOpenByBrowser":
                openByBrowser();
                break;

            case "return_app":
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @JavascriptInterface
    public void close(String jsonString) {
        // optInt and optString fall back to 0 and an empty string, so '{"message":"x"}' reports
        // code 0; malformed JSON skips the listener but the activity still finishes.
        Logger.d("PZWebViewHelper close: json=" + jsonString);
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if (PZWebViewHelper.getInstance().getWebViewListener() != null) {
                PZWebViewHelper.getInstance().getWebViewListener().onWebViewClose(jsonObject.optInt("code"), jsonObject.optString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        finish();
    }

    private void changeBackForwardBtnState() {
        // Enables each arrow only when the WebView has history in that direction.
        if (mWebView.canGoForward()) {
            mForward.setEnabled(true);
        } else {
            mForward.setEnabled(false);
        }
        if (mWebView.canGoBack()) {
            mBackward.setEnabled(true);
        } else {
            mBackward.setEnabled(false);
        }

    }

    /**
     * True from onPageStarted until onPageFinished or a manual stop; onClick reads it to choose
     * stop or reload.
     */
    private boolean refreshing = false;

    private void doAfterStartLoading() {
        mRefresh.setImageResource(WebViewResID.drawable_webview_btn_stop);
        refreshing = true;
    }

    private void doAfterStop() {
        mRefresh.setImageResource(WebViewResID.drawable_webview_btn_refresh);
        refreshing = false;
    }

    private ArrayList<ShareItem> getShareItems() {
        // Always the same two entries; the empty format argument fills any placeholder in the two
        // string resources.
        ArrayList<ShareItem> dataList = new ArrayList<>();

        dataList.add(new ShareItem(WebViewResID.drawable_share_to_facebook, getString(WebViewResID.str_share_to_facebook, ""), "shareToFacebook"));
        dataList.add(new ShareItem(WebViewResID.drawable_open_by_browser, getString(WebViewResID.str_open_by_browser, ""), "openByBrowser"));

        return dataList;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // itemId comes from the map built in updateItemArrayList; an unknown id triggers no
        // action, but the sheet is still dismissed.
        String itemId = (String) ((HashMap) parent.getItemAtPosition(position)).get("itemId");
        Logger.d("parent=" + parent + ", view=" + view + ", position=" + position + ", id=" + id + ", itemId=" + itemId);

        if ("shareToFacebook".equals(itemId)) {
            shareToFacebook();
        } else if ("openByBrowser".equals(itemId)) {
            openByBrowser();
        }

        if ((mMoreDlg != null) && (mMoreDlg.isShowing())) {
            mMoreDlg.dismiss();
        }
    }

    private void shareToFacebook() {
        try {
            // Shares the page now shown; an empty URL does nothing and any exception is only
            // printed.
            String url = mWebView.getUrl();
            if (!TextUtils.isEmpty(url)) {
                PZFacebookHelper.getInstance().shareLink(this, url, "", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openByBrowser() {
        try {
            String url = mWebView.getUrl();
            if (!TextUtils.isEmpty(url)) {
                // Hands the current URL to whatever app handles ACTION_VIEW; if none exists the
                // exception is caught and printed.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 隐藏系统状态栏和底部虚拟按键
    protected void hideBottomUIMenu() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else {
            // From KitKat on, the status bar turns translucent and sticky immersive mode hides the
            // status and navigation bars, which reappear briefly on an edge swipe and hide again.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }
}
