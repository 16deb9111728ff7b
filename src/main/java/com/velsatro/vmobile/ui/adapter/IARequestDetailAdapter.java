/*
 * Renders a list of request parameter fields as form rows and writes what the user enters back
 * into each Fields object. getView recycles one row layout holding five editors (checkbox,
 * spinner, number box, text box, date text), and configureViewHolder shows only the editor that
 * matches the field's type code and rebinds its listeners to the current field. Listeners save
 * values at different moments: on click for checkboxes, on selection for lookups, on date set for
 * dates, on focus loss for numbers, and on every edit plus focus loss for text. Because rows are
 * recycled, any text watcher left from a previous binding is removed before new text is set.
 */
package com.velsatro.vmobile.ui.adapter;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.ia.request.params.Fields;
import com.velsatro.vmobile.api.to.ia.request.params.LookupValues;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class IARequestDetailAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Shared with the caller: bound rows write values into these objects, and lookup rows may
     * prepend a placeholder entry to their lists.
     */
    private List<Fields> items;
    private Context context;

    public IARequestDetailAdapter(Context context, List<Fields> items) {
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int arg0) {
        return items.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return items.get(arg0).hashCode();
    }

    /**
     * Looks up every sub-view once, when a row is first inflated; getView keeps the holder in the
     * row's tag so recycled rows skip these lookups.
     */
    protected void initViewHolder(View v, ViewHolder holder) {
        holder.booleanContainer = (LinearLayout) v.findViewById(R.id.list_ia_request_detail_item_container_boolean);
        holder.booleanCheck = (CheckBox) v.findViewById(R.id.list_ia_request_detail_item_check);
        holder.booleanHint = (TextView) v.findViewById(R.id.list_ia_request_detail_item_boolean_name);
        holder.lookupContainer = (LinearLayout) v.findViewById(R.id.list_ia_request_detail_item_container_lookup);
        holder.lookupSpinner = (Spinner) v.findViewById(R.id.list_ia_request_detail_item_lookup_value);
        holder.lookupHint = (TextView) v.findViewById(R.id.list_ia_request_detail_item_lookup_name);
        holder.numberContainer = (LinearLayout) v.findViewById(R.id.list_ia_request_detail_item_container_number);
        holder.numberValue = (EditText) v.findViewById(R.id.list_ia_request_detail_item_number_value);
        holder.numberHint = (TextView) v.findViewById(R.id.list_ia_request_detail_item_number_name);
        holder.textContainer = (LinearLayout) v.findViewById(R.id.list_ia_request_detail_item_container_text);
        holder.textValue = (EditText) v.findViewById(R.id.list_ia_request_detail_item_text_value);
        holder.textHint = (TextView) v.findViewById(R.id.list_ia_request_detail_item_text_name);
        holder.dateContainer = (LinearLayout) v.findViewById(R.id.list_ia_request_detail_item_container_date);
        holder.dateValue = (TextView) v.findViewById(R.id.list_ia_request_detail_item_date_value);
        holder.dateHint = (TextView) v.findViewById(R.id.list_ia_request_detail_item_date_name);
    }

    /**
     * Dispatches on field.getType(). Each branch shows its own container and hides the other four,
     * because a recycled row may last have shown a different type. The position argument is not
     * read.
     */
    protected void configureViewHolder(final Fields field, final ViewHolder holder, int position) {
        if(field.getType() == FieldType.IAParamTypeBoolean) {
            holder.booleanContainer.setVisibility(View.VISIBLE);
            holder.lookupContainer.setVisibility(View.GONE);
            holder.numberContainer.setVisibility(View.GONE);
            holder.textContainer.setVisibility(View.GONE);
            holder.dateContainer.setVisibility(View.GONE);
            holder.booleanHint.setText(setupRequiredHintDisplay(field));
            // Only the value "1" (ignoring case) checks the box; any other string leaves it
            // unchecked.
            holder.booleanCheck.setChecked(field.getValue().equalsIgnoreCase("1")?true:false);
            // A fresh listener replaces the one from a recycled row, so clicks write "1" or "0" to
            // the field now bound.
            holder.booleanCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    field.setValue(holder.booleanCheck.isChecked()?"1":"0");
                }
            });
        } else if(field.getType() == FieldType.IAParamTypeLookup) {
            holder.booleanContainer.setVisibility(View.GONE);
            holder.lookupContainer.setVisibility(View.VISIBLE);
            holder.numberContainer.setVisibility(View.GONE);
            holder.textContainer.setVisibility(View.GONE);
            holder.dateContainer.setVisibility(View.GONE);
            holder.lookupHint.setText(setupRequiredHintDisplay(field));
            // Prepends a placeholder entry with key "-1" unless the list already starts with one,
            // so repeated binds of the same field add it only once; a null or empty list gets no
            // placeholder.
            if(field.getLookupValues() != null && field.getLookupValues().size() > 0 && !field.getLookupValues().get(0).getKey().equalsIgnoreCase("-1")) {
                LookupValues fieldLook = new LookupValues();
                fieldLook.setValue("Selecione");
                fieldLook.setKey("-1");
                field.getLookupValues().add(0, fieldLook);
            }
            setupSpinner(field, holder);
        } else if(field.getType() == FieldType.IAParamTypeDate) {
            holder.booleanContainer.setVisibility(View.GONE);
            holder.lookupContainer.setVisibility(View.GONE);
            holder.numberContainer.setVisibility(View.GONE);
            holder.textContainer.setVisibility(View.GONE);
            holder.dateContainer.setVisibility(View.VISIBLE);
            holder.dateHint.setText(setupRequiredHintDisplay(field));
            // Shows the stored text as it is; the picker below does not parse it.
            holder.dateValue.setText(field.getValue());
            holder.dateValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker always opens on today's date, not on the stored value.
                    final Calendar newCalendar = Calendar.getInstance();
                    DatePickerDialog StartTime = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                        // Two-digit day and month and a four-digit year, separated by slashes;
                        // this string is both shown and stored.
                        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            Calendar newDate = Calendar.getInstance();
                            // monthOfYear is zero-based like Calendar.set, so it is passed through
                            // unchanged.
                            newDate.set(year, monthOfYear, dayOfMonth);
                            String dd = dateFormatter.format(newDate.getTime());
                            holder.dateValue.setText(dd);
                            field.setValue(dd);
                        }
                    }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                    StartTime.show();
                }
            });
        } else if(field.getType() == FieldType.IAParamTypeInt || field.getType() == FieldType.IAParamTypeDecimal) {
            holder.booleanContainer.setVisibility(View.GONE);
            holder.lookupContainer.setVisibility(View.GONE);
            holder.numberContainer.setVisibility(View.VISIBLE);
            holder.textContainer.setVisibility(View.GONE);
            holder.dateContainer.setVisibility(View.GONE);
            holder.numberHint.setText(setupRequiredHintDisplay(field));
            // Removing the old watcher before setText keeps the stored value from being
            // reformatted on load and keeps watchers from piling up on a recycled view; Int rows
            // end up with no watcher.
            if(holder.numberWatcher != null) {
                holder.numberValue.removeTextChangedListener(holder.numberWatcher);
                holder.numberWatcher = null;
            }
            holder.numberValue.setText(field.getValue());
            if(field.getType() == FieldType.IAParamTypeInt) {
                holder.numberValue.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else if(field.getType() == FieldType.IAParamTypeDecimal) {
                // Decimal rows take digits and a sign only; the watcher below supplies the decimal
                // point by treating the typed digits as hundredths.
                holder.numberValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                holder.numberWatcher = new TextWatcher() {
                    private String current = "";
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // current holds the text this watcher last wrote, so the change caused by
                        // its own setText is skipped; the listener is also detached around setText
                        // so it does not re-enter.
                        if (!s.toString().equals(current)) {
                            holder.numberValue.removeTextChangedListener(this);

                            // Keeps digits and minus signs and drops the separators and currency
                            // text left by the previous formatting.
                            String cleanString = s.toString().replaceAll("[^0-9-]", "");

                            // Clearing the field, or a lone minus sign, leaves nothing to parse and
                            // is kept as it is.
                            if (cleanString.isEmpty() || cleanString.equals("-")) {
                                current = "";
                                holder.numberValue.addTextChangedListener(this);
                                return;
                            }
                            // Digits shift in from the right: typing 1, 2, 3, 4 gives 1234, which
                            // divided by 100 is 12.34; typing 5 after "12.34" yields 12345, so
                            // 123.45.
                            double parsed = Double.parseDouble(cleanString);
                            // The default locale's currency format supplies the grouping and
                            // decimal separators; with its symbol stripped, a US locale turns
                            // "$12.34" into "12.34", and other locales give other text.
                            String formatted = NumberFormat.getCurrencyInstance().format((parsed / 100));
                            String newValue = formatted.replace(NumberFormat.getCurrencyInstance().getCurrency().getSymbol(), "");

                            current = newValue;
                            holder.numberValue.setText(newValue);
                            // Puts the cursor at the end so new digits keep entering from the
                            // right.
                            holder.numberValue.setSelection(newValue.length());
                            holder.numberValue.addTextChangedListener(this);
                        }
                    }
                };
                holder.numberValue.addTextChangedListener(holder.numberWatcher);
            }
            // Done or Search closes the keyboard and consumes the action; other actions return
            // false and fall through to default handling.
            holder.numberValue.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(holder.numberValue.getWindowToken(), 0);
                        return true;
                    }
                    return false;
                }
            });
            // Number values reach the field only when the box loses focus, either Int or Decimal.
            holder.numberValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                private String current = "";
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(!hasFocus) {
                        field.setValue(holder.numberValue.getText().toString());
                    }
                }
            });
        } else if(field.getType() == FieldType.IAParamTypeString) {
            holder.booleanContainer.setVisibility(View.GONE);
            holder.lookupContainer.setVisibility(View.GONE);
            holder.numberContainer.setVisibility(View.GONE);
            holder.textContainer.setVisibility(View.VISIBLE);
            holder.dateContainer.setVisibility(View.GONE);
            holder.textHint.setText(setupRequiredHintDisplay(field));
            // The previous watcher writes into the field this row last showed; removing it before
            // setText stops this row's value from overwriting that other field.
            if(holder.textWatcher != null) {
                holder.textValue.removeTextChangedListener(holder.textWatcher);
                holder.textWatcher = null;
            }
            holder.textValue.setText(field.getValue());

            holder.textValue.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(holder.textValue.getWindowToken(), 0);
                        return true;
                    }
                    return false;
                }
            });

            holder.textValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(!hasFocus) {
                        field.setValue(holder.textValue.getText().toString());
                    }
                }
            });
            // Text rows also save on every edit; the watcher is added after setText, so loading
            // the value triggers no write.
            holder.textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    field.setValue(holder.textValue.getText().toString());
                }
            };
            holder.textValue.addTextChangedListener(holder.textWatcher);
        }
    }

    /**
     * Boolean rows never get the marker; other types get a "* " prefix when getRequired() equals
     * 1.0, e.g. a required field named Amount shows "* Amount".
     */
    private String setupRequiredHintDisplay(Fields field) {
        String display = "";
        if(field.getType() == FieldType.IAParamTypeBoolean) {
            display = field.getName();
        } else {
            if(field.getRequired() == 1.0) {
                display = "* " + field.getName();
            } else {
                display = field.getName();
            }
        }
        return display;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a row and attaches a holder only when no recycled view is offered, then always
        // rebinds the holder to the item at position.
        View v = convertView;
        ViewHolder holder;
        if (v == null) {
            holder = new ViewHolder();
            v = inflater.inflate(getLayoutToInflate(), parent, false);
            v.setTag(holder);
            initViewHolder(v, holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        configureViewHolder(items.get(position), holder, position);
        return v;
    }

    private void setupSpinner(final Fields nfField, final ViewHolder nv) {
        // Both views inflate a new TextView on each call and show each entry's value, not its key;
        // the backing list is the field's own list, placeholder included.
        ArrayAdapter<LookupValues> adapterTimeSpinner = new ArrayAdapter<LookupValues>(context, R.layout.spinner_item_classtime, nfField.getLookupValues()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView n = (TextView) TextView.inflate(context, R.layout.spinner_item_classtime, null);
                n.setText(getItem(position).getValue());
                return n;
            }
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView n = (TextView) TextView.inflate(context, R.layout.spinner_item_drop_classtime, null);
                n.setText(getItem(position).getValue());
                return n;
            }
        };
        nv.lookupSpinner.setAdapter(adapterTimeSpinner);
        List<LookupValues> lookups = nfField.getLookupValues();
        // Selects the first entry whose key equals the stored value; with no match the spinner
        // stays at its default first position, which is the placeholder when one was added.
        if (lookups != null && nfField.getValue() != null) {
            for (int i = 0; i < lookups.size(); i++) {
                if (nfField.getValue().equals(lookups.get(i).getKey())) {
                    nv.lookupSpinner.setSelection(i);
                    break;
                }
            }
        }
        // Selecting an entry stores its key, so choosing the placeholder stores "-1".
        nv.lookupSpinner.setOnItemSelectedListener(getSelectedSpinnerListener(nfField));
    }

    private Spinner.OnItemSelectedListener getSelectedSpinnerListener(final Fields nfField) {
        return new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // arg2 is a position in the same list the spinner's adapter shows, so it indexes
                // the chosen entry.
                LookupValues selectedLookup = nfField.getLookupValues().get(arg2);
                nfField.setValue(selectedLookup.getKey());
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        };
    }

    /**
     * One holder per row holds the editors for all five types; the watcher fields keep the
     * listeners that were added, so a later bind can remove them.
     */
    private class ViewHolder {
        private LinearLayout booleanContainer;
        private TextView booleanHint;
        private CheckBox booleanCheck;
        private LinearLayout lookupContainer;
        private TextView lookupHint;
        private Spinner lookupSpinner;

        private LinearLayout numberContainer;
        private TextView numberHint;
        private EditText numberValue;
        private TextWatcher numberWatcher;

        private LinearLayout textContainer;
        private TextView textHint;
        private EditText textValue;
        private TextWatcher textWatcher;

        private LinearLayout dateContainer;
        private TextView dateHint;
        private TextView dateValue;
    }

    /**
     * Protected so a subclass can supply another row layout that uses the same view ids.
     */
    protected int getLayoutToInflate() {
        return R.layout.list_ia_request_detail_item;
    }

    /**
     * Type codes compared with Fields.getType() to choose the editor; Int and Decimal share the
     * number editor.
     */
    public class FieldType {

        public final static int IAParamTypeBoolean = 3;
        public final static int IAParamTypeLookup = 18;
        public final static int IAParamTypeDate = 5;
        public final static int IAParamTypeInt = 11;
        public final static int IAParamTypeDecimal = 7;
        public final static int IAParamTypeString = 16;
    }

}
