package com.jalrorel.sdk.android;

public final class MaskedTextField extends SceneNode implements Sizable, LayoutItem
{
	protected int mode;
	protected boolean masked = false;
	protected String text = null;
	TextItem textItem = null;
	TextItem caretItem = null;
	TextItem labelItem;
	private int fieldState;
	private ItemLookup validator;
	private boolean keyHeld = false;
	private static MaskedTextField focusedField;
	private String pendingText;
	private ImageRef[][] frameCache = null;
	private ImageRef backgroundImage;

	private static ImageRef[][] skinFrames = {
		null,
		null,
		null};

	public MaskedTextField(int width, int height, int mode, boolean masked,
		boolean startSelected, String label, String prompt,
		ItemLookup validator) {
		super(width, height);
		CharMappedRenderer fnt = TextRendererCache.getRenderer(DisplayProfile.getMainFontPath());
		this.mode = mode;
		setState(startSelected? 0 : 3);
		this.masked = masked;
		text = (prompt == null)? "" : prompt;
		textItem = new TextItem(fnt, width, mask(text));
		caretItem = new TextItem(fnt, width, "|");
		this.validator = validator;

		ImageRef[] frames = getCurrentFrames();
		textHeight = frames[0].getHeight();
		if (label != null) {
			labelItem = new TextItem(fnt, width, label);
			labelItem.setPosition(frames[0].getWidth(), 0);
			this.height = labelItem.getHeight2() + textHeight;
		}

		frameWidth = frames[0].getWidth();
		textItem.alignTo(frameWidth, frames[0].getHeight(), 12);
		caretItem.setPosition(textItem.getWidth() + textItem.getWidth2(),
			textItem.getHeight());
	}

	private String mask(String s) {
		String t = s;
		if (masked) {
			int n = s.length();
			t = "";
			for (int i = 0; i < n; ++i) {
				t += "*";
			}
		}
		return t;
	}

	// state 1 is taken only by the focused field; a field in state 2 leaves it only with valid text
	private void setState(int newState) {
		switch (newState) {
		case 0:
		case 1:
			if (newState == 1 && focusedField != this || fieldState == 2 && !validate()) {
				break;
			}
		default:
			fieldState = newState;
			backgroundImage = null;
			break;
		}
	}

	void setText(String s) {
		if (text != null) {
			text = s;
			String t = mask(text);
			textItem.textModel.setText(t);
			caretItem.setPosition(textItem.getWidth() + textItem.getWidth2(),
				textItem.getHeight());
			setState(1);
		}
	}

	public static void setFrames(ImageRef[][] frames) {
		skinFrames = frames;
	}

	@Override
	public final void setSize(int w, int h) {
	}

	@Override
	public final void broadcast(Visitor v) {
		v.visit(this);
	}

	@Override
	public final void draw(DrawContext c) {
		int h = 0;

		// label:
		if (labelItem != null) {
			c.drawItem(labelItem);
			h = labelItem.getHeight2();
		}

		// background:
		if (backgroundImage == null) {
			backgroundImage = ViewUtils.createAndPaint(width, height, new FrameRenderer(this));
		}
		c.drawWith(backgroundImage, 0, h);

		// text:
		c.drawItem(textItem);

		// cursor:
		if ((fieldState == 1) && ((FrameClock.getTime() % 1000 < 500))) {
			c.drawItem(caretItem);
		}
	}

	@Override
	public final boolean routeEvent(UiEvent e) {
		boolean b = true;
		if (fieldState == 3) { return false; }
		
		if (e.type == 1) {
			keyHeld = true;
			b = false;
		} else if (e.type == 2) {
			if (keyHeld) {
				if (focusedField != null) {
					focusedField.setState(0);
				}
				focusedField = this;
				setState(1);
				new TextUpdateThread(this).start();
			} else {
				b = false;
			}
			keyHeld = false;
		} else if (e.type == 13) {
			// forget the press event
			keyHeld = false;
		} else {
			b = super.routeEvent(e);
		}
		return b;
	}

	public final ImageRef[] getCurrentFrames()
	{
		return skinFrames[fieldState];
	}

	@Override
	public final void setSize2(int w, int h) {
		super.setSize2(w, h);
		
		ImageRef[] frames = getCurrentFrames();
		CharMappedRenderer fnt = TextRendererCache.getRenderer(DisplayProfile.getMainFontPath());
		textItem = new TextItem(fnt, w, textItem.textModel.getText());
		caretItem = new TextItem(fnt, w, "|");
		if (labelItem != null) {
			labelItem = new TextItem(fnt, w, labelItem.textModel.getText());
			labelItem.setPosition(frames[0].getWidth(), 0);
			height = labelItem.getHeight2() + textHeight;
		}

		frameWidth = frames[0].getWidth();
		textItem.alignTo(frameWidth, frames[0].getHeight(), 12);
		caretItem.setPosition(textItem.getWidth() + textItem.getWidth2(),
			textItem.getHeight());
		backgroundImage = null;
	}

	@Override
	public final boolean isSelectable() {
		return this.state.visible;
	}

	public final boolean validate() {
		if (validator != null) {
			String r = validator.lookup(text);
			if (r != null) {
				pendingText = r;
				setState(2);
				return false;
			}
		}

		return true;
	}

	public final String getPendingText() {
		return pendingText;
	}

	public final String getText() {
		return new String(text);
	}

	public final String getLabelText() {
		return new String(labelItem.textModel.getText());
	}

	private int frameWidth;
	private int textHeight;
}
