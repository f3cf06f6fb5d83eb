package com.jalrorel.sdk.android;

import android.content.Context;
import android.widget.RelativeLayout;

public class WebViewFactory
{
	Context context;
	private static WebViewFactory instance;

	private WebViewFactory(Context context)
	{
		this.context = context;
	}

	public static synchronized WebViewFactory getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new WebViewFactory(context);
		}
		return instance;
	}

	// type 2 makes the view fill its parent
	public static HtmlView createView(Context context, String htmlMsg, byte type, int msgMode)
	{
		// we calling getInstance() just for safe situation, so the instance exists
		WebViewFactory.getInstance(context);
		HtmlView webView = null;
		webView = new HtmlView(context, htmlMsg, type, msgMode);

		if (type == 2)
		{
			RelativeLayout.LayoutParams rlParam = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			webView.setLayoutParams(rlParam);
		}
		return webView;
	}
}
