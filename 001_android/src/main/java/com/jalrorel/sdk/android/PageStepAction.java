package com.jalrorel.sdk.android;

final class PageStepAction implements Task {
    private OptionGroup owner;
    private int index;
    private OptionGroup visitorTarget;

    PageStepAction(OptionGroup owner, int index, OptionGroup visitorTarget) {
        this.owner = owner;
        this.index = index;
        this.visitorTarget = visitorTarget;
    }

    @Override
    public final boolean execute() {
        SelectionVisitor visitor = new SelectionVisitor(this.owner, this.index);
        this.visitorTarget.broadcast(visitor);
        return true;
    }

    @Override
    public final boolean isAsync() {
        return false;
    }
}
