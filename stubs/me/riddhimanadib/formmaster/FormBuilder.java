package me.riddhimanadib.formmaster;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.riddhimanadib.formmaster.model.BaseFormElement;
import me.riddhimanadib.formmaster.model.FormElementPickerDate;
import me.riddhimanadib.formmaster.model.FormElementPickerSingle;
import me.riddhimanadib.formmaster.model.FormElementTextMultiLine;
import me.riddhimanadib.formmaster.model.FormElementTextNumber;
import me.riddhimanadib.formmaster.model.FormHeader;

/**
 * Stand-in for the FormMaster form builder (me.riddhimanadib.formmaster is not served here).
 * Fills the RecyclerView with one row per element, built in code. Every row is a vertical
 * LinearLayout whose child 0 is the title TextView; text rows have an EditText as child 1 (its
 * edits are written into the element), picker and date rows a value TextView as child 1 and open
 * their dialog when the row is clicked.
 */
public class FormBuilder {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_TEXT = 1;
    private static final int TYPE_PICKER = 2;

    private final Context context;
    private final List<BaseFormElement> elements = new ArrayList<>();
    private final FormAdapter adapter = new FormAdapter();

    public FormBuilder(Context context, RecyclerView recyclerView) {
        this.context = context;
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        }
        recyclerView.setAdapter(adapter);
    }

    public void addFormElements(List<BaseFormElement> formElements) {
        elements.addAll(formElements);
        adapter.notifyDataSetChanged();
    }

    /** The element with this tag, or null. */
    public BaseFormElement getFormElement(int tag) {
        for (BaseFormElement element : elements) {
            if (element.getTag() == tag) {
                return element;
            }
        }
        return null;
    }

    private void openPicker(final RowHolder holder) {
        final BaseFormElement element = holder.element;
        if (element instanceof FormElementPickerSingle) {
            final List<String> options = ((FormElementPickerSingle) element).getOptions();
            new AlertDialog.Builder(context)
                    .setTitle(((FormElementPickerSingle) element).getPickerTitle())
                    .setItems(options.toArray(new String[0]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showValue(holder, element, options.get(which));
                        }
                    })
                    .show();
        } else if (element instanceof FormElementPickerDate) {
            final SimpleDateFormat format = new SimpleDateFormat(((FormElementPickerDate) element).getDateFormat());
            Calendar calendar = Calendar.getInstance();
            try {
                calendar.setTime(format.parse(element.getValue()));
            } catch (Exception e) {
                // No parsable date yet: the dialog starts at today.
            }
            new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    Calendar picked = Calendar.getInstance();
                    picked.set(year, month, dayOfMonth);
                    showValue(holder, element, format.format(picked.getTime()));
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)).show();
        }
    }

    private void showValue(RowHolder holder, BaseFormElement element, String value) {
        element.setValue(value);
        if (holder.element == element) {
            holder.value.setText(value);
        }
    }

    private static class RowHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView value;
        BaseFormElement element;

        RowHolder(LinearLayout row) {
            super(row);
        }
    }

    private class FormAdapter extends RecyclerView.Adapter<RowHolder> {

        @Override
        public int getItemCount() {
            return elements.size();
        }

        @Override
        public int getItemViewType(int position) {
            BaseFormElement element = elements.get(position);
            if (element instanceof FormHeader) {
                return TYPE_HEADER;
            }
            if (element instanceof FormElementPickerSingle || element instanceof FormElementPickerDate) {
                return TYPE_PICKER;
            }
            return TYPE_TEXT;
        }

        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(2 * pad, pad, 2 * pad, pad);
            row.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            final RowHolder holder = new RowHolder(row);

            holder.title = new TextView(context);
            row.addView(holder.title);
            if (viewType == TYPE_HEADER) {
                holder.title.setTypeface(Typeface.DEFAULT_BOLD);
                holder.title.setTextSize(18);
            } else if (viewType == TYPE_TEXT) {
                holder.value = new EditText(context);
                holder.value.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (holder.element != null) {
                            holder.element.setValue(s.toString());
                        }
                    }
                });
                row.addView(holder.value);
            } else {
                holder.value = new TextView(context);
                holder.value.setTextSize(16);
                holder.value.setPadding(0, pad, 0, 0);
                row.addView(holder.value);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPicker(holder);
                    }
                });
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RowHolder holder, int position) {
            BaseFormElement element = elements.get(position);
            // The element is attached after setText, so showing a value does not write it back.
            holder.element = null;
            holder.title.setText(element.getTitle());
            if (holder.value != null) {
                if (holder.value instanceof EditText) {
                    holder.value.setInputType(inputType(element));
                }
                holder.value.setHint(element.getHint());
                holder.value.setText(element.getValue());
            }
            holder.element = element;
        }

        private int inputType(BaseFormElement element) {
            if (element instanceof FormElementTextNumber) {
                return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
            }
            if (element instanceof FormElementTextMultiLine) {
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            }
            return InputType.TYPE_CLASS_TEXT;
        }
    }
}
