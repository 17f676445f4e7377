package me.riddhimanadib.formmaster.model;

/**
 * Stand-in for the FormMaster form element (me.riddhimanadib.formmaster is not served here):
 * title, tag, hint and the current value (kept up to date by the row as the user edits it).
 * T is the element's own class, so the chained setters keep that type.
 */
public class BaseFormElement<T extends BaseFormElement<T>> {
    private String title;
    private int tag = -1;
    private String value;
    private String hint;

    public T setTitle(String title) {
        this.title = title;
        return self();
    }

    public T setTag(int tag) {
        this.tag = tag;
        return self();
    }

    public T setValue(String value) {
        this.value = value;
        return self();
    }

    public T setHint(String hint) {
        this.hint = hint;
        return self();
    }

    public String getTitle() {
        return title;
    }

    public int getTag() {
        return tag;
    }

    public String getValue() {
        return value;
    }

    public String getHint() {
        return hint;
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }
}
