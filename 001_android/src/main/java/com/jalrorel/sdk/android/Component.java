/*
 * Base component holding a label, owner, style, size and focus state. setFocused turns focus
 * changes into onFocusGained and onFocusLost calls for subclasses. swapShared and resolve work on
 * one static value shared by every component.
 */
package com.jalrorel.sdk.android;

public abstract class Component {

    public static Object defaultValue = null;
	private static Object sharedValue = null;
    protected String label = null;
    protected DisplayManager owner = null;
    protected Background style = null;

    protected int width = 0;
    protected int height = 0;
    protected boolean focused = false;

    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

	/**
	 * Only rejects null with NullPointerException; any non-null command passes without further
	 * checks.
	 */
	public void checkListener(Command c) {
		if (c == null) {
			throw new NullPointerException();
		}
	}

	public void onBind(Command c) {}
    /**
     * Changes the component style
     * @param style new object
     */
    public void setStyle(Background style) {
        this.style = style;
    }

    public void handleError(Exception e) {
        e.printStackTrace();
    }

    protected void setFocused(boolean hasFocus) {
        // The callbacks fire only when the flag actually changes, so repeated calls with the same
        // value do nothing.
        if (hasFocus != focused) {
            focused = hasFocus;

            if (focused) {
                onFocusGained();
            } else {
                onFocusLost();
            }
        }
    }

    protected void onFocusGained() {
        // override in children
    }

    protected void onFocusLost() {
        // override in children
    }

	public Object resolve(Object x) {
		// The return of swapShared is ignored; the result is the shared value as it stands after
		// the swap.
		swapShared(x);
		return sharedValue;
	}

    public void setLabel(String s) {
        label = s;
    }
  
    public int getWidth() {
        return width;
    }
   
    public int getHeight() {
        return height;
    }

    public Object swapShared(Object value) {
		// Passing defaultValue leaves the shared value alone and returns it. Any other value is
		// stored, and the return is defaultValue when that is non-null, else the new value. With
		// defaultValue null, swapShared(x) stores and returns x, while swapShared(null) just
		// returns the current shared value.
		if (value == defaultValue) {
			return sharedValue;
		} else {
			sharedValue = value;
			return defaultValue != null
				? defaultValue : sharedValue;
		}
    }
}
