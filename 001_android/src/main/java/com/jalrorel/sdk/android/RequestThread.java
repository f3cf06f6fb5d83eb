/*
 * Each create method builds a form or list component, wraps it with its commands and payload in a
 * new RequestThread, starts it, and returns once its run has begun. run puts that component on the
 * DisplayManager under a shared lock and records itself as the active request. It then polls every
 * 20 ms until onCommand or a cancel sets finished, passes the result to the callback, and restores
 * the screen and request that were active before. The instance built with the public constructor
 * keeps mode MODE_DLG_2 and never runs. It acts as factory and as the background layer that dims
 * the screen, draws the progress marker, filters touches and flags cancels for the active request.
 */
package com.jalrorel.sdk.android;

/** Thread that puts a modal menu, choice list or input form on screen and reports the result to a listener. */
public class RequestThread extends Thread implements Action, Bridge, Background {

	//Mode
	private final static int MODE_DLG_2  = 0;
	private final static int MODE_DLG_N  = 1;
	private final static int MODE_OVR    = 2;
	private final static int MODE_OVR_EX = 3;
	private final static int MODE_BGND   = 5;
	private final static int MODE_DUMMY  = 6;

	//Lock
	private final static Object lock = new Object();
	/** request currently on screen */
	private static RequestThread activeThread = null;

	/**
	 * Translucent 10×10 tile built on the first visible paint and then shared by all instances.
	 */
	private static ImageData paintCache = null;
	private static int frameIndex = 0;
	/**
	 * Progress marker bounds as x1, y1, x2, y2; the drawn width is bgRect[2] - bgRect[0].
	 */
	private static final int[] bgRect = new int[] { 0, 0, 0, 0 };
	/**
	 * Negative hides the progress marker; finishRequest in MODE_BGND puts it back to -1.
	 */
	private static int progress = -1;

	private static ResultListener cachedCallback = null;
	private static ResultListener backCallback = null;

	private AppBase mApp = null;
	private int mode = MODE_DLG_2;
	private Component target = null;
	/**
	 * Commands shown with the target; run searches them for the type-3 command when a cancel is
	 * flagged.
	 */
	private Command[] subRequests = null;
	private Object payload = null;
	private ResultListener callback = null;
	/**
	 * Set by run before the screen swap; startAndWait spins on it from another thread, hence
	 * volatile.
	 */
	private volatile boolean started = false;
	private volatile boolean finished = false;
	/**
	 * Set by canSpend from another thread and cleared by run after one cancel scan.
	 */
	private volatile boolean needsCheck = false;
	private Object result = null;
	/**
	 * Screen size from setSize; the dimming loop tiles up to these bounds.
	 */
	private int offsetX = 0;
	private int offsetY = 0;
	private boolean visible = false;

	//Ctor
	/**
	 * Thread for background
	 */
	public RequestThread(final AppBase app) {
		this(app, MODE_DLG_2, null, null, null, null);
	}

	/**
	 * @param mode 1=menu or message, 2=choice list, 3=input fields, 6=returns the payload; 0 and 5 need no screen
	 */
	private RequestThread(final AppBase app, final int mode, final Component target, final Command[] subRequests, final Object payload, final ResultListener callback) {
		// When app is null, or a screen mode has no target, every field keeps its default, so mode
		// stays MODE_DLG_2 and run returns at once.
		if (app == null || mode != MODE_DLG_2 && mode != MODE_BGND && target == null)
			return;
		// Prep
		mApp = app;
		this.mode = mode;
		this.target =  target;
		if (target != null) {
			target.setStyle(this);
		}
		this.subRequests = subRequests;
		this.payload = payload;
		this.callback = callback;
	}

	//Funcs
	/**
	 * starts the request and waits until it is running
	 */
	private void startAndWait() {
		// The caller gets control back only after run has set started, checked in a 5 ms sleep
		// loop.
		start();
		Thread.yield();
		while (!started) {
			SdkUtils.sleepQuietly(5L);
		}
	}

	@Override
	public Action createTexture(final int w, final int h, final int format, final int mip, final int mode, final ResultListener callback, final ResultListener onUpdate) {
		return null;
	}

	@Override
	public Action createItems(final int menuId, final SerializableRecord[] items, final ResultListener callback) {
		return null;
	}

