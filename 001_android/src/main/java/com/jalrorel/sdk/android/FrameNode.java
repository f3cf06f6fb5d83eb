package com.jalrorel.sdk.android;

// Repeating frame that holds a single text item built from the given text block
public abstract class FrameNode extends RepeatingFrame {
    
    /**
     * The text item is added here, so it draws over the frame pieces.
     */
    public FrameNode(final int width, final int height, final TextBlock textBlock) {
        super(width, height);
        this.addChild(new TextItem(textBlock));
    }
}
