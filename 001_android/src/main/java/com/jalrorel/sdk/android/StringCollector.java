package com.jalrorel.sdk.android;

final class StringCollector implements Visitor {
    String[] values;
    private int count;
    boolean allValid = true;
    String firstLabel;
    String firstValue = null;

    StringCollector(InputBox inputBox, int size) {
        this.values = new String[size];
        this.count = 0;
    }

    @Override
    public final void visit(CheckBox checkBox) {
    }

    @Override
    public final void visit(MaskedTextField item) {
        if (!item.validate()) {
            if (ViewUtils.isEmpty(this.firstValue) && !ViewUtils.isEmpty(item.getPendingText())) {
                this.firstValue = item.getPendingText();
                this.firstLabel = item.getLabelText();
            }
            this.allValid = false;
        }
        this.values[this.count++] = item.getText();
    }
}
