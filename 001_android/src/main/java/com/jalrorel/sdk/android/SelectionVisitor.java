package com.jalrorel.sdk.android;

final class SelectionVisitor implements Visitor {
    private int targetIndex;
    private int count = 0;

    public SelectionVisitor(OptionGroup owner, int targetIndex) {
        this.targetIndex = targetIndex;
    }

    @Override
    public final void visit(CheckBox checkBox) {
        checkBox.setChecked(this.count == this.targetIndex);
        ++this.count;
    }

    @Override
    public final void visit(MaskedTextField item) {
    }
}
