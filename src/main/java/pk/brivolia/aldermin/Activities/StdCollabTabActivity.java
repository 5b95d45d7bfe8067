/*
 * Adds seven pages to TabPagesActivity and runs a document download in three steps.
 * requestWriteStoragePermission stores the name and URL; granting write permission triggers a read
 * permission request; granting that starts downloadfile. The task saves the file under
 * Aldermin/UserDocuments on external storage behind a progress dialog, then opens it in a viewer
 * chosen by its extension through a FileProvider URI. _filename and _url are shared between the
 * request and the task, so a second request made before the task runs replaces them. onDestroy
 * cancels the task and closes its dialog.
 */
package pk.brivolia.aldermin.Activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import pk.brivolia.aldermin.Fragments.EmpBlogFragment;
import pk.brivolia.aldermin.Fragments.EmpDocFragment;
import pk.brivolia.aldermin.Fragments.EmpEventFragment;
import pk.brivolia.aldermin.Fragments.EmpNewsFragment;
import pk.brivolia.aldermin.Fragments.StdEmailFragment;
import pk.brivolia.aldermin.Fragments.StdGalleryFragment;
import pk.brivolia.aldermin.Fragments.StdTaskFragment;

/**
 * A student's collaboration pages, opened from StdCollabActivity's buttons. Like
 * EmpCollabTabActivity it downloads and opens the files of the documents page (EmpFileAdapter).
 */
public class StdCollabTabActivity extends TabPagesActivity {

    /**
     * Request codes that tell the two permission answers apart in onRequestPermissionsResult; they
     * only need to differ from each other.
     */
    int WRITE_STORAGE_PERMISSION_CODE = 124;
    int READ_STORAGE_PERMISSION_CODE = 123;
    String _filename, _url;//file name and url of the document to download
    /**
     * Held so that onDestroy can cancel the most recently started download.
     */
    downloadfile task_dl;

    @Override
    void addPages() {
        // Index 0 of seven; positions run up to 6, which opens the news page.
        addFrag(new EmpDocFragment(), "Documents");
        addFrag(new StdGalleryFragment(), "Gallery");
        addFrag(new StdTaskFragment(), "Tasks");
        addFrag(new EmpBlogFragment(), "Blog");
        addFrag(new StdEmailFragment(), "Emails");
        addFrag(new EmpEventFragment(), "Events");
        addFrag(new EmpNewsFragment(), "News");
    }

    //write storage permission, then read storage permission, then the download
    public void requestWriteStoragePermission(String filename, String url) {
        // Kept for downloadfile, which reads them only when it runs after both permission answers.
        _filename = filename;
        _url = url;
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_STORAGE_PERMISSION_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial, or an empty result from an interrupted request, only logs and ends the chain,
        // so nothing is downloaded.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Log.e(TAG, "onRequestPermissionsResult: permission_denied");
        } else if (requestCode == WRITE_STORAGE_PERMISSION_CODE) {
            // Read permission is asked for only after write is granted, and the download waits for
            // this second grant.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_STORAGE_PERMISSION_CODE);
        } else if (requestCode == READ_STORAGE_PERMISSION_CODE) {
            // A new task is made each time because an AsyncTask instance can run only once.
            task_dl = new downloadfile();
            task_dl.execute();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels with interruption, then closes the dialog if it is still showing, so it is not
        // left attached to an activity being destroyed.
        if (task_dl != null) {
            task_dl.cancel(true);
            if (task_dl.dial_prog.isShowing()) {
                task_dl.dial_prog.dismiss();
            }
        }
        super.onDestroy();
    }

    //async download file class: saves the file under Aldermin/UserDocuments and opens it
    public class downloadfile extends AsyncTask<String, String, String> {

        File file;
        Boolean bool_filedwnld = false;
        /**
         * Created with the activity as context when the task is constructed, which happens on the
         * UI thread.
         */
        ProgressDialog dial_prog = new ProgressDialog(_context);

        protected void onPreExecute() {
            dial_prog.setMessage("Downloading");
            dial_prog.show();
        }

        @Override
        protected String doInBackground(String... f_url) {
            try {
                File folder_aldermin = new File(Environment.getExternalStorageDirectory() + File.separator + "Aldermin/UserDocuments");
                // mkdirs returns false when the folder already exists, and its result is not
                // checked. A folder that cannot be created instead surfaces as a write error
                // below.
                folder_aldermin.mkdirs();
                file = new File(folder_aldermin, _filename);
                // Resolves the name against the folder and throws when the canonical path does not
                // lie inside it. For example, a name like "../x.pdf" resolves outside the folder,
                // and the download is then reported as failed.
                if (!file.getCanonicalPath().startsWith(folder_aldermin.getCanonicalPath() + File.separator)) {
                    throw new IOException("invalid file name: " + _filename);
                }
                // The copy goes through a 1024-byte buffer until read returns -1 at the end of the
                // stream.
                InputStream input = new BufferedInputStream(new URL(_url).openStream(), 8192);
                OutputStream output = new FileOutputStream(file);
                byte data[] = new byte[1024];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
                // The streams are closed only on success. The flag is set last, so any exception
                // above leaves it false.
                output.flush();
                output.close();
                input.close();
                bool_filedwnld = true;
            } catch (Exception e) {
                Log.e(TAG, "doInBackground: download error::" + e.toString());
                bool_filedwnld = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            dial_prog.dismiss();
            if (bool_filedwnld) {
                try {
                    String filetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                            file.getName().substring(file.getName().lastIndexOf('.') + 1).toLowerCase());
                    Intent intent_docfile = new Intent(Intent.ACTION_VIEW);
                    // The authority must match a FileProvider declared for the app. getUriForFile
                    // throws for an unknown authority or a file outside the provider's paths, and
                    // that exception lands in the catch below.
                    intent_docfile.setDataAndType(FileProvider.getUriForFile(_context, "pk.brivolia.aldermin", file),
                            filetype == null ? "application/*" : filetype);
                    // The read grant lets the viewing app open the content URI; NEW_TASK is added
                    // on top without replacing it.
                    intent_docfile.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent_docfile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    _context.startActivity(intent_docfile);
                } catch (Exception ex) {
                    Log.e(TAG, "onPostExecute: doc open error::" + ex.toString());
                    Toast.makeText(_context, "problem opening the document", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(_context, "File not found!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
