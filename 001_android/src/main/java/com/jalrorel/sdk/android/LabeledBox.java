/*
 * Bordered dialog screen. layoutContents sizes the content area from the screen and places a
 * headline-font title above it, and addBody then stacks a scroll pane and a button bar under that
 * title. draw paints a cached background, then sprite borders and corners around the content, then
 * the children. setSize2 discards the cached background, lays the box out again and centres it on
 * the screen.
 */
package com.jalrorel.sdk.android;

public abstract class LabeledBox extends Screen {
    private ImageRef background = null;
    private int paddingX;
    private int paddingY;
    private int rowHeight;
    private String label;
    private int contentWidth;
    protected final int halfRow;
    protected int contentHeight;
    
    public LabeledBox(final String label) {
        // Border thicknesses come from sprite sizes: the width of frame 9 for the sides, the
        // height of frame 8 for the bottom and the height of frame 11 for the top.
        this.paddingX = SpriteRenderer.getFrameWidth(9, 0);
        this.rowHeight = SpriteRenderer.getFrameHeight(8, 0);
        this.paddingY = SpriteRenderer.getFrameHeight(11, 0);
        this.halfRow = this.rowHeight >> 1;
        this.label = label;
    }
    
    protected final TextItem createLabel(final String s) {
        final CharMappedRenderer renderer = TextRendererCache.getRenderer(DisplayProfile.getMainFontPath());
        return new TextItem(renderer, LabeledBox.this.width, s, 96);
    }
    
    /** lays out a scrolled body and a button bar under the title */
    protected final int addBody(final SceneNode body, final SceneNode buttons) {
        // The pane shows the whole body when it fits, otherwise only the space left after the
        // buttons: a body 500 tall with contentHeight 400 and buttons 60 tall gives a pane of 340.
        final ScrollPane pane = new ScrollPane(this.width, Math.min(body.getHeight2(), this.contentHeight - buttons.getHeight2()));
        pane.setPosition(0, this.height);
        pane.addChild(body);
        this.addChild(pane);
        this.height += pane.getHeight2();
        final BottomBar footer = new BottomBar(buttons.getWidth2(), buttons.getHeight2());
        footer.addChild(buttons);
        footer.setPosition(0, this.height);
        this.addChild(footer);
        this.height += footer.getHeight2();
        // Integer ratio of width to the stacked height, e.g. 300 by 120 gives 2.
        return this.width / this.height;
    }

    @Override
    public void setSize(final int n, final int n2) {
    }
    
    @Override
    public final void draw(final DrawContext drawContext) {
        // Painted once through ViewUtils and reused until setSize2 clears it.
        if (this.background == null) {
            this.background = ViewUtils.createAndPaint(this.width, this.height, new ViewUtils(this));
        }
        drawContext.drawWith(this.background, 0, 0);
        // Borders sit outside the content rectangle: the top row is paddingY above it and the side
        // columns are paddingX outside it, followed by the four corner frames.
        SpriteRenderer.drawFrameRow(drawContext, 11, 0, 0, -this.paddingY, this.width, 20);
        SpriteRenderer.drawFrameRow(drawContext, 8, 0, 0, this.rowHeight + this.height, this.width, 36);
        SpriteRenderer.drawFrameColumn(drawContext, 9, 0, -this.paddingX, 0, this.height, 20);
        SpriteRenderer.drawFrameColumn(drawContext, 10, 0, this.width + this.paddingX, 0, this.height, 24);
        SpriteRenderer.drawFrameAt(drawContext.canvas, 0, -this.paddingY, 6, 0, 24);
        SpriteRenderer.drawFrameParts(drawContext.canvas, this.width, -this.paddingY, 7, 0);
        SpriteRenderer.drawFrameAt(drawContext.canvas, 0, this.height, 4, 0, 24);
        SpriteRenderer.drawFrameParts(drawContext.canvas, this.width, this.height, 5, 0);
        super.draw(drawContext);
    }
    
    @Override
    public final void setSize2(final int n, final int n2) {
        this.background = null;
        // A result above 2 triggers a second pass with the width fixed at three times the
        // resulting height; passing -1 keeps that width instead of recomputing it from the screen.
        if (this.layoutContents(n, n2) > 2) {
            this.contentWidth = this.height * 3;
            this.layoutContents(-1, n2);
        }
        this.alignTo(n >> 1, n2 >> 1, 9);
    }
    
    @Override
    public boolean isSelectable() {
        return this.state.visible;
    }
    
    @Override
    public void onResize(final int n, final int n2) {
        this.setSize2(n, n2);
    }
    
    @Override
    public final int getWidth2() {
        return this.width + (this.paddingX << 1);
    }
    
    public int layoutContents(final int w, final int h) {
        final CharMappedRenderer renderer = TextRendererCache.getRenderer(DisplayProfile.getHeadlineFontPath());
        if (w != -1) {
            // For w 480 and paddingX 8 this gives 440.
            this.contentWidth = w - this.paddingX * 5;
        }
        this.contentHeight = h - (this.paddingY + this.rowHeight * 5);
        this.width = this.contentWidth;
        this.removeAllChildren();
        if (this.label != null) {
            final TextItem textItem = new TextItem(renderer, this.width, label, 10);
            // Alignment 9 centres the title both ways on a point half the top border above the
            // content.
            textItem.alignTo(this.width >> 1, -(this.paddingY >> 1), 9);
            this.addChild(textItem);
        }
        // Height restarts at 0 so addBody stacks its parts from the top.
        this.height = 0;
        return 1;
    }
    
    @Override
    public final int getWidth() {
        return super.getWidth() + this.paddingX;
    }
    
    @Override
    public final int getHeight() {
        return super.getHeight() + this.paddingY;
    }
    
    @Override
    public final int getHeight2() {
        return this.height + this.rowHeight + this.paddingY;
    }
    
    @Override
    public String toString() {
        return "box";
    }
}
