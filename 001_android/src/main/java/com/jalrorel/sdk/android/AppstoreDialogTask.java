/*
 * Builds and shows one of three dialogs under a fixed store title, picked by a kind code: a plain
 * message with an OK button (0), a product sheet with image, name, description, price and
 * Buy/Cancel buttons (1), or an indeterminate waiting spinner (2). Its inputs come in a positional
 * Object array. The dialog it shows is handed back through slot 0 of an array the caller supplies.
 * The observer's static pending flag is cleared in a finally block, so it is reset even when
 * building the dialog throws.
 */
package com.jalrorel.sdk.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class AppstoreDialogTask implements Runnable {
	private int kind;
	Object[] args;
	/**
	 * One-element out-parameter; left untouched when no dialog is built, as for an unknown kind.
	 */
	private Dialog[] result;
	
	/**
	 * The outer observer is accepted but not kept.
	 */
	AppstoreDialogTask(final AmazonStoreObserver outer, final int type, final Object[] message, final Dialog[] buffer) {
		this.kind = type;
		this.args = message;
		this.result = buffer;
	}
	
	@Override
	public final void run() {
		try {
			Dialog dlg = null;
			
			switch (kind) {
			case 0: {
				final AlertDialog.Builder builder = new AlertDialog.Builder(AppCtrl.context);
				dlg = builder.setTitle("Amazon Appstore")
				        	.setMessage((String)args[0])
						 	.setPositiveButton("OK", null)
						 	.setOnKeyListener(new OkDialogKeyListener(this))
						 	.create();
				break;
			}
			case 1: {
				// Every row gets left and right padding equal to the default font's line height.
				final int padding = TextFont.getDefaultFont().getFontHeight();
				final AlertDialog.Builder builder2 = new AlertDialog.Builder(AppCtrl.context);
				builder2.setTitle("Amazon Appstore");
				final LinearLayout layout = new LinearLayout(AppCtrl.context);
				layout.setOrientation(LinearLayout.VERTICAL);
				final LinearLayout horiz = new LinearLayout(AppCtrl.context);
				horiz.setOrientation(LinearLayout.HORIZONTAL);
				final ImageView im = new ImageView(AppCtrl.context);
				// Kind 1 expects args in this order: bitmap, name, description, price text, then
				// the Buy and Cancel click listeners at 4 and 5. A wrong type throws
				// ClassCastException, which still passes through the finally.
				im.setImageBitmap((Bitmap)args[0]);
				im.setPadding(padding, im.getPaddingTop(), padding, im.getPaddingBottom());				
				horiz.addView(im);
				
				final TextView title = new TextView(AppCtrl.context);
				title.setText((String)args[1]);
				title.setPadding(padding, title.getPaddingTop(), padding, title.getPaddingBottom());
				horiz.addView(title);
				
				layout.addView(horiz);
				
				final TextView dscr = new TextView(AppCtrl.context);
				// The blank lines before and after set the description apart from the header row
				// and the price.
				dscr.setText("\n" + (String)args[2] + "\n");
				dscr.setPadding(padding, dscr.getPaddingTop(), padding, dscr.getPaddingBottom());
				layout.addView(dscr);
				
				final TextView price = new TextView(AppCtrl.context);
				price.setText("Price: " + (String)args[3]);
				price.setPadding(padding, price.getPaddingTop(), padding, price.getPaddingBottom());
				layout.addView(price);

				builder2.setView(layout);
				builder2.setPositiveButton("Buy", (DialogInterface.OnClickListener)args[4]);				
				builder2.setNegativeButton("Cancel", (DialogInterface.OnClickListener)args[5]);
				builder2.setOnKeyListener(new PurchaseDialogKeyListener(this));
				
				dlg = builder2.create();
				break;
			}
			case 2: {
				dlg = ProgressDialog.show(AppCtrl.context, "Amazon Appstore", "Waiting...", true);
				break;
			}
			}
			
			if (dlg != null) {
				dlg.show();
				this.result[0] = dlg;
			}
		} finally {
			// Runs on every path, a failed cast included, so the pending flag never stays set.
			AmazonStoreObserver.dialogPending = false;
		}
	}
}
