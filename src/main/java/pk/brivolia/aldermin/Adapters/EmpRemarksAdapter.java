/*
 * Shows one card per student with a serial number, an upper-cased first name, the father's name,
 * the admission number and an editable remark. Typed remarks are collected as student-id/remark
 * pairs in the host EmpAcademicsTabActivity's arrlst_nmpair_rmrks list, which the constructor
 * replaces with an empty one, so building a new adapter drops the remarks gathered before. Each
 * bind detaches the holder's old TextWatcher, shows the stored remark for the new row, then
 * attaches a watcher tied to that row. This way recycled cards neither display nor overwrite
 * another student's remark.
 */
package pk.brivolia.aldermin.Adapters;

import android.content.ContentValues;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import pk.brivolia.aldermin.Activities.EmpAcademicsTabActivity;
import pk.brivolia.aldermin.R;

public class EmpRemarksAdapter extends RecyclerView.Adapter<EmpRemarksAdapter.MyViewHolder> {
    String TAG="RmrkAdap" ;
    Context _context ;
    ContentValues cv ;
    ArrayList<ContentValues> _arrlst_vals  ;
    EmpAcademicsTabActivity act; ;
    ArrayList<View> arrlst_vwss = new ArrayList<>();

    public EmpRemarksAdapter(Context context, ArrayList<ContentValues> list ){
        _context = context;
        _arrlst_vals = list;
        // The context must be an EmpAcademicsTabActivity, or this cast throws ClassCastException.
        act= (EmpAcademicsTabActivity)_context  ;
        act. arrlst_nmpair_rmrks = new ArrayList<>();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_rmrks, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int pos) {
        final int position = pos;
        // Overwritten per bind; the watcher re-reads its row from the list by position instead of
        // using this field.
        cv  = _arrlst_vals.get(position);
            String rollno =cv. getAsString(_context.getResources().getString(R.string.TAG_SI_STUDENTS_ROLLNO));
            if (rollno.equals("")||rollno.equalsIgnoreCase("null")){
            }else{
                if (rollno.equals(null)){
                }else{
                }
            }
        holder.snum.setText("#"+(position+1));
        // A missing first name or father's name makes toUpperCase throw NullPointerException; the
        // case conversion uses the default locale.
        holder.name.setText( cv.getAsString(_context.getResources().getString(R.string.TAG_SI_STUDENTS_FNAME)).toUpperCase());
        holder.fname.setText( "(child of: "+cv.getAsString(_context.getResources().getString(R.string.TAG_SI_STUDENTS_FATHERNAME)).toUpperCase()+")");
        holder.admissno.setText( cv.getAsString(_context.getResources().getString(R.string.TAG_SI_STUDENTS_ADDMISSIONNO)));


        // The watcher of the row this holder showed before is removed, and the stored remark
        // of this student is shown before the new watcher is added.
        if (holder.watcher != null) {
            holder.edtxt_rmrks.removeTextChangedListener(holder.watcher);
        }
        String rmrk_shown = "";
        String sid_shown = cv.getAsString(_context.getResources().getString(R.string.TAG_SI_STUDENTS_ID));
        // The scan has no break, so if two pairs ever shared an id the later one would be shown;
        // with no match the field stays empty.
        for (NameValuePair p : act.arrlst_nmpair_rmrks) {
            if (p.getName().equals(sid_shown)) {
                rmrk_shown = p.getValue();
            }
        }
        // This runs while no watcher is attached; otherwise setText would fire onTextChanged and
        // store a pair, even an empty one, for every student merely scrolled past.
        holder.edtxt_rmrks.setText(rmrk_shown);
        holder.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                NameValuePair nmpair =null ;

                // An existing pair for this student is replaced at the same index, which keeps
                // list order; otherwise a new pair is appended. foundvalue turns false on each
                // mismatch and the loop breaks on a match, so after the loop it is false only when
                // nothing matched. With pairs for ids 7 and 9, typing for 9 replaces index 1, and
                // typing for 12 appends at index 2.
                Boolean foundvalue =true ;
                Log.e(TAG, "onTextChanged: a");
                // The empty case needs its own branch, because the loop would not run and
                // foundvalue would stay true, so nothing would be added.
                if ( act. arrlst_nmpair_rmrks.size()>0){
                    for (int k = 0; k <act. arrlst_nmpair_rmrks. size(); k++) {
                        nmpair =act. arrlst_nmpair_rmrks.get(k);
                        String id = nmpair.getName();
                        String rmrks = nmpair.getValue();
                        String studentid = _arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_STUDENTS_ID));

                        Log.e(TAG, "onTextChanged: id::"+id+ ", rmrks::" +rmrks  );
                        if (id.equals(studentid)) {
                            foundvalue =true ;
                            nmpair = new BasicNameValuePair(studentid, holder. edtxt_rmrks.getText().toString());
                            // BasicNameValuePair has no setter, so the pair is swapped by removing
                            // it and inserting the new one at k.
                            act. arrlst_nmpair_rmrks.remove(k);
                            act. arrlst_nmpair_rmrks.add(k, nmpair);
                            break;
                        }else{
                            foundvalue =false;
                        }
                    }
                    if(!foundvalue){
                        nmpair = new BasicNameValuePair( _arrlst_vals. get(position).getAsString(act.getResources().getString(R.string.TAG_SI_STUDENTS_ID)), holder. edtxt_rmrks.getText().toString());
                        act. arrlst_nmpair_rmrks.add(nmpair);
                        foundvalue=false ;
                    }
                }else{
                    nmpair = new BasicNameValuePair( _arrlst_vals. get(position).getAsString(act.getResources().getString(R.string.TAG_SI_STUDENTS_ID)), holder. edtxt_rmrks.getText().toString());
                    act. arrlst_nmpair_rmrks.add(nmpair);
                    foundvalue=false ;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        holder.edtxt_rmrks.addTextChangedListener(holder.watcher);
    }
    @Override
    public int getItemCount() {
        return _arrlst_vals.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView snum,name,fname,admissno ;
        EditText edtxt_rmrks ;
        /**
         * Holds the watcher attached at the last bind, so the next bind removes exactly that one
         * before adding its own.
         */
        TextWatcher watcher ;
        public MyViewHolder(View view) {
            super(view);
            arrlst_vwss.add(view);
            snum = (TextView)view.findViewById(R.id.txtvw_snum);
            name = (TextView)view.findViewById(R.id.txtvw_stdname);
            fname = (TextView)view.findViewById(R.id.txtvw_fname2);
            admissno = (TextView)view.findViewById(R.id.txtvw_admisno2);
           edtxt_rmrks = (EditText)view.findViewById(R.id.edtxt_rmrks);
        }
    }
}
