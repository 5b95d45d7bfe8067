/*
 * Lists uploaded documents as RecyclerView cards and starts a download request when a card is
 * tapped. Each bind reads the project name from the session SharedPreferences, shows the name, a
 * readable upload date and the access type, and picks an icon from the upload file's extension.
 * Tapping a card, or its download icon, which forwards the tap, first checks connectivity. It then
 * builds the file URL from the project name and the stored file path, and passes file name and URL
 * to the hosting activity's write-storage permission request. The hosting activity must be
 * EmpCollabTabActivity or StdCollabTabActivity.
 */
package pk.brivolia.aldermin.Adapters;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import pk.brivolia.aldermin.Activities.EmpCollabTabActivity;
import pk.brivolia.aldermin.Activities.StdCollabTabActivity;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;

public class EmpFileAdapter extends RecyclerView.Adapter<EmpFileAdapter.MyViewHolder> {
    Context _context;
    /**
     * Rows are kept by reference; getItemCount and every bind read this list directly.
     */
    ArrayList<ContentValues> arrlst_vals;
    Activity act;
    /**
     * Scratch slot overwritten on every bind and every card tap, so code must read it right after
     * assigning it.
     */
    ContentValues cv;
    /**
     * Assigned on every bind, either the parsed extension or "?" after a failure, so no value from
     * an earlier row carries over.
     */
    String filetype = "?";
    String TAG = "EmpFileAdap";
    SharedPreferences spref_sess;
    /**
     * _projname is set on each bind, _url and _filename on each tap; each is used straight after
     * being set and replaced by the next bind or tap.
     */
    String _url,_filename,_projname;

    public EmpFileAdapter(Context context, ArrayList<ContentValues> arrlst_vals) {
        _context = context;
        this.arrlst_vals = arrlst_vals;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtvw_name, txtvw_dtupd, txtvw_accstype;
        ImageView imgvw_folder, imgvw_dwnld;
        LinearLayout lnlt_parent;

        public MyViewHolder(View view) {
            super(view);
            lnlt_parent = (LinearLayout) view.findViewById(R.id.lnlt_prnt);
            txtvw_name = (TextView) view.findViewById(R.id.txtvw_foldername);
            txtvw_dtupd = (TextView) view.findViewById(R.id.txtvw_dtupd);
            txtvw_accstype = (TextView) view.findViewById(R.id.txtvw_accstype);
            imgvw_folder = (ImageView) view.findViewById(R.id.imgvw_folder);
            imgvw_dwnld = (ImageView) view.findViewById(R.id.imgvw_dwnld);
            try {
                // A context that is not EmpCollabTabActivity throws ClassCastException, which is
                // caught, and is then cast to StdCollabTabActivity; any other context makes that
                // second cast throw.
                act = (EmpCollabTabActivity) _context;
            } catch (Exception e) {
                act = (StdCollabTabActivity) _context;
            }
        }
    }

