package com.jalrorel.sdk.android;

final class ConfirmInputAction implements Task {
    private InputBox box;

    ConfirmInputAction(InputBox inputBox, InputBox scope) {
        this.box = scope;
    }

    @Override
    public final boolean execute() {
        NativeUi.dispatchEvent(5);
        ScreenManager.instance.popScreen(this.box);
        return true;
    }

    @Override
    public final boolean isAsync() {
        return execute();
    }
}
