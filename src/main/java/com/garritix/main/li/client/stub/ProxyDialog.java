/*
 * Declares fifty empty dialog-themed activity stubs, Dialog0 to Dialog49, all nested in
 * ProxyDialog, which itself adds nothing to ProxyActivity. All behaviour is inherited from
 * ProxyActivity, so the stubs differ only in their class names. That gives each index its own
 * component class while one body of code serves them all, and a change to that behaviour belongs
 * in ProxyActivity, not here.
 */
package com.garritix.main.li.client.stub;

/**
 * The dialog-themed activity stubs (ProxyDialog$Dialog<N>, process ":p<N>"); the same stand-in as
 * ProxyActivity.
 */
public class ProxyDialog extends ProxyActivity {

    /**
     * Each DialogN subclass has an empty body on purpose: the only thing it contributes is a
     * distinct class name. The numbering starts at zero, so Dialog0 is the first index, not
     * Dialog1.
     */
    public static class Dialog0 extends ProxyDialog {
    }

    public static class Dialog1 extends ProxyDialog {
    }

    public static class Dialog2 extends ProxyDialog {
    }

    public static class Dialog3 extends ProxyDialog {
    }

    public static class Dialog4 extends ProxyDialog {
    }

    public static class Dialog5 extends ProxyDialog {
    }

    public static class Dialog6 extends ProxyDialog {
    }

    public static class Dialog7 extends ProxyDialog {
    }

    public static class Dialog8 extends ProxyDialog {
    }

    public static class Dialog9 extends ProxyDialog {
    }

    public static class Dialog10 extends ProxyDialog {
    }

    public static class Dialog11 extends ProxyDialog {
    }

    public static class Dialog12 extends ProxyDialog {
    }

    public static class Dialog13 extends ProxyDialog {
    }

    public static class Dialog14 extends ProxyDialog {
    }

    public static class Dialog15 extends ProxyDialog {
    }

    public static class Dialog16 extends ProxyDialog {
    }

    public static class Dialog17 extends ProxyDialog {
    }

    public static class Dialog18 extends ProxyDialog {
    }

    public static class Dialog19 extends ProxyDialog {
    }

    public static class Dialog20 extends ProxyDialog {
    }

    public static class Dialog21 extends ProxyDialog {
    }

    public static class Dialog22 extends ProxyDialog {
    }

    public static class Dialog23 extends ProxyDialog {
    }

    public static class Dialog24 extends ProxyDialog {
    }

    public static class Dialog25 extends ProxyDialog {
    }

    public static class Dialog26 extends ProxyDialog {
    }

    public static class Dialog27 extends ProxyDialog {
    }

    public static class Dialog28 extends ProxyDialog {
    }

    public static class Dialog29 extends ProxyDialog {
    }

    public static class Dialog30 extends ProxyDialog {
    }

    public static class Dialog31 extends ProxyDialog {
    }

    public static class Dialog32 extends ProxyDialog {
    }

    public static class Dialog33 extends ProxyDialog {
    }

    public static class Dialog34 extends ProxyDialog {
    }

    public static class Dialog35 extends ProxyDialog {
    }

    public static class Dialog36 extends ProxyDialog {
    }

    public static class Dialog37 extends ProxyDialog {
    }

    public static class Dialog38 extends ProxyDialog {
    }

    public static class Dialog39 extends ProxyDialog {
    }

    public static class Dialog40 extends ProxyDialog {
    }

    public static class Dialog41 extends ProxyDialog {
    }

    public static class Dialog42 extends ProxyDialog {
    }

    public static class Dialog43 extends ProxyDialog {
    }

    public static class Dialog44 extends ProxyDialog {
    }

    public static class Dialog45 extends ProxyDialog {
    }

    public static class Dialog46 extends ProxyDialog {
    }

    public static class Dialog47 extends ProxyDialog {
    }

    public static class Dialog48 extends ProxyDialog {
    }

    /**
     * Dialog49 is the last subclass, so the indices run from 0 to 49, fifty stubs in all; a number
     * outside that range has no class here.
     */
    public static class Dialog49 extends ProxyDialog {
    }
}
