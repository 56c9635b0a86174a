package com.robot.main.util;

/** What DialogUtils' dialogs tell their caller. Every method does nothing until overridden. */
public class DialogCallback {

    public void onConfirm() {
    }

    public void onCancel() {
    }

    public void onSubmit(String content) {
    }

    public void onUpdate() {
    }

    public void onDismiss() {
    }
}
