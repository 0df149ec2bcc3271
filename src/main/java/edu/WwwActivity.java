/*
 * Shows a web page in a WebView, taking the URL from intent extra "u" and an optional fixed title
 * from extra "t"; start and startWithTitle build that intent. A progress dialog appears after
 * loading begins and is dismissed when progress reaches 100 or the activity is destroyed. The page
 * title replaces the label only when no title was passed in. A link with one payment scheme prefix
 * is handed to another app instead of being loaded in the view.
 */
package edu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.beikaobaodian.jianli_8.R;

import unnamed.MessageDialog;

public class WwwActivity extends BaseActivity {

	public WebView wv;
	public TextView titleView;
	public MessageDialog md;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.w);

		md = MessageDialog.newInstance(this);
		
		bindBackButton();
		
		wv = (WebView) findViewById(R.id.ev);
		titleView = (TextView) findViewById(R.id.cj);
		
		Intent data = getIntent();
		// Both extras may be missing. A missing "t" leaves the layout's own text until the page
		// reports a title.
		String url = data.getStringExtra("u");
		String title = data.getStringExtra("t");
		
		if (!TextUtils.isEmpty(title)) {
			TextView tv = (TextView) findViewById(R.id.cj);
			if (tv != null) {
				tv.setText(title);
			}
		}
		
		WebSettings webSettings = wv.getSettings();
        // JavaScript is on, and it may open windows without a user gesture.
        webSettings.setJavaScriptEnabled(true);
        
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setBuiltInZoomControls(false);
        webSettings.setDatabaseEnabled(true);
        
		wv.loadUrl(url);
		
		md.show();
		
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The dialog shown after loadUrl is closed only once progress reaches 100.
				if (newProgress == 100) {
					md.dismissSafely();
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// A title given in extra "t" stays. WebView can report the URL itself as the title; a
				// title matching the URL without its scheme is ignored so the label is not replaced
				// by an address.
				if (title != null && TextUtils.isEmpty(getIntent().getStringExtra("t")) && !stripScheme(title).equals(wv.getUrl().replace("http://", "").replace("https://", ""))) {
					titleView.setText(title);
				}
			}
		});
		
		wv.setWebViewClient(new WebViewClient() { 
            @Override 
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links with this prefix are sent out as an ACTION_VIEW intent so another app can
                // handle them, and returning true stops the WebView from loading them. All other
                // URLs use the default handling.
                if (url.startsWith("weixin://wap/pay?")) { 
                    Intent ie = new Intent(); 
                    ie.setAction("android.intent.action.VIEW"); 
                    ie.setData(Uri.parse(url)); 
                    startActivity(ie); 
                    return true;                         
                } 
                return super.shouldOverrideUrlLoading(view, url); 
            } 
        }); 
		
	}

	// 启动网页
	public static void start(Context from, String url) {
		Intent data = new Intent(from, WwwActivity.class);
		data.putExtra("u", url);
		from.startActivity(data);
	}
	
	// 启动网页，并动态指定页面标题栏的文字
	public static void startWithTitle(Context from, String url, String title) {
		Intent data = new Intent(from, WwwActivity.class);
		data.putExtra("u", url);
		data.putExtra("t", title);
		from.startActivity(data);
	}
	
	public static String stripScheme(String url) {
		return url.replace("http://", "").replace("https://", "");
	}
	
	@Override
	public void onDestroy() {
		// Dismisses a progress dialog that is still showing if the activity is destroyed before
		// the page finishes loading.
		MessageDialog.dismissIfNotNull(md);
		super.onDestroy();
	}
	
	
}
