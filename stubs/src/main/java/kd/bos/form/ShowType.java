// Stand-in for the host platform's API: where a form is shown.
package kd.bos.form;

public enum ShowType {
    Modal,
    NonModal,
    MainNewTabPage
}
