/*
 * Carries out one queued dialog request of a screen, dispatching on the screen's request type and
 * argument. Type 1 builds the dialog and its layout, 2 shows it, 3 dismisses it, 4 retitles it,
 * and 5 and 6 add or remove a command button. Any other type goes back to the screen. The class is
 * also the dialog's key listener and the click listener of every button it adds, and it turns a
 * click into a command for the owner screen's style. A request whose state is already 0 is
 * skipped. Otherwise the state is reset to 0 in a finally block, so the request ends up marked
 * finished even when a step throws.
 */
package com.jalrorel.sdk.android;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

final class DialogUpdater implements DialogInterface.OnKeyListener, View.OnClickListener, Runnable {
    /**
     * Screen whose pending request is executed and whose dialog and views are created here.
     */
    private BaseScreen request;
    /**
     * Screen passed along with each clicked command.
     */
    private BaseScreen owner;
    
    public DialogUpdater(final BaseScreen task, final BaseScreen owner) {
        this.request = task;
        this.owner = null;
        this.owner = owner;
    }
    
    @Override
    public final void onClick(final View view) {
        // Only views tagged with a Command, that is buttons added by type 5, forward a command;
        // other views, or a null style, are ignored.
        if (view != null && this.owner.style != null && view.getTag() instanceof Command) {
            this.owner.style.onCommand((Command) view.getTag(), this.owner);
        }
    }
    