	/**
	 * form with one input field per spec and optional left/right commands
	 */
	@Override
	public Action createDialog(final String title, final String text, final ButtonSpec[] buttons, final Endpoint left, final Endpoint right, final ResultListener callback) {
		//Init
		final SignatureChecker cmp = new SignatureChecker(title);
		int i;
		if (text != null)
			cmp.append(new Config(null, text));
		if (buttons != null && buttons.length > 0)
			for (int j = 0; j < buttons.length; j += 1) {
				final int lines = 0xc0000;
				// Each field's attributes combine the fixed value with bit 17 when the spec is not
				// editable and bit 16 when it is a password.
				final int attr = lines | (buttons[j].editable ? 0 : 1 << 17);
				final int flags = (buttons[j].password ? 1 << 16 : 0);

				//Fill
				final Cache2 btn = new Cache2(buttons[j].label, buttons[j].value, buttons[j].maxSize, attr | flags);
				btn.setLayout(2049);
				cmp.append(btn);
			}
		int itemCount = 0;
		if (left != null) {
			itemCount++;
		}
		if (right != null) {
			itemCount++;
		}
		// Left goes first and right last, so with only one of them the array has one slot and that
		// command sits at index 0; with both, left is 0 and right is 1.
		final Command[] cmds = (itemCount > 0) ? new Command[itemCount] : null;
		if (cmds != null) {
			if (left != null)
				cmds[0] = new Command(left.label, 4, 1);
			if (right != null)
				cmds[cmds.length - 1] = new Command(right.label, 3, 2);
			for (i = 0; i < cmds.length; i += 1) {
				cmp.addChild(cmds[i]);
			}
		}
		// The specs travel as payload so onCommand can validate the fields against them and write
		// the entered text back into them.
		final RequestThread dlg = new RequestThread(mApp, MODE_OVR_EX, cmp, cmds, buttons, callback);
		dlg.startAndWait();
		return dlg;
	}

	@Override
	public Action createMenu(final String title, final String msg, final Endpoint[] items, final int focusedIndex, final ResultListener callback) {
		Command[] itemCmds = null;
		BaseScreen mnu = null;

		if (items != null && items.length > 0) {
			final LabeledInput list = new LabeledInput(title, msg, null, null);
			mnu = list;
			list.onIndex(-2);
			itemCmds = new Command[items.length];
			for (int i = 0; i < items.length; ++i) {
				// Priority is the index plus one, which onCommand turns back into the index; the
				// focused item gets type 3, which run treats as the cancel choice, so with
				// focusedIndex 1 a flagged cancel returns 1.
				itemCmds[i] = new Command(items[i].label, (i == focusedIndex) ? 3 : 4, i + 1);
				list.addChild(itemCmds[i]);
			}
		} else {
			final SignatureChecker dlg = new SignatureChecker(title);
			mnu = dlg;
			if (msg != null)
				dlg.append(new Config(null, msg));
		}

		final RequestThread thread = new RequestThread(mApp, MODE_DLG_N, mnu, itemCmds, null, callback);
		thread.startAndWait();
		return thread;
	}


	public Action createDefaultSelection(final String title, final String msg, final Endpoint[] items, final ResultListener callback) {
		// a single item is focused
		final int focusedIndex = (items != null && items.length == 1) ? 0 : -1;
		return createMenu(title, msg, items, focusedIndex, callback);
	}

	@Override
	public Action createOverlay(final String title, final String msg, final Endpoint[] items, final boolean isMsgBox, final Endpoint left, final Endpoint right, final ResultListener callback) {
		final SignatureChecker mp = new SignatureChecker(title);

		if (msg != null)
			mp.append(new Config(null, msg));
		ByteReader menu = null;

		if (items != null && items.length > 0) {
			// A message box builds the choice group with type 1 and preselects its first entry;
			// otherwise type 2 is used.
			menu = new ByteReader(null, isMsgBox ? 1 : 2);
			mp.append(menu);
			for (int i = 0; i < items.length; i += 1)
				menu.append(items[i].label, null);
			if (isMsgBox)
				menu.setSelected(0, true);
		}

		int itemCount = 0;
		if (left != null) {
			itemCount++;
		}
		if (right != null) {
			itemCount++;
		}

		final Command[] cmds = (itemCount > 0) ? new Command[itemCount] : null;
		if (cmds != null) {
			if (left != null)
				cmds[0] = new Command(left.label, 4, 1);
			if (right != null)
				cmds[cmds.length - 1] = new Command(right.label, 3, 2);
			for (int i = 0; i < cmds.length; i += 1) {
				mp.addChild(cmds[i]);
			}
		}
		// The choice group travels as payload so onCommand can read which entries are selected.
		final RequestThread s = new RequestThread(mApp, MODE_OVR, mp, cmds, menu, callback);
		s.startAndWait();
		return s;
	}

	@Override
	public void setSize(final int width, final int height) {
		offsetX = width;
		offsetY = height;
	}

