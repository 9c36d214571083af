/*
 * Collects an exit/re-entry request and posts it. The submit listener validates the form in a
 * fixed order, copies the values into fields, and starts sendRequestToServer. That task runs
 * sendRequest off the UI thread, which leaves the server's responsecode in the shared response
 * field for onPostExecute. The two date buttons double as storage: each shows its label until
 * pickDate writes a yyyy-MM-dd date into it, and the labels are put back after a successful send.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Locale;

import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.DatePickerFragment;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.PrefManager;

/**
 * Tab 0 of Exit_Re_Entry_Activity: the teacher asks for an exit/re-entry visa with the number of
 * months, the from and to dates and the name of the supporting document
 * (POST Incidents_api/addExitReEntry). Exit_ReEntry_Status_fragment lists the requests.
 */
public class Exit_ReEntry_Apply_fragment extends Fragment {

    EditText edtMonths, edtDocument;
    Button btnFromDate, btnToDate, btnSubmit;
    CommonClass cc;
    /**
     * These fields carry the form values and the reply between the submit handler, the background
     * step and onPostExecute.
     */
    String response = "", months = "", fromDate = "", toDate = "", document = "";

    public Exit_ReEntry_Apply_fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.exit_reentry_apply_fragment, container, false);
        edtMonths = (EditText) view.findViewById(R.id.edtMonthsInExit);
        edtDocument = (EditText) view.findViewById(R.id.edtDocumentInExit);
        btnFromDate = (Button) view.findViewById(R.id.btnFromDateInExit);
        btnToDate = (Button) view.findViewById(R.id.btnToDateInExit);
        btnSubmit = (Button) view.findViewById(R.id.btnSubmitInExit);
        cc = new CommonClass(getActivity());

        btnFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the error before opening the picker removes any earlier required-field
                // mark from this button.
                btnFromDate.setError(null);
                pickDate(btnFromDate);
            }
        });
        btnToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnToDate.setError(null);
                pickDate(btnToDate);
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order and stop at the first failure: connectivity, months,
                // from date, to date, document, then date order. Only the first failing field gets
                // an error mark.
                if (!cc.isOnline()) {
                    cc.showAlertForInternet();
                } else if (edtMonths.getText().toString().trim().equals("")) {
                    edtMonths.setError(getResources().getString(R.string.required_field));
                } else if (btnFromDate.getText().toString().equals(getResources().getString(R.string.from_date))) {
                    btnFromDate.setError(getResources().getString(R.string.required_field));
                } else if (btnToDate.getText().toString().equals(getResources().getString(R.string.to_date))) {
                    btnToDate.setError(getResources().getString(R.string.required_field));
                } else if (edtDocument.getText().toString().trim().equals("")) {
                    edtDocument.setError(getResources().getString(R.string.required_field));
                } else if (cc.compareDates(btnFromDate.getText().toString(), btnToDate.getText().toString()) == 1) {
                    cc.showAlertWithTitle(getResources().getString(R.string.alert), getResources().getString(R.string.end_date_less));
                } else {
                    months = edtMonths.getText().toString().trim();
                    fromDate = btnFromDate.getText().toString();
                    toDate = btnToDate.getText().toString();
                    document = edtDocument.getText().toString().trim();
                    new sendRequestToServer().execute();
                }
            }
        });
        return view;
    }

    /* Writes the picked day into the button as yyyy-MM-dd */
    void pickDate(final Button button) {
        // Today's year, month and day are passed to DatePickerFragment in its arguments under the
        // keys year, month and day.
        Calendar cal = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", cal.get(Calendar.YEAR));
        args.putInt("month", cal.get(Calendar.MONTH));
        args.putInt("day", cal.get(Calendar.DAY_OF_MONTH));
        DatePickerFragment date = new DatePickerFragment();
        date.setArguments(args);
        date.setCallBack(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months start at 0, so one is added. Locale.ENGLISH keeps the digits
                // ASCII whatever the device language. For example, monthOfYear 0 and dayOfMonth 7
                // give -01-07 after the four-digit year.
                button.setText(String.format(Locale.ENGLISH, "%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
            }
        });
        // The picker is shown through the child fragment manager, so it belongs to this fragment.
        date.show(getChildFragmentManager(), "Date Picker");
    }

    void sendRequest() {
        try {
            // Only the document text is URL-encoded, as UTF-8; months and the two dates are
            // appended as they are.
            String data = "emp_id=" + new PrefManager(getActivity()).getEmp_id()
                    + "&no_of_months=" + months + "&from_date=" + fromDate + "&to_date=" + toDate
                    + "&document=" + URLEncoder.encode(document, "UTF-8");
            String result = cc.sendPostData("Incidents_api/addExitReEntry", data);
            if (result != null) {
                // A reply that is not JSON or lacks responsecode throws into the outer catch, so
                // response stays empty and the failure toast is shown.
                response = new JSONObject(result).getString("responsecode");
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class sendRequestToServer extends AsyncTask<Void, Void, Void> {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            response = "";
            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            sendRequest();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The dialog is dismissed before the attachment check, so it is not left on screen
            // after the fragment has gone.
            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }
            // getResources needs an attached fragment and getActivity is null without one, so if
            // the user left during the request nothing more is shown.
            if (!isAdded()) {
                return;
            }
            if (response.equals("1")) {
                Toast.makeText(getActivity(), getResources().getString(R.string.submit_succesfully), Toast.LENGTH_SHORT).show();
                edtMonths.setText("");
                edtDocument.setText("");
                // Restoring the labels makes the buttons read as unpicked again for the next
                // request's checks.
                btnFromDate.setText(R.string.from_date);
                btnToDate.setText(R.string.to_date);
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.failed), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
