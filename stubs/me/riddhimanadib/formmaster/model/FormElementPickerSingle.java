package me.riddhimanadib.formmaster.model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the FormMaster single-choice picker (not served here): its options and dialog title. */
public class FormElementPickerSingle extends BaseFormElement<FormElementPickerSingle> {
    private List<String> options = new ArrayList<>();
    private String pickerTitle;

    public static FormElementPickerSingle createInstance() {
        return new FormElementPickerSingle();
    }

    public FormElementPickerSingle setOptions(List<String> options) {
        this.options = options;
        return this;
    }

    public FormElementPickerSingle setPickerTitle(String pickerTitle) {
        this.pickerTitle = pickerTitle;
        return this;
    }

    public List<String> getOptions() {
        return options;
    }

    public String getPickerTitle() {
        return pickerTitle;
    }
}