	/**
	 * collects the result for the pressed command and finishes the request
	 */
	@Override
	public void onCommand(final Command cmd, final Component dest) {
		try {
			int k = 0;
			modeSwitch: switch (mode) {
			case MODE_DLG_N:
				// Priority minus one gives the chosen item index; the third item, created with
				// priority 3, yields 2.
				result = new Integer(cmd.getPriority() - 1);
				finishRequest();
				break;

			case MODE_OVR:
				// Type 3 is the right command; it finishes without reading the selection, so
				// result stays null.
				if (cmd.getCommandType() != 3) {
					final ByteReader g = (ByteReader) payload;
					if (g != null) {
						// A single selection gives its index as an Integer; with no single index,
						// result is one flag per entry.
						final int selectedIdx = g.getSelectedIndex();
						if (selectedIdx >= 0)
							result = new Integer(selectedIdx);
						else {
							final boolean[] checkboxes = new boolean[g.size()];
							g.getSelectedFlags(checkboxes);
							result = checkboxes;
						}
					}
				}
				finishRequest();
				break;

			case MODE_OVR_EX:
				if (cmd.getCommandType() != 3) {
					//Init
					final ButtonSpec[] inputs = (ButtonSpec[]) payload;
					final SignatureChecker cmp = (SignatureChecker) target;
					// Fields are matched to specs by order among Cache2 items only, so the message
					// Config added first is skipped.
					if (inputs != null && inputs.length > 0 && cmp != null) {
						final int itemCount = cmp.size();
						final int sz = inputs.length;
						// validate the fields; on failure show a message and keep the request open
						int n = 0;
						// Every field is validated before any is written back, so a rejected form
						// leaves all specs unchanged; break modeSwitch skips finishRequest and
						// keeps the form open.
						for (int j = 0; j < itemCount && n < sz; j += 1) {
							final BaseAd cmp2 = cmp.get(j);
							if (cmp2 instanceof Cache2) {
								final String str = ((Cache2) cmp2).getString();
								final ButtonSpec input = inputs[n];
								n += 1;
								if (input.allowedChars != null) {
									for (int m = 0; m < str.length(); m += 1) {
										// Each character must appear in allowedChars; with
										// "0123456789", input "12a" fails at 'a' and a nested
										// message request is shown over this form.
										if (input.allowedChars.indexOf("" + str.charAt(m)) < 0) {
											final String s = Localizer.get(Localizer.INPUT_ERROR) + ": " + (input.label == null ? "" : input.label);
											createDefaultSelection(
												Localizer.get(Localizer.INPUT_ERROR), s,
												new Endpoint[] { new Endpoint(Localizer.get(Localizer.OK), null, null, null) }, null);
											break modeSwitch;
										}
									}
								}
								if (input.validator != null) {
									final String error = input.validator.validate(str);
									// A null error passes; an empty error keeps the form open
									// silently, a non-empty one is shown in the message.
									if (error != null) {
										if (error.length() > 0) {
											final String s = Localizer.get(Localizer.INPUT_ERROR) + ": " + (input.label == null ? "" : input.label) + " (" + error + ")";
											createDefaultSelection(
												Localizer.get(Localizer.INPUT_ERROR), s,
												new Endpoint[] { new Endpoint(Localizer.get(Localizer.OK), null, null, null) }, null);
										}
										break modeSwitch;
									}
								}
							}
						}
						// Retn
						for (int j = 0; j < itemCount && k < sz; ++j) {
							final BaseAd cmp2 = cmp.get(j);
							if (cmp2 instanceof Cache2) {
								inputs[k].value = ((Cache2) cmp2).getString();
								k++;
							}
						}
						result = inputs;
					}
				}
				finishRequest();
				break;

			case MODE_DUMMY:
				result = payload;
				finishRequest();
				break;
			}

		} catch (Exception e) {
			// Exceptions are printed, not rethrown, so a failed cast or field read leaves the
			// request open.
			e.printStackTrace();
		}
	}

