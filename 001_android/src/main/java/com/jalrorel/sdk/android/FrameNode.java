package com.jalrorel.sdk.android;

// Repeating frame that holds a single text item built from the given text block
public abstract class FrameNode extends RepeatingFrame {
    
    public FrameNode(final int n, final int n2, final TextBlock textBlock) {
        super(n, n2);
        this.addChild(new TextItem(textBlock));
    }
}
