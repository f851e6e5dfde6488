// Stand-in for the host platform's API: kinds of confirmation box.
package kd.bos.form;

public enum ConfirmTypes {
    Default
}
