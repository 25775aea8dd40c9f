/*
 * Shows a course's detail page in a WebView and sizes the WebView to the page's rendered height.
 * onCreateView loads the page once for the current BookShelf id and registers this fragment with
 * page script under the name App. After each page load, CourseWebView runs a script that passes
 * the body height back through resize. resize converts that height to pixels on the UI thread,
 * applies it to the WebView and reports it to CourseDetailActivity.
 */
package com.dalvoto.honorstudy.huawei.ui.fragment.course;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.bean.BookShelf;
import com.dalvoto.honorstudy.huawei.ui.BaseFragment;
import com.dalvoto.honorstudy.huawei.ui.CourseDetailActivity;
import com.dalvoto.honorstudy.huawei.util.ResUtil;
import com.dalvoto.honorstudy.huawei.util.WeakRefHandler;
import com.dalvoto.honorstudy.huawei.view.WebViewEx;

public class CourseDetail_Fragment extends BaseFragment {

    private View rootView;

    private WebViewEx layout;

    private WeakRefHandler handler = new WeakRefHandler(getActivity()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Activity activity = getActivity();
                    if (activity instanceof CourseDetailActivity) {
                    }
                    break;
            }
        }
    };
    /**
     * Set by the constructor, or replaced by the host activity's book in onCreateView; its id
     * selects the loaded page, so it must be non-null before the first onCreateView.
     */
    private BookShelf bookShelf;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        // A CourseDetailActivity host's book takes precedence over one passed to the constructor.
        if (activity instanceof CourseDetailActivity) {
            bookShelf = ((CourseDetailActivity) activity).getBookShelf();
        }
        // The root view is built and the page loaded only once per instance; later onCreateView
        // calls return the same view without reloading.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_activity, null);
            layout = (WebViewEx) rootView.findViewById(R.id.webview);
            layout.loadUrl("http://web.example/details/?" + bookShelf.getId());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The 18dp side margins are reapplied in resize, because it replaces the layout params
            // as a whole.
            layoutParams.leftMargin = ResUtil.dip2px(getActivity(), 18f);
            layoutParams.rightMargin = ResUtil.dip2px(getActivity(), 18f);
            layout.setLayoutParams(layoutParams);
            layout.setWebViewClient(new CourseWebView());
            WebSettings webSettings = layout.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            // Page script reaches this fragment's @JavascriptInterface methods through the global
            // object App.
            layout.addJavascriptInterface(this, "App");
        }
        return rootView;
    }

    /**
     * Page script calls this off the UI thread, so the layout change is posted with runOnUiThread.
     * The height arrives in CSS pixels and is scaled by screen density: 500 at density 3.0 gives
     * 1500 px, with the cast truncating any fraction.
     */
    @JavascriptInterface
    public void resize(final float height) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The activity is checked again because the fragment can detach between
                    // posting and running.
                    if (!(getActivity() instanceof CourseDetailActivity)) {
                        return;
                    }
                    int curHeight = (int) (height * getResources().getDisplayMetrics().density);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, curHeight);
                    layoutParams.leftMargin = ResUtil.dip2px(getActivity(), 18f);
                    layoutParams.rightMargin = ResUtil.dip2px(getActivity(), 18f);
                    layout.setLayoutParams(layoutParams);
                    Activity activity = getActivity();
                    ((CourseDetailActivity) activity).setWebViewHeight(curHeight);
                    ((CourseDetailActivity) activity).resetMyViewPagerHeight(curHeight);
                }
            });
        }

    }

    public CourseDetail_Fragment() {
    }

    public CourseDetail_Fragment(BookShelf mBookShelf) {
        bookShelf = mBookShelf;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any pending handler messages so they do not run after the view is gone.
        handler.removeCallbacksAndMessages(null);
        ((ViewGroup) rootView.getParent()).removeView(rootView);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * After each finished page load, it asks the page for its height, which arrives back in
     * resize.
     */
    public class CourseWebView extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // getBoundingClientRect reports the body height in CSS pixels, which resize converts.
            layout.loadUrl("javascript:App.resize(document.body.getBoundingClientRect().height)");
            super.onPageFinished(view, url);
            handler.sendEmptyMessage(1);
        }
    }
}
