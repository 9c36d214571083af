/*
 * Lets the teacher choose a start and an end date, then lists the notices in that range along with
 * the teacher's remarks. The two date buttons, the CommonClass instance and whichDateButton are
 * static so that the static nested SelectDateFragment can write the picked date back into the
 * button that opened it. The submit button checks that both dates are picked and that compareDates
 * does not return 1. Only then does RetrieveNotificationHistory run getNoticeHistory in the
 * background to refill the NoticeTeacherHistory table, and displayIntoNoticeContainer draws its
 * rows with rotating backgrounds.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.PrefManager;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

public class NoticeToTecherHistoryFragment extends Fragment {
    /**
     * These are static so SelectDateFragment can reach them without a reference to this fragment.
     * They are assigned in onCreateView and cleared in onDestroyView.
     */
    static Button btnStartDate, btnEndDate;
    Button btnSubInVieHist;
    LinearLayout histsubstilayer;
    TextView histsubtv;
    Context con;
    /**
     * Row counter that picks each row's background. It is never reset, so the colour sequence
     * continues across repeated searches on the same fragment.
     */
    int cnt = 0;
    /**
     * The value 1 routes the picked date to the start button; any other value routes it to the end
     * button.
     */
    static int whichDateButton;
    /**
     * Static so populateSetDate can format the picked date; it is replaced each time onCreateView
     * runs.
     */
    static CommonClass cc;
    DatabaseAdapter NoDa;
    LinearLayout llDetails, llNoRecords;
    SQLiteDatabase NoDb;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.con = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.notice_to_teacher_history_fragment, container, false);
        // A new adapter and writable handle are opened for every view and closed in onDestroyView.
        NoDa = new DatabaseAdapter(getActivity());
        NoDb = NoDa.getWritableDatabase();
        cc = new CommonClass(getActivity());

        btnStartDate = rootView.findViewById(R.id.btnStartDateInNotHist);
        btnEndDate = rootView.findViewById(R.id.btnEndDateInNotHist);
        btnSubInVieHist = rootView.findViewById(R.id.btnSubInNotHist);
        histsubstilayer = rootView.findViewById(R.id.histnotlayer);
        histsubtv = rootView.findViewById(R.id.histsubtvinNot);
        llDetails = rootView.findViewById(R.id.llDetailsInNoticeToTeacherHistory);
        llNoRecords = rootView.findViewById(R.id.llNoRecordsInNoticeToTeacherHistory);

        // Both containers stay hidden until a search finishes.
        llDetails.setVisibility(View.GONE);
        llNoRecords.setVisibility(View.GONE);

        /*choosing start and end dates from a calendar picker*/
        btnStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                whichDateButton = 1;
                // whichDateButton must be set before the picker is shown, so onDateSet writes to
                // the button that opened it.
                DialogFragment newFragment = new SelectDateFragment();
                // The picker is shown through the child fragment manager, so it belongs to this
                // fragment.
                newFragment.show(getChildFragmentManager(), "DatePicker");
            }
        });
        btnEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting 2 sends the date to the end button; populateSetDate sends any value
                // other than 1 there.
                whichDateButton = 2;
                DialogFragment newFragment = new SelectDateFragment();
                newFragment.show(getChildFragmentManager(), "DatePicker");
            }
        });

        /*checks date restrictions*/
        btnSubInVieHist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A button whose text still equals the placeholder string has no picked date. It
                // gets an empty error marker and red text, and no request is sent. The checks run
                // in order, so each tap flags only the first missing date.
                if (btnStartDate.getText().toString().equals(getResources().getString(R.string.start_date))) {
                    btnStartDate.setError("");
                    btnStartDate.setText(getResources().getString(R.string.start_date));
                    btnStartDate.setTextColor(Color.parseColor("#ff0000"));
                } else if (btnEndDate.getText().toString().equals(getResources().getString(R.string.end_date))) {
                    btnEndDate.setError("");
                    btnEndDate.setText(getResources().getString(R.string.end_date));
                    btnEndDate.setTextColor(Color.parseColor("#ff0000"));
                } else if (cc.compareDates(btnStartDate.getText().toString(), btnEndDate.getText().toString()) == 1) {
                    btnEndDate.setText(getResources().getString(R.string.end_date));
                    cc.showAlertWithTitle(getResources().getString(R.string.alert), getResources().getString(R.string.end_date_less));
                } else {
                    // The dates are not passed in; getNoticeHistory reads them from the static
                    // buttons when it runs.
                    new RetrieveNotificationHistory().execute();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This closes the adapter that onCreateView opened for this view.
        NoDa.close();
        // The statics are cleared only while they still point at this view's buttons. A newer
        // instance that has already replaced them therefore keeps its own references.
        if (getView() != null && btnStartDate == getView().findViewById(R.id.btnStartDateInNotHist)) {
            btnStartDate = null;
            btnEndDate = null;
            cc = null;
        }
    }

    /*retrieving notice history async task*/
    private class RetrieveNotificationHistory extends AsyncTask {
        ProgressDialog authProgressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable wait dialog, shown on the main thread before the request.
            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            getNoticeHistory();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                // The dismiss is wrapped so an IllegalArgumentException, which can be thrown when
                // the dialog's window is no longer attached, does not crash the result handler.
                authProgressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            // Draws only while the fragment is still added and has its view, because the result may
            // arrive after it is detached.
            if (isAdded() && getView() != null) {
                displayIntoNoticeContainer();
            }
        }
    }

    /*getting notice history from server using json data*/
    private void getNoticeHistory() {
        try {
            Jsonfunctions jsonobject = new Jsonfunctions();
            // The text of both buttons is read on the worker thread and URL-encoded as path
            // segments. A yyyy-MM-dd value from populateSetDate contains only digits and hyphens,
            // so encoding leaves it unchanged.
            String json = jsonobject.makeServiceCall(Config.ip + "Notification_api/noticeHistoryTeacher/teacher_id/" + (new PrefManager(con).getEmp_id()) + "/from_date/" + URLEncoder.encode(btnStartDate.getText().toString(), "UTF-8") + "/to_date/" + URLEncoder.encode(btnEndDate.getText().toString(), "UTF-8"), 1);
            Log.e("NoticeTeacherurl", Config.ip + "Notification_api/noticeHistoryTeacher/teacher_id/" + (new PrefManager(con).getEmp_id()) + "/from_date/" + URLEncoder.encode(btnStartDate.getText().toString(), "UTF-8") + "/to_date/" + URLEncoder.encode(btnEndDate.getText().toString(), "UTF-8"));
            if (json != null) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // The table is emptied only once a reply has parsed as JSON. A null reply
                    // therefore leaves the previous search's rows in place, and
                    // displayIntoNoticeContainer shows them again.
                    NoDb.delete("NoticeTeacherHistory", null, null);
                    // A responsecode other than "1" leaves the table empty, which leads to the
                    // no-records layout.
                    if (jsonObject.getString("responsecode").equals("1")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("result_arr");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("notice_id", object.getString("notice_id"));
                            contentValues.put("notice_number", object.getString("notice_number"));
                            contentValues.put("notice", object.getString("notice"));
                            // The server's "ad" field is stored as added_on, and its "teacher_id"
                            // field is stored as receiver_id.
                            contentValues.put("added_on", object.getString("ad"));
                            contentValues.put("receiver_id", object.getString("teacher_id"));
                            contentValues.put("seen_status", object.getString("seen_status"));

                            // A JSON null comes back from getString as the text "null". That
                            // value, like an empty string, is stored as "--" so the row shows a
                            // visible placeholder instead of a blank.
                            if (object.getString("remarks") != null && !object.getString("remarks").equalsIgnoreCase("null") && !object.getString("remarks").equals("")) {
                                contentValues.put("remarks", object.getString("remarks"));
                            } else {
                                contentValues.put("remarks", "--");
                            }
                            NoDb.insert("NoticeTeacherHistory", null, contentValues);
                            Log.e("NoticeTeacherHistory", "Inserted");
                        }
                    }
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

    /*displaying notice history into containers*/
    private void displayIntoNoticeContainer() {
        // All rows are read, with no filter or ordering; only the rows stored by the last
        // successful parse are present.
        Cursor curs = NoDb.rawQuery("SELECT * FROM NoticeTeacherHistory", null);
        if (curs.getCount() != 0) {
            curs.moveToFirst();
            // Old items are removed only when there are new rows. With no rows they stay inside
            // the details container, which is then hidden.
            histsubstilayer.removeAllViews();
            histsubtv.setVisibility(View.GONE);

            do {
                View child = getActivity().getLayoutInflater().inflate(R.layout.item_notice_history, null);
                final TextView noticeNumberTv = child.findViewById(R.id.noticenumberTv);
                final TextView dateTv = child.findViewById(R.id.dateTv);
                final TextView noticeTv = child.findViewById(R.id.noticeTv);
                final TextView remarksTv = child.findViewById(R.id.remarksTv);

                String noticeNumberStr = curs.getString(curs.getColumnIndex("notice_number"));
                String noticeStr = curs.getString(curs.getColumnIndex("notice"));
                String dateStr = curs.getString(curs.getColumnIndex("added_on"));
                String remarks = curs.getString(curs.getColumnIndex("remarks"));

                /*changing background of text view*/
                cnt = cnt + 1;
                // The order of the tests matters. Counts 1, 2, 3, 4 give orange, purple, tray and
                // red. A count of 6 gives tray, because the test for 3 comes before the test for
                // 2. A count of 12 gives red, because the test for 4 comes first.
                if (cnt % 4 == 0) {
                    noticeTv.setBackground(getResources().getDrawable(R.drawable.gradient_color_red));
                } else if (cnt % 3 == 0) {
                    noticeTv.setBackground(getResources().getDrawable(R.drawable.gradient_color_tray));
                } else if (cnt % 2 == 0) {
                    noticeTv.setBackground(getResources().getDrawable(R.drawable.gradient_color_purple));
                } else {
                    noticeTv.setBackground(getResources().getDrawable(R.drawable.gradient_color_orange));
                }

                noticeNumberTv.setText(noticeNumberStr);
                dateTv.setText(dateStr);
                noticeTv.setText(noticeStr);
                remarksTv.setText(remarks);

                histsubstilayer.addView(child);
            } while (curs.moveToNext());
            // The cursor is closed on each branch after it has been read.
            curs.close();
            llDetails.setVisibility(View.VISIBLE);
            llNoRecords.setVisibility(View.GONE);
        } else {
            curs.close();
            llDetails.setVisibility(View.GONE);
            llNoRecords.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Being static, the dialog holds no reference to the fragment that opened it. It reaches the
     * buttons, cc and whichDateButton only through the outer class's static fields.
     */
    public static class SelectDateFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The picker opens on the current date from the device calendar.
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // DatePicker months are zero-based, so adding 1 turns 0 into 1 for January before the
            // date is formatted.
            populateSetDate(year, month + 1, day);
        }

        public void populateSetDate(int year, int month, int day) {
            // The parts are joined without zero padding, and the yyyy-M-d pattern below accepts
            // that form; for example, year 5, month 3, day 7 gives "5-3-7".
            String strDate = String.valueOf(year + "-" + month + "-" + day);
            Log.e("Date", strDate);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-M-d", Locale.ENGLISH);
            Date date = null;
            try {
                // If parsing fails, date stays null and is still passed on to formatDateToString.
                date = simpleDateFormat.parse(strDate);
                System.out.println(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The yyyy-MM-dd pattern sets the text that the submit check and the request URL later
            // read.
            String promotionDate = cc.formatDateToString(date, "yyyy-MM-dd", null);
            if (whichDateButton == 1) {
                btnStartDate.setText(promotionDate);
                btnStartDate.setBackground(getResources().getDrawable(R.drawable.calender_selection));
                btnStartDate.setTextColor(getResources().getColor(R.color.themeColor));
                // Clearing the error removes the marker that the submit check set when this date
                // was missing.
                btnStartDate.setError(null);
            } else {
                btnEndDate.setText(promotionDate);
                btnEndDate.setBackground(getResources().getDrawable(R.drawable.calender_selection));
                btnEndDate.setTextColor(getResources().getColor(R.color.themeColor));
                btnEndDate.setError(null);
            }
        }
    }
}
