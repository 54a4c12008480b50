/*
 * Supplies ViewPager pages for a JSON array of images, with each page a WebView that shows one
 * entry's "Image" file. A page is a small inline HTML document holding a single img scaled to the
 * full page width. The container is cast to InfiniteViewPager when pages are added and removed, so
 * only that pager type can host this adapter.
 */
package com.fentarex.irx.android.property.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fentarex.irx.android.utils.IRXUtils;
import com.fentarex.irx.android.viewpager.InfiniteViewPager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ImageAdapter for the image gallery
 */
public class ImageAdapter extends PagerAdapter {
	/**
	 * The constructor replaces this array, and getCount reads its length.
	 */
	private JSONArray imageList = new JSONArray();
	private Context context;
	
	public ImageAdapter (Context context, JSONArray imageList) {
		this.context = context;
		this.imageList = imageList;
	}
	
	@Override
	public int getCount() {
		return imageList.length();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page object is its WebView, so identity comparison is enough.
		return view == (WebView) object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		WebView webView = new WebView(context);
		// Each entry at the position must be a JSONObject; its "Image" value is the file name.
		String fileName = ((JSONObject)imageList.opt(position)).optString("Image");
		String url = "https://images.example/_" + fileName;
		// A file name starting with "CRM" switches to a different host and drops the underscore
		// prefix.
		if (fileName.startsWith("CRM")) url = "https://data.example/"+fileName;
        // The viewport scale of 1.0, the zero body margin and the 100% width make the image span
        // the page width.
        String data = "<html><meta name='viewport' content='initial-scale=1.0'/><body style='margin:0'><img width='100%' src='"+url+"'/></body></html>";
        // With a null base URL the inline HTML loads as given, and the image is fetched from its
        // absolute URL.
        webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
        webView.setPadding(0, 0, 0, 0);
        
        // Overview mode with a wide viewport fits the loaded page to the view's width.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        
		JSONObject obj = new JSONObject();
		IRXUtils.putOpt(obj, "imageList", imageList);
		webView.setPadding(0, 0, 0, 0);
		((InfiniteViewPager)container).addView(webView, 0);
		// The returned WebView is the key that isViewFromObject and destroyItem later receive.
		return webView;
	}

	/**
	 * Removes the WebView page from the pager when it is no longer kept.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((InfiniteViewPager) container).removeView((WebView) object);
	}
}
