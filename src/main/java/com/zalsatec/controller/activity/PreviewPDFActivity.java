/*
 * Opens a PDF either by rendering a downloaded copy through PDFViewUtils or by loading a
 * server-built viewer URL in a WebView. Both loadFile and onDownloadingFinished call init, which
 * picks the route. The native route builds the local path, hands it to PDFViewUtils and wires the
 * thumbnail and full-screen buttons and the page grid. The online route inflates a web layout,
 * builds the URL on a background thread and loads it on the UI thread; in that route, short taps
 * toggle the header and footer. onDestroy releases whichever viewer was created.
 */
package com.zalsatec.controller.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalsatec.AppContext;
import com.zalsatec.Constants;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.controller.BasePreviewActivity;
import com.zalsatec.util.DynamicURI;
import com.zalsatec.util.tools.CRC32Utils;
import com.zalsatec.util.tools.Params;
import com.zalsatec.util.tools.StringUtils;
import com.lm.artifex.mupdfdemo.OnDocumentBarListener;
import com.lm.artifex.mupdfdemo.PDFViewUtils;
import com.torlazo.zalsatec.R;

import java.io.File;

/**
 * pdf预览 两种方式，一种是把pdf文件下载到本地打开，一种是在线打开
 * 
 * 
 */
public class PreviewPDFActivity extends BasePreviewActivity implements
		OnDocumentBarListener {
	/**
	 * Set only on the online route; stays null on the native route, which onDestroy checks.
	 */
	private WebView mWebView;
	/**
	 * Raw screen coordinates and time of the last touch-down, compared on touch-up to tell a tap
	 * from a drag.
	 */
	private int mStartX;
	private int mStartY;
	long downTime = 0;
	/**
	 * Tracks header/footer visibility for the WebView tap toggle only; on the native route
	 * PDFViewUtils drives the bar through the listener callbacks instead.
	 */
	private boolean mShowHeaderFooter = false;
	private ImageView mThumbnails;
	private ImageView mFullScreen;
	private RelativeLayout mPdfView;
	private GridView mPdfGrid;
	/**
	 * Null until nativeOpenPdf runs, so onDestroy null-checks it.
	 */
	private PDFViewUtils mPDFViewUtils;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void loadFile() {
		init();
	}

	@Override
	protected void onDownloadingFinished() {
		init();
	}

	/**
	 * Goes online only when all three hold: the global flag is on, downloading is not allowed and
	 * preview is allowed; any other combination opens the local file.
	 */
	private void init() {
		if (Constants.ONLINE_PDF_PREVIEW && !mCurrentFile.canDownload()
				&& mCurrentFile.canPreview()) {
			onlineOpenPdf();
		} else {
			nativeOpenPdf();
		}
	}

	private void nativeOpenPdf() {
		initNativeViews();
		mPDFViewUtils = new PDFViewUtils();
		File file = null;
		// Past versions live under a version-specific relative path; the current version uses
		// pathType followed directly by path, both under the user's download root.
		if (mIsPastVersionPreview) {
			file = new File(
					Params.getInstance().getDownloadPosition(AppContext.userId),
					Params.getInstance().getPastVersionDownloadPosition(
							mCurrentFile.pathType, mCurrentFile.version,
							mCurrentFile.path));
		} else {
			file = new File(
					Params.getInstance().getDownloadPosition(AppContext.userId),
					mCurrentFile.pathType + mCurrentFile.path);
		}
		// The activity is passed for both trailing arguments; as OnDocumentBarListener it receives
		// the show/dismiss bar callbacks below.
		mPDFViewUtils.createUI(mPdfView, mPdfGrid, file.getAbsolutePath(),
				this, this);
		mPdfView.setVisibility(View.VISIBLE);
		mThumbnails.setVisibility(View.VISIBLE);
		// The thumbnails and full-screen buttons act as a pair: each click shows one and hides the
		// other.
		mThumbnails.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPDFThumbnails();
			}
		});

		mFullScreen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissPDFThumbnails();
			}
		});

		mPdfGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The grid position is passed straight through as the page index before the grid
				// is closed.
				mPDFViewUtils.switchToPage(position);
				dismissPDFThumbnails();
			}
		});

	}

	private void onlineOpenPdf() {
		initOnlineViews();
		openUrl();
	}

	private void initOnlineViews() {
		// The WebView id comes from the PDF library's resource class, not the app's.
		View.inflate(this, R.layout.layout_preview_owa, mCustomView);
		mWebView = (WebView) findViewById(com.lm.artifex.mupdfdemo.R.id.webview);
		initWebView();
	}

	private void initNativeViews() {
		// The container is made visible before inflating, so the PDF layout shows as soon as it is
		// attached.
		mCustomView.setVisibility(View.VISIBLE);
		View.inflate(this, R.layout.layout_preview_pdf, mCustomView);
		mThumbnails = (ImageView) findViewById(R.id.btn_thumbnails);
		mFullScreen = (ImageView) findViewById(R.id.btn_full_screen);
		mPdfView = (RelativeLayout) findViewById(R.id.pdf_view);
		mPdfGrid = (GridView) findViewById(R.id.pdf_grid);
	}

	private void showPDFThumbnails() {
		mPDFViewUtils.showPDFThumbnails();
		mFullScreen.setVisibility(View.VISIBLE);
		mThumbnails.setVisibility(View.GONE);
	}

	private void dismissPDFThumbnails() {
		mPDFViewUtils.dismissPDFThumbnails();
		mThumbnails.setVisibility(View.VISIBLE);
		mFullScreen.setVisibility(View.GONE);
	}

	@Override
	public void showHeaderFooterBar() {
		showHeaderFooter();
	}

	@Override
	public void dismissHeaderFooterBar() {
		dismissHeaderFooter();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mPDFViewUtils != null) {
			mPDFViewUtils.destroy();
		}
		if (mWebView != null) {
			mWebView.destroy();
		}
	}

	private void initWebView() {
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setDisplayZoomControls(false);
		webSettings.setDomStorageEnabled(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(false);
		mWebView.requestFocus();
		mWebView.setWebChromeClient(new WebChromeClient());
		// Reuses the page client defined by PreviewOWAActivity; progress is reported through the
		// inner WebChromeClient below.
		mWebView.setWebViewClient(new PreviewOWAActivity.WebViewClient());
		mWebView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mStartX = (int) event.getRawX();
					mStartY = (int) event.getRawY();
					downTime = System.currentTimeMillis();
					break;
				case MotionEvent.ACTION_UP:
					long updateTime = System.currentTimeMillis();
					int currentX = (int) event.getRawX();
					int currentY = (int) event.getRawY();
					int disX = currentX - mStartX;
					int disY = currentY - mStartY;
					long disTime = updateTime - downTime;
					// A tap is under 5 px in both axes and under 500 ms; e.g. down at (100,200),
					// up at (103,198) after 300 ms gives 3, -2 and 300, so the bars toggle, while
					// a 5 px move or a 500 ms hold does not.
					if (Math.abs(disX) < 5 && Math.abs(disY) < 5
							&& disTime < 500) {
						if (mShowHeaderFooter) {
							dismissHeaderFooter();
						} else {
							showHeaderFooter();
						}
						mShowHeaderFooter = !mShowHeaderFooter;
					}

					break;
				default:
					break;
				}
				// Returning false lets the WebView still handle the event, so scrolling keeps
				// working.
				return false;
			}
		});
	}

	private void openUrl() {
		// The URL is built off the main thread, and loadUrl runs in onPostExecute because the
		// WebView must be used on the UI thread.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String buildPDFURI = null;
				try {
					buildPDFURI = buildPDFURI().concat(
							CRC32Utils.getHasParamCrc());
				} catch (Exception e) {
					Log.e("LenovoBox", e.getMessage(), e);
				}
				return buildPDFURI;
			}

			@Override
			protected void onPostExecute(String uri) {
				if (!TextUtils.isEmpty(uri)) {
					mWebView.loadUrl(uri);
				} else {
					mWebView.loadUrl("file:///android_asset/preview.html");
				}
			};
		}.execute();
	}

	/**
	 * Builds two candidates from the same preview_router query: a direct URL and one wrapped as
	 * the file parameter of the pdfPlugin viewer page; the watermark state picks which is
	 * returned.
	 */
	private String buildPDFURI() {
		String master_url_dir = "";
		// The viewer page lives under a different directory on the public cloud than elsewhere.
		if (Params.getInstance().isLoginPublicCloud()) {
			master_url_dir = "resource";
		} else {
			master_url_dir = "js/module";
		}
		String url_val = DynamicURI.getInstance().getMasterURIForVersion()
				+ "/preview_router?type=doc&root=databox&path=/" + StringUtils.encodePath(mCurrentFile.path)
				+ "&path_type=" + mCurrentFile.pathType + "&prefix_neid="
				+ mCurrentFile.prefix_neid + "&rev=" + mCurrentFile.rev
				+ "&neid=" + mCurrentFile.neid + "&user_type=mobile&"
				+ RequestParser.getUrlCookieString();
		// 日志中不输出cookie
		Log.e("PDFPreview", "PDF preview url: "
				+ url_val.substring(0, url_val.lastIndexOf("&user_type=mobile&")));
		String viewer_url = DynamicURI.getInstance().getMasterURI()
				+ "/"
				+ master_url_dir
				+ "/pdfPlugin/generic/web/viewer.html?file="
				+ DynamicURI.getInstance().getMasterURIForVersion()
				+ "/preview_router?type=doc&root=databox&path=/" + StringUtils.encodePath(mCurrentFile.path)
				+ "&path_type=" + mCurrentFile.pathType + "&prefix_neid="
				+ mCurrentFile.prefix_neid + "&rev=" + mCurrentFile.rev
				+ "&neid=" + mCurrentFile.neid + "&user_type=mobile&"
				+ RequestParser.getUrlCookieString();
		Log.e("PDFPreview", "PDF preview url: "
				+ viewer_url.substring(0, viewer_url.lastIndexOf("&user_type=mobile&")));
		// With the watermark switch on, the direct preview_router URL is returned; with it off,
		// the viewer page is returned.
		if (!Params.getInstance().getWaterMarkState()) {
			// 水印开关关闭
			url_val = viewer_url;
		}
		return url_val;

	}

	/**
	 * Forwards load progress to the base progress display; at 100 it reveals the content and
	 * removes the progress layout.
	 */
	class WebChromeClient extends android.webkit.WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			changeProgress(newProgress);
			if (newProgress == 100) {
				mCustomView.setVisibility(View.VISIBLE);
				dismissProgressLayout();
			}
		}
	}
}
