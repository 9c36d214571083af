/*
 * Shows one card for a pending lesson and lets the teacher ask for extra classes for it.
 * onCreateView opens the database, reads the lesson details and ids from the arguments, and calls
 * populateDetails directly, with no server fetch. populateDetails fills the card and wires its
 * submit button to postExtraRequestToServer. That task sends the ids and the spinner's choice
 * through postExtraRequest on a background thread. It then either confirms and returns to the
 * pending list, or shows an alert. The database is closed in onDestroyView.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.json.JSONException;
import org.json.JSONObject;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.PrefManager;

public class TeachPlanExtraClassRequestFragment extends Fragment {
    Context con;
    LinearLayout llTpHolder;
    SQLiteDatabase db;
    DatabaseAdapter dba;
    CommonClass cc;
    /**
     * Display strings and ids all come from the arguments and stay null when none were given.
     */
    String strOldChap,strGrade,strSection,strSub,strDate,strTime,subject_id,class_id,section_id,progress_id;
    /**
     * Set by postExtraRequest only when the reply parses; it is not cleared between requests.
     */
    String response;
    /**
     * Assigned when the card is built and read by postExtraRequest when the request is sent.
     */
    Spinner spnExtraClass;

    public TeachPlanExtraClassRequestFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        con = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment

        if (container != null) {
            // Clearing the container drops any views the parent placed there before this layout is
            // shown.
            container.removeAllViews();
        }

        View rootView = inflater.inflate(R.layout.tp_pending_list, container, false);

        dba = new DatabaseAdapter(getActivity());
        db = dba.getWritableDatabase();
        cc = new CommonClass(getActivity());

        llTpHolder=(LinearLayout)rootView.findViewById(R.id.llTpProgressHolder);
        ImageView btnBack=(ImageView)rootView.findViewById(R.id.btnBackInTpPending);
        btnBack.setVisibility(View.VISIBLE);
        // Back replaces the content of this layout's container with the pending list, through the
        // child fragment manager.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment f1 = new TeachPlanPendingListFragment();
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.replace(R.id.scTeachPlanDetailsInTpPending, f1);
                ft.commit();
            }
        });

        llTpHolder.removeAllViews();

        if(getArguments()!=null) {

            strOldChap=getArguments().getString("chapter");
            strGrade=getArguments().getString("grade");
            strSection=getArguments().getString("section");
            strSub=getArguments().getString("subject");
            strDate=getArguments().getString("date");
            strTime=getArguments().getString("time");
            subject_id=getArguments().getString("subject_id");
            class_id=getArguments().getString("class_id");
            section_id=getArguments().getString("section_id");
            progress_id=getArguments().getString("progress_id");

        }

        // The card is built synchronously from the arguments, so the layout has it as soon as it
        // is returned.
        populateDetails();
        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (db != null) {
            db.close();
        }
    }

    void populateDetails() {
        llTpHolder.removeAllViews();

        // Without an attached activity no card is built, and the holder stays empty.
        if (getActivity() != null) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            // Inflated without a parent, so the item's root layout parameters are not applied
            // until addView.
            View viewHierarchy = inflater.inflate(R.layout.item_tp_extra_class_req, null);
            TextView lblChapter = (TextView) viewHierarchy.findViewById(R.id.lblChapterInTPExtraItem);
            TextView lblTimings = (TextView) viewHierarchy.findViewById(R.id.lblTimingsInTPExtraItem);
            final Button btnSubmit = (Button) viewHierarchy.findViewById(R.id.btnSubmitInTPExtraItem);
            TextView lblGrade = (TextView) viewHierarchy.findViewById(R.id.lblGradeInTPExtraItem);
            TextView lblSection = (TextView) viewHierarchy.findViewById(R.id.lblSectionInTPExtraItem);
            TextView lblSubject = (TextView) viewHierarchy.findViewById(R.id.lblSubjectInTPExtraItem);
            TextView lblDate = (TextView) viewHierarchy.findViewById(R.id.lblDateInTPExtraItem);
            spnExtraClass = (Spinner)viewHierarchy.findViewById(R.id.spnExtraClassNeeded);


            lblChapter.setText(strOldChap);
            lblTimings.setText(strTime);
            lblGrade.setText(strGrade);
            lblSection.setText(strSection);
            lblSubject.setText(strSub);
            lblDate.setText(strDate);
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new postExtraRequestToServer().execute();
                }
            });
            llTpHolder.addView(viewHierarchy);
        }


    }

    void postExtraRequest() {
        try {
            // The body joins the teacher, subject, class, section and progress ids, the spinner's
            // selected item and ac_id. Concatenation turns a null value into the text "null".
            String strResult = cc.sendPostData("TeachPlan_api/extraClassRequest", "teacher_id=" + new PrefManager(con).getEmp_id()+"&subject_id="+subject_id+"&class_id="+class_id+"&section_id="+section_id+"&progress_id="+progress_id+"&class_required="+spnExtraClass.getSelectedItem()+"&ac_id="+new PrefManager(con).getAc_Id());

            if (strResult != null) {
                JSONObject k1;
                try {
                    k1 = new JSONObject(strResult);
                    // A reply without responsecode throws here and is caught, leaving response
                    // unchanged.
                    response = k1.getString("responsecode");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

    }

    public class postExtraRequestToServer extends AsyncTask<Void, Void, Void> {
        ProgressDialog authProgressDialog;

        /**
         * Shows a non-cancellable wait dialog, which onPostExecute dismisses after the post
         * finishes.
         */
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(con, "",
                    getString(R.string.pls_wait), true, false);


        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                postExtraRequest();
            } catch (Exception e) {
                e.printStackTrace();

            }
            return null;
        }

        protected void onPostExecute(Void result) {
            authProgressDialog.dismiss();

            // Only "1" counts as success. A null or other code shows the alert instead, and both
            // outcomes are skipped once the fragment has lost its activity.
            if("1".equals(response) && getActivity() != null) {
                Toast.makeText(con, getString(R.string.updateed_success), Toast.LENGTH_SHORT).show();
                // On success the activity's fragment manager swaps the pending list into the
                // container, ending this screen.
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                TeachPlanPendingListFragment fragment = new TeachPlanPendingListFragment();
                fragmentTransaction.replace(R.id.scTeachPlanDetailsInTpPending, fragment);
                fragmentTransaction.commit();
            }else if (getActivity() != null) {
                cc.showAlertWithTitle(getString(R.string.alert),getString(R.string.went_wrong));
            }

        }

    }
}
