/*
 * Runs a teacher leave-request form: the user picks a start and end date, picks a reason from a
 * spinner, optionally types a comment, and submits it to a server endpoint. onCreateView wires the
 * views. The date buttons open SelectDateFragment, which writes the chosen date back into the
 * static date buttons, picking one through the static whichDateButton flag. Submit checks the
 * inputs by comparing button and spinner text with their placeholder strings, then starts
 * sendDataToServer. Its background step calls sendData, which builds a form body, posts it and
 * stores the reply code in outResponse. onPostExecute reads that code and either confirms and
 * resets the form or shows a failure toast.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.PrefManager;

public class TeacherLeaveRequest extends Fragment {

    EditText edtReason;
    /**
     * These are static so the static nested SelectDateFragment can set their text; they point at
     * the views of the most recently created form.
     */
    static Button btnSubmit, btnStartDate, btnEndDate;
    Typeface tfRobo;

    /**
     * Static for the same reason as the buttons; it is set in onCreateView, so SelectDateFragment
     * relies on that having run first.
     */
    static CommonClass cc;
    SQLiteDatabase db;
    DatabaseAdapter dbh;

    private Calendar cal;
    private int day;
    private int month;
    private int year;

    /**
     * Set to 1 by the start-date button and 2 by the end-date button just before the picker opens;
     * populateSetDate treats any value other than 1, including the initial 0, as the end date.
     */
    static int whichDateButton = 0;

    Context con;
    Spinner spnReason;
    /**
     * strReason is written only when a spinner position above 0 is chosen; strComments is filled
     * from the text box inside sendData just before posting.
     */
    String strReason = "", strComments = "";
    /**
     * Written on the background thread by sendData and read in onPostExecute, where only the exact
     * value "1" counts as success.
     */
    String outResponse = "";

    LinearLayout llEditText;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreateView, so con is ready for the font, spinner adapter and
        // PrefManager calls that use it.
        con = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.teacher_leave_request_fragment, container, false);

        dbh = new DatabaseAdapter(getActivity());
        db = dbh.getWritableDatabase();
        cc = new CommonClass(getActivity());

        edtReason = rootView.findViewById(R.id.edtReasonInLeaveRequest);
        btnSubmit = rootView.findViewById(R.id.btnSubmitInLeaveRequest);
        btnStartDate = rootView.findViewById(R.id.btnStartDateInLeaveRequest);
        btnEndDate = rootView.findViewById(R.id.btnEndDateInLeaveRequest);
        spnReason = rootView.findViewById(R.id.spnReason);

        llEditText = rootView.findViewById(R.id.llEditTextInLeaveRequest);

        // The field copy is what the spinner listener applies to its text; the local copy on the
        // next line styles the three buttons.
        tfRobo = Typeface.createFromAsset(con.getAssets(), "fonts/Product Sans Regular.ttf");

        Typeface tfRobo = Typeface.createFromAsset(con.getAssets(), "fonts/Product Sans Regular.ttf");
        btnSubmit.setTypeface(tfRobo);
        btnStartDate.setTypeface(tfRobo);
        btnEndDate.setTypeface(tfRobo);

        cal = Calendar.getInstance();
        day = cal.get(Calendar.DAY_OF_MONTH);
        month = cal.get(Calendar.MONTH);
        year = cal.get(Calendar.YEAR);

        // The adapter's order fixes what each spinner position means to the listener and the
        // submit checks below.
        populateReason();

        btnStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears any "required" error left by a failed submit before a new date is picked.
                btnStartDate.setError(null);
                whichDateButton = 1;
                DialogFragment newFragment = new SelectDateFragment();
                newFragment.show(getChildFragmentManager(), "DatePicker");
            }
        });

        btnEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnEndDate.setError(null);
                whichDateButton = 2;
                DialogFragment newFragment = new SelectDateFragment();
                newFragment.show(getChildFragmentManager(), "DatePicker");
            }
        });

        edtReason.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Submit is enabled only while the comment box has text. This makes the later
                // reset in onPostExecute, which sets the text to "", disable submit again through
                // this watcher.
                if (charSequence.length() > 0){

                    llEditText.setBackground(getResources().getDrawable(R.drawable.theme_border));
                    edtReason.setTextColor(getResources().getColor(R.color.themeColor));
                    btnSubmit.setEnabled(true);
                    btnSubmit.setBackground(getResources().getDrawable(R.drawable.gradient_color_orange));
                } else {
                    llEditText.setBackground(getResources().getDrawable(R.drawable.chat_border));
                    edtReason.setTextColor(getResources().getColor(R.color.new_color_11));
                    btnSubmit.setEnabled(false);
                    btnSubmit.setBackground(getResources().getDrawable(R.color.new_color_12));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        spnReason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // Position 0 is the select_reason placeholder. It gets the default style and
                // leaves strReason unchanged. parent.getChildAt(0) is the TextView shown in the
                // closed spinner.
                if (spnReason.getSelectedItemPosition() == 0) {
                    spnReason.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tfRobo);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));

                } else {

                    spnReason.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tfRobo);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));
                    strReason = spnReason.getSelectedItem().toString();

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The online check comes first; offline taps only show the internet alert and skip
                // validation.
                if (cc.isOnline()) {

                    // Each date button shows its placeholder string until a date is picked, so
                    // equality with the resource means nothing was chosen. Only the first missing
                    // item is flagged on each tap, in the order start date, end date, reason.
                    if (btnStartDate.getText().toString().equals(getResources().getString(R.string.start_date)) ||
                            btnEndDate.getText().toString().equals(getResources().getString(R.string.end_date)) ||
                            spnReason.getSelectedItem().toString().equals(getResources().getString(R.string.select_reason))) {
                        if (btnStartDate.getText().toString().equals(getResources().getString(R.string.start_date))){
                            btnStartDate.setError(getResources().getString(R.string.required_field));
                        } else if (btnEndDate.getText().toString().equals(getResources().getString(R.string.end_date))){
                            btnEndDate.setError(getResources().getString(R.string.required_field));
                        } else if (spnReason.getSelectedItem().toString().equals(getResources().getString(R.string.select_reason))) {
                            // The spinner's shown TextView is turned red, given an error marker
                            // and relabelled with the reason string to mark the missing choice.
                            TextView errorText = (TextView)spnReason.getSelectedView();
                            errorText.setError("");
                            errorText.setTextColor(Color.RED);//just to highlight that this is an error
                            errorText.setText(getResources().getString(R.string.reason));
                        }
                    } else {
                        // Only the reason4 choice, the last list entry, requires a typed comment;
                        // the other reasons are sent with whatever the box holds.
                        if (strReason.equals(getResources().getString(R.string.reason4))) {
                            if (!edtReason.getText().toString().equals("")) {
                                new sendDataToServer().execute();
                            } else {
                                edtReason.setError(getResources().getString(R.string.enter_the_reason));
                            }
                        } else {
                            new sendDataToServer().execute();
                        }
                    }
                } else {
                    cc.showAlertForInternet();
                }
            }
        });



        return rootView;
    }

    /**
     * Static nested dialog with no reference to the outer fragment; it reaches the form only
     * through the static buttons, cc and whichDateButton.
     */
    public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog dp;
            dp = new DatePickerDialog(getActivity(), this, year, month, day);

            Calendar calender= Calendar.getInstance();
            // Both the default and the minimum selectable date are the current day, so earlier
            // days cannot be picked.
            dp.getDatePicker().setMinDate(calender.getTimeInMillis());
            return dp;
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            // DatePicker months are zero-based, so index 11 is passed on as 12.
            populateSetDate(year, month + 1, day);
        }

        public void populateSetDate(int year, int month, int day) {
            // Builds an unpadded date such as "...-3-5", parses it with the matching "yyyy-M-d"
            // pattern and reformats it through cc to "...-03-05". This is the "yyyy-MM-dd" form
            // that sendData parses. If parsing fails, date1 stays null and is handed to cc as is.
            final String date = year + "-" + month + "-" + day;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d", Locale.ENGLISH);
            Date date1 = null;
            try {
                date1 = (Date) sdf.parse(date);
                System.out.println(date1);

            } catch (ParseException e) {
                e.printStackTrace();
            }
            final String date2 = cc.formatDateToString(date1, "yyyy-MM-dd", null);
            if (whichDateButton == 1) {

                btnStartDate.setText(date2);
                btnStartDate.setBackground(getResources().getDrawable(R.drawable.calender_selection));
                btnStartDate.setTextColor(getResources().getColor(R.color.themeColor));

            } else {
                btnEndDate.setText(date2);
                btnEndDate.setBackground(getResources().getDrawable(R.drawable.calender_selection));
                btnEndDate.setTextColor(getResources().getColor(R.color.themeColor));
            }

            // The dates are compared only once neither button still shows its placeholder.
            if (btnStartDate.getText().toString().equals(getResources().getString(R.string.start_date))
                    || btnEndDate.getText().toString().equals(getResources().getString(R.string.end_date))) {

            } else {
                // When cc.compareDates returns 1 for the start and end texts, the end button goes
                // back to its placeholder text and an end_date_less alert is shown, so submit will
                // flag the end date as missing.
                int dateEndStart = cc.compareDates(btnStartDate.getText().toString(), btnEndDate.getText().toString());
                Log.e("DateRes", String.valueOf(dateEndStart));
                    if (dateEndStart == 1) {
                        btnEndDate.setText(getResources().getString(R.string.end_date));
                        cc.showAlertWithTitle(getResources().getString(R.string.alert), getResources().getString(R.string.end_date_less));
                    }
            }
        }
    }

    /**
     * Index 0 is the placeholder that the listener and submit checks treat as "no reason"; index
     * 4, reason4, is the entry that requires a comment.
     */
    void populateReason() {
        List<String> myList = new ArrayList<String>();
        myList.add(getResources().getString(R.string.select_reason));
        myList.add(getResources().getString(R.string.reason1));
        myList.add(getResources().getString(R.string.reason2));
        myList.add(getResources().getString(R.string.reason3));
        myList.add(getResources().getString(R.string.reason4));

        ArrayAdapter adapter = new ArrayAdapter(con, android.R.layout.simple_list_item_1, myList);
        spnReason.setAdapter(adapter);
    }

    /**
     * Runs on the AsyncTask's background thread and reads the date buttons and comment box
     * directly. Its only output is outResponse.
     */
    void sendData() {
        // Cleared first so a "1" from an earlier submit cannot be read as success for this one.
        outResponse = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            String strStartDate = btnStartDate.getText().toString();
            String strEndDate = btnEndDate.getText().toString();
            strComments = edtReason.getText().toString();

            // If either date fails to parse, days stays null and string concatenation sends the
            // text "null" as no_of_days.
            String days = null;

            try {
                Date d1 = sdf.parse(strStartDate);
                Date d2 = sdf.parse(strEndDate);

                // The millisecond gap is cut down to whole days. For example, "...-03-05" to
                // "...-03-08" gives 3, and equal dates give 0.
                long diff = d2.getTime() - d1.getTime();

                days = String.valueOf(TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS));
                System.out.println("Days: " + TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS));


            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The request body uses form-style key=value pairs joined by '&', with the typed
            // comment encoded. PrefManager is created once for each value read.
            String strData = "emp_id=" + new PrefManager(con).getEmp_id() + "&from_date=" + btnStartDate.getText().toString() +
                    "&to_date=" + btnEndDate.getText().toString() + "&no_of_days=" + days + "&reason=" + strReason +
                    "&ac_id=" + new PrefManager(con).getAc_Id() + "&branch_id=" + new PrefManager(con).getBranch_id() +
                    "&comment=" + URLEncoder.encode(strComments, "UTF-8");

            // The path is relative, so cc supplies the rest of the address; a null return is
            // handled in the else branch below.
            String getMessage = cc.sendPostData("Attendance_api/addTeacherLeaveRequest", strData);

            // A null reply or a JSON error leaves outResponse empty, which onPostExecute reports
            // as a failure.
            if (getMessage != null) {
                try {
                    JSONObject jRes = new JSONObject(getMessage);
                    // Android's JSONObject.getString coerces a numeric value, so a numeric 1 in
                    // the reply also becomes "1". A missing key throws and leaves outResponse
                    // empty.
                    outResponse = jRes.getString("responsecode");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread around doInBackground, which holds the
     * network call.
     */
    private class sendDataToServer extends AsyncTask<Void, Void, Void> {

        ProgressDialog authProgressDialog;
        /**
         * Before starting background thread
         * Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            // The indeterminate dialog is not cancelable, so it stays up until one of the dismiss
            // calls in onPostExecute.
            authProgressDialog = ProgressDialog.show(getActivity(), "",
                    getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                sendData();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            // Once the fragment is detached, getResources and getActivity can no longer be used,
            // so only the progress dialog is dismissed.
            if (!isAdded()) {
                if (authProgressDialog != null) authProgressDialog.dismiss();
                return;
            }
            if (outResponse.equals("1")) {

                final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(
                        getActivity());
                View sheetView = ((LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.bottom_sheet_dialog, null);
                Button btnConfirm = sheetView.findViewById(R.id.sheetBtnInBottomSheet);
                TextView lblText = sheetView.findViewById(R.id.lblInBottomSheet);
                lblText.setText(R.string.leave_request_raised);
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bottomSheetDialog.dismiss();
                    }
                });
                bottomSheetDialog.setContentView(sheetView);
                // Touching outside does not close the sheet; the confirm button's listener above
                // is the way out.
                bottomSheetDialog.setCanceledOnTouchOutside(false);
                bottomSheetDialog.show();

                // Puts the date buttons back to their placeholder text and default look so the
                // submit checks treat them as unset again. Clearing the comment disables submit
                // through the text watcher, and selecting position 0 restores the spinner's
                // placeholder styling through its listener.
                btnStartDate.setText(getString(R.string.start_date));
                btnStartDate.setBackground(getResources().getDrawable(R.drawable.calender_default));
                btnStartDate.setTextColor(getResources().getColor(R.color.new_color_11));
                btnEndDate.setText(getString(R.string.end_date));
                btnEndDate.setBackground(getResources().getDrawable(R.drawable.calender_default));
                btnEndDate.setTextColor(getResources().getColor(R.color.new_color_11));
                edtReason.setText("");
                llEditText.setBackground(getResources().getDrawable(R.drawable.chat_border));
                edtReason.setTextColor(getResources().getColor(R.color.new_color_11));
                spnReason.setSelection(0);

                if (authProgressDialog != null) authProgressDialog.dismiss();
            } else {
                // Any value other than "1" ends here, including the empty value left by a network,
                // parse or missing-key failure.
                Toast.makeText(getActivity(), getResources().getString(R.string.failed), Toast.LENGTH_SHORT).show();
                if (authProgressDialog != null) authProgressDialog.dismiss();
            }

        }

    }
}
