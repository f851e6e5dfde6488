// Stand-in for the host platform's API: form configurations by form id.
package kd.bos.form;

public class FormMetadataCache {

    /**
     * No form layouts exist here: every form starts from a new, empty configuration.
     */
    public static FormConfig getFormConfig(String formId) {
        return new FormConfig();
    }
}