    @Override
    public EmpFileAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View root_view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_file, parent, false);

        return new EmpFileAdapter.MyViewHolder(root_view);
    }

    @Override
    public void onBindViewHolder(final EmpFileAdapter.MyViewHolder holder, final int position) {
        // The project name is read again on every bind, so a changed session value reaches rows
        // bound afterwards; the err_notfound string is used when the key is missing.
        spref_sess = _context.getSharedPreferences(_context.getResources().getString(R.string.spref_sess), Context.MODE_PRIVATE);
        _projname = spref_sess.getString(_context.getResources().getString(R.string.TAG_PROJNAME), _context.getResources().getString(R.string.err_notfound));
        cv = arrlst_vals.get(position);

        holder.lnlt_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection nothing is requested and only the err_internet toast
                // appears.
                if(new ConnectivityCheck(_context).isConnected()) {
                    // Re-reads the row for this card's captured position, since cv by now holds
                    // whichever row was bound last.
                    cv = arrlst_vals.get(position);

                    _filename = cv.getAsString(_context.getResources().getString(R.string.TAG_SI_USER_DOC_USERFILENAME));
                    // The url_userdocs string has its "???" token replaced by the project name,
                    // and the last slash-separated segment of the stored path is appended: a path
                    // a/b/report.pdf adds report.pdf.
                    _url = _context.getResources().getString(R.string.url_userdocs).replace("???", _projname) + cv.getAsString(_context.getResources().getString(R.string.TAG_SI_USER_DOC_FILEPATH)).split("/")[cv.getAsString(_context.getResources().getString(R.string.TAG_SI_USER_DOC_FILEPATH)).split("/").length - 1];

                    //asking permission on writing external storage
                    try {
                        ((EmpCollabTabActivity) act).requestWriteStoragePermission(_filename, _url);
                    } catch (ClassCastException e) {
                        ((StdCollabTabActivity) act).requestWriteStoragePermission(_filename, _url);
                    } catch (Exception e) {
                        // This clause catches only non-cast failures from the EmpCollabTabActivity
                        // call; an exception thrown by the StdCollabTabActivity call inside the
                        // sibling catch is not caught here.
                        Log.e(TAG, "onClick: permission access error::" + e.toString());
                    }
                } else {
                    Toast.makeText(_context,_context.getResources().getString(R.string.err_internet),Toast.LENGTH_LONG).show();
                }
            }
        });

        //download icon triggers the parent click
        holder.imgvw_dwnld.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // performClick runs the parent listener above, so both views share one
                // connectivity check and one download path.
                holder.lnlt_parent.performClick();
            }
        });

        holder.txtvw_name.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_USER_DOC_NAME)));

        // Upload dates use the same year-month-day hyphen format as above, with the month mapped
        // one-based into arr_months.
        String[] arr_date = cv.getAsString(_context.getResources().getString(R.string.TAG_SI_USER_DOC_UPLOADDATE)).split("\\-");
        String date = arr_date[2] + " " + act.getResources().getStringArray(R.array.arr_months)[Integer.valueOf(arr_date[1]) - 1] + ", " + arr_date[0];
        holder.txtvw_dtupd.setText(date);

        holder.txtvw_accstype.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_USER_DOC_ACCESSTYPE)));

        try {
            // The extension is piece 1 after splitting the upload file name on dots, so notes.pdf
            // gives pdf; a name with no dot throws ArrayIndexOutOfBoundsException and a missing
            // name throws NullPointerException, and both are caught below.
            filetype = cv.getAsString(_context.getResources().getString(R.string.TAG_SI_USER_DOC_UPLOADFILENAME)).split("\\.")[1];
            Log.e(TAG, "onBindViewHolder: filetype::" + filetype);
        } catch (Exception e) {
            // "?" matches none of the extensions in the chain below, so the row gets the generic
            // ic_file icon.
            filetype = "?";
            Log.e(TAG, "onBindViewHolder: filetype not found!");
        }

        //setting picture according to filetype
        if (filetype.equalsIgnoreCase("ai"))
            holder.imgvw_folder.setImageResource(R.drawable.ic_file_ai);
        else if (filetype.equalsIgnoreCase("css"))
            holder.imgvw_folder.setImageResource(R.drawable.ic_file_css);
        else if (filetype.equalsIgnoreCase("doc") || filetype.equalsIgnoreCase("docx"))
            holder.imgvw_folder.setImageResource(R.drawable.ic_file_doc);
        else if (filetype.equalsIgnoreCase("exe"))
            holder.imgvw_folder.setImageResource(R.drawable.ic_file_exe);
        else if (filetype.equalsIgnoreCase("fla"))
            holder.imgvw_folder.setImageResource(R.drawable.ic_file_fla);
        else if (filetype.equalsIgnoreCase("html"))
            holder.imgvw_folder.setImageResource(R.drawable.ic_file_html);
        else if (filetype.equalsIgnoreCase("iso"))
            holder.imgvw_folder.setImageResource(R.drawable.ic_file_iso);
        else if (filetype.equalsIgnoreCase("js"))
            holder.imgvw_folder.setImageResource(R.drawable.ic_file_js);
        else if (filetype.equalsIgnoreCase("mp3"))
            holder.imgvw_folder.setImageResource(R.drawable.ic_file_mp3);
        else if (filetype.equalsIgnoreCase("mp4"))
            holder.imgvw_folder.setImageResource(R.drawable.ic_file_mp4);
        else if (filetype.equalsIgnoreCase("pdf"))
            holder.imgvw_folder.setImageResource(R.drawable.ic_file_pdf);
        else if (filetype.equalsIgnoreCase("png"))
            holder.imgvw_folder.setImageResource(R.drawable.ic_file_png);
        else if (filetype.equalsIgnoreCase("ppt") || filetype.equalsIgnoreCase("pptx"))
            holder.imgvw_folder.setImageResource(R.drawable.ic_file_ppt);
        else if (filetype.equalsIgnoreCase("psd"))
            holder.imgvw_folder.setImageResource(R.drawable.ic_file_psd);
        else if (filetype.equalsIgnoreCase("txt"))
            holder.imgvw_folder.setImageResource(R.drawable.ic_file_txt);
        else if (filetype.equalsIgnoreCase("xls"))
            holder.imgvw_folder.setImageResource(R.drawable.ic_file_xls);
        else if (filetype.equalsIgnoreCase("zip"))
            holder.imgvw_folder.setImageResource(R.drawable.ic_file_zip);
        else if (filetype.equalsIgnoreCase("jpg") || filetype.equalsIgnoreCase("jpeg"))
            holder.imgvw_folder.setImageResource(R.drawable.ic_file_jpg);
        else
            holder.imgvw_folder.setImageResource(R.drawable.ic_file);
    }

    @Override
    public int getItemCount() {
        // One card per row in the list.
        return arrlst_vals.size();
    }
}
