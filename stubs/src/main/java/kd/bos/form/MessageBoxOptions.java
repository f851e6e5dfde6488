// Stand-in for the host platform's API: the buttons of a message box.
package kd.bos.form;

public enum MessageBoxOptions {
    OK(1);

    private final int value;

    MessageBoxOptions(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