    @Override
    public final boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
        // Consumes only the search key; every other key gets the dialog's default handling.
        return keyCode == KeyEvent.KEYCODE_SEARCH;
    }
    
    @Override
    public final void run() {
        // Only the state check runs under the screen's lock; the work below runs unlocked.
        synchronized (this.request) {
            if (this.request.requestState == 0) {
                return; // the UI thread ran this request already (BaseScreen.request)
            }
        }
        try {
            switch (this.request.requestType) {
                case 1: {
                    // Type 1 has to run before types 2 to 6, which all use the dialog, icon or
                    // button bar created here.
                    this.request.dialog = new Dialog(AppCtrl.context);

                    // The argument is a two-element Boolean array: whether to put the app icon in
                    // the title, and whether to use the large sizing further down.
                    final Boolean[] flags = (Boolean[]) this.request.requestArg;
                    final Boolean hasTitle = flags[0];
                    final Boolean hasInBack = flags[1];
                    if (hasTitle) {
                        try {
                            final PackageManager pm = AppCtrl.context.getPackageManager();
                            final PackageInfo app = pm.getPackageInfo(AppCtrl.context.getPackageName(), 0);
                            this.request.icon = app.applicationInfo.loadIcon(pm);
                            
                            if (this.request.icon != null) {
                                // The icon feature has to be requested before content is set. If
                                // the request is refused, the icon is dropped so that type 2 does
                                // not draw it.
                                if(!this.request.dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON)) {
                                    this.request.icon = null;
                                }
                            }
                        }
                        catch (Throwable t) {
                            // Any failure while loading the icon only loses the icon; building the
                            // dialog carries on.
                            t.printStackTrace();
                        }
                    }
                    
                    // Lets a long title wrap onto more lines; if the title view is missing or the
                    // call fails, nothing happens.
                    try {
                        ((TextView)this.request.dialog.findViewById(android.R.id.title)).setSingleLine(false);
                    }
                    catch (Exception e) {}

                    this.request.scrollView = new ScrollView(AppCtrl.context);
                    this.request.scrollView.setPadding(3, 3, 3, 3);
                    this.request.rootLayout = new LinearLayout(AppCtrl.context);
                    this.request.buttonBar = new LinearLayout(AppCtrl.context);
                    this.request.contentLayout = new LinearLayout(AppCtrl.context);
                    this.request.contentLayout.setOrientation(1);
                    this.request.scrollView.addView(this.request.contentLayout, new LinearLayout.LayoutParams(-1, -2));
                    this.request.buttonBar.setOrientation(0);
                    final DisplayMetrics metrics = new DisplayMetrics();
                    AppCtrl.context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    // wDec and hDec are how far the root layout's minimum size falls short of the
                    // screen. By default both are one seventh of the width: a 720 px wide screen
                    // gives 102 px off each dimension, even on the height.
                    int wDec = metrics.widthPixels / 7;
                    int hDec = wDec;
                    
                    // Large sizing sets the minimum width to about a third of the screen and the
                    // minimum height to 100 px. For example, a width of 720 gives wDec 475 and a
                    // minimum width of 245.
                    if(hasInBack) {
                        wDec = (int)(0.66 * metrics.widthPixels);
                        hDec = metrics.heightPixels - 100;
                    } 
                    else {
                    	// On sides of 1024 px or more the margin grows by half, truncated. For
                    	// example, a width of 1200 gives 171 * 1.5 = 256, so the minimum width is
                    	// 944. hDec still starts from width/7 and is scaled only when the height
                    	// is 1024 or more.
                    	if(metrics.widthPixels >= 1024) {
                            wDec *= 1.5;                        	                        	
                        }
                    
	                    if(metrics.heightPixels >= 1024) {
	                        hDec *= 1.5;                        
	                    }
	                    
                    }
                    
                    this.request.rootLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
                    this.request.rootLayout.setOrientation(1);
                    this.request.rootLayout.setMinimumWidth(metrics.widthPixels - wDec);
                    this.request.rootLayout.setMinimumHeight(metrics.heightPixels - hDec);
                    this.request.rootLayout.setPadding(2, 2, 2, 2);
                    
                    // The scroll view takes weight 1, so it fills the spare height and the button
                    // bar sits beneath it.
                    this.request.rootLayout.addView(this.request.scrollView, new LinearLayout.LayoutParams(-1, -2, 1.0f));
                    this.request.rootLayout.addView(this.request.buttonBar, new LinearLayout.LayoutParams(-1, -2));
                    
                    this.request.dialog.setTitle(this.request.title);
                    this.request.dialog.getWindow().setFlags(1028, 1028);
                    // The back key and touches outside do not close the dialog; it is closed by a
                    // type 3 request.
                    this.request.dialog.setCancelable(false);
                    this.request.dialog.setOnKeyListener(this);                    
                    
                    this.request.dialog.setContentView(this.request.rootLayout);
                    // Screen hook that runs once the root layout is attached, so the screen can
                    // now fill contentLayout.
                    this.request.onDialogCreated();
                    break;
                }
                case 2: {
                    this.request.dialog.show();
                    try {
                        if(this.request.icon != null) {
                            // The icon is set after show; a failure here only loses the icon.
                            this.request.dialog.setFeatureDrawable(Window.FEATURE_LEFT_ICON, this.request.icon);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                    break;
                }
                case 3: {
                    this.request.dialog.dismiss();
                    break;
                }
                case 4: {
                    this.request.dialog.setTitle((String)this.request.requestArg);
                    break;
                }
                case 5: {
                    final Command cmd = (Command)this.request.requestArg;
                    final Button btn = new Button(AppCtrl.context);
                    btn.setTag(cmd);
                    btn.setText(cmd.longLabel != null ? cmd.longLabel : cmd.shortLabel);
                    btn.setOnClickListener(this);
                    int index;
                    // Priority picks the slot in the bar. Zero, a negative value or one above the
                    // current count appends. With 2 buttons, priority 1 inserts between them,
                    // while 2 or 5 appends.
                    if (cmd.priority <= 0 || cmd.priority > this.request.buttonBar.getChildCount()) {
                        index = this.request.buttonBar.getChildCount();
                    }
                    else {
                        index = cmd.priority;
                    }
                    this.request.buttonBar.addView(btn, index, new LinearLayout.LayoutParams(-2, -2, 1.0f));
                    break;
                }
                case 6: {
                    final Command cmd = (Command)this.request.requestArg;
                    for (int buttonsCount = this.request.buttonBar.getChildCount(), i = 0; i < buttonsCount; ++i) {
                        // Matches by identity of the Command object and removes only the first
                        // match; a command not in the bar changes nothing.
                        if (this.request.buttonBar.getChildAt(i).getTag() == cmd) {
                            this.request.buttonBar.removeViewAt(i);
                            break;
                        }
                    }
                    break;
                }
                default: {
                    this.request.handleRequest(this.request.requestType, this.request.requestArg);
                    break;
                }
            }
        }
        finally {
        	// Marks the request done even when a case threw.
        	this.request.setRequestState((byte) 0);
        }
    }
}