	//Pump
	/**
	 * draws the dimmed background and the progress marker
	 */
	@Override
	public void setListener(final Canvas g) {
		// Drawn only after setEnabled(true); tiles start at 0,0 and step by the tile size up to
		// one pixel past the size from setSize, so a width of 95 draws tiles at x 0 to 90.
		if (g != null) {
			if (visible) {
				try {
					//Init
					if (paintCache == null) {
						final int[] pixels = new int[10 * 10];
						for (int i = 0; i < pixels.length; ++i)
							pixels[i] = 0x70000000;
						paintCache = ImageData.createRGBImage(pixels, 10, 10, true);
					}
					for (int y = 0; y <= offsetY + 1; y += paintCache.getHeight()) {
						for (int x = 0; x <= offsetX + 1; x += paintCache.getWidth()) {
							g.drawImage(paintCache, x, y, 20);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The marker is a filled circle in bgRect with the progress number centered in it.
			if (progress >= 0) {
				g.setColor(0x00FF0000);
				g.fillArc(bgRect[0], bgRect[1], bgRect[2] - bgRect[0], bgRect[3] - bgRect[1], 0, 360);

				g.setColor(0x00BBFFBB);
				g.drawString("" + progress, bgRect[0] + (bgRect[2] - bgRect[0]) / 2, bgRect[1] + (bgRect[3] - bgRect[1]) / 2, 65);
			}
		}
	}

	@Override
	public void setEnabled(final boolean enabled) {
		visible = enabled;
	}

	@Override
	public boolean isReady() {
		// True while any request is on screen, the marker is showing, or the dim layer is visible.
		return activeThread != null || progress >= 0 || visible;
	}

	@Override
	public boolean hasFlag(final int evt, final int x, final int y) {
		boolean hit;
		// With the marker showing, the hit is decided by bgRect; otherwise only an active
		// non-background request takes it. If the layer is ready only because it is visible,
		// activeThread is null, the dereference throws and the catch reports no hit.
		try {
			hit = true;
			if (progress >= 0) {
				if (x < bgRect[0] || x > bgRect[1] || y < bgRect[2] || y > bgRect[3])
					hit = false;
			} else if (!isReady() || activeThread.mode == MODE_BGND) {
				hit = false;
			}
		} catch (Exception e) {
			hit = false;
		}
		return hit;
	}

	@Override
	public boolean isPaused() {
		return false;
	}

	/**
	 * marks the active request to look for its cancel command
	 */
	@Override
	public boolean canSpend(final int cmd, final int code) {
		//Gate
		if (mode != MODE_DLG_2)
			return false;
		//Filter
		if (activeThread == null || cmd != 1 || code != 7)
			return false;
		// Reached only on the background instance while a request is active, for command 1 with
		// code 7; the active request's run loop picks up the flag within about 20 ms.
		try {
			activeThread.needsCheck = true;
			return true;
		} catch (Exception e) { }
		return false;
	}

	@Override
	public boolean isRunning() { return false; }

	@Override
	public void release() { }

	@Override
	public boolean isActive() {
		return visible;
	}

	@Override
	public void dispose() {
		finishRequest();
	}

	public void finishRequest() {
		// The MODE_DLG_2 instance has no run loop, so its finished flag is left alone; MODE_BGND
		// also clears the shared progress and both cached callbacks.
		if (mode != MODE_DLG_2)
			finished = true;
		if (mode == MODE_BGND) {
			progress = -1;
			backCallback = null;
			cachedCallback = null;
		}
	}

	/**
	 * shows the target until the request is finished, then restores the previous screen
	 */
	@Override
	public void run() {
		//Gate
		if (started || mode == MODE_DLG_2 || target == null)
			return;
		// Set before the screen swap, so startAndWait may return while the swap is still under
		// way.
		started = true;
		final DisplayManager dm = DisplayManager.getInstance(mApp);
		Component previousScreen;
		RequestThread previousThread;

		// Saving and replacing the screen and active request under one lock keeps them paired, so
		// nested requests restore in reverse order.
		synchronized (lock) {
			previousScreen = dm.getDisplayable();
			previousThread = activeThread;
			dm.setDisplayable(target);
			activeThread = this;
			Thread.yield();
		}

		while (!finished) {
			// A cancel finishes the request through the type-3 command among subRequests: a menu
			// returns that command's index, other modes return null. With no type-3 command the
			// flag is cleared and the request stays open.
			if (needsCheck) {
				//Cancel
				switch (mode) {
				case MODE_DLG_N:
				case MODE_OVR:
				case MODE_OVR_EX:
				case MODE_DUMMY: {
					for (int i = 0; subRequests != null && i < subRequests.length; ++i) {
						if (subRequests[i] != null && subRequests[i].getCommandType() == 3) {
							if (mode == MODE_DLG_N)
								result = new Integer(i);
							else {
								result = null;
							}
							finishRequest();
						}
					}
				}
				}
				needsCheck = false;
			}
			SdkUtils.sleepQuietly(20L);
		}

		// The callback runs on this request thread before the previous screen comes back.
		if (callback != null)
			callback.onResult(result);

		synchronized (lock) {
			// A nested request shown from this one, such as an input error message, may still own
			// the screen; lock.wait releases the lock so that request can set activeThread back to
			// this one before this restores its own predecessor.
			while (activeThread != this)
				try { lock.wait(15L); } catch (InterruptedException e) { }
			dm.setDisplayable(previousScreen);
			activeThread = previousThread;
		}
	}

}
