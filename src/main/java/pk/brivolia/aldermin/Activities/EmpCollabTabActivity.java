/*
 * Hosts seven employee-collaboration tabs in a ViewPager and downloads and opens a document on
 * request. onCreate builds the tabs and opens the one whose index arrives in the launching intent.
 * A caller passes a file name and URL to requestWriteStoragePermission, which stores them in
 * fields. The permission callback then chains a write-storage grant into a read-storage request,
 * and a read grant into download_file. The download task saves the file under an external-storage
 * folder and opens it with a viewer chosen by its extension, sharing _filename, _url, filetype and
 * _context with the activity.
 */
package pk.brivolia.aldermin.Activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import pk.brivolia.aldermin.Fragments.EmpBlogFragment;
import pk.brivolia.aldermin.Fragments.EmpDocFragment;
import pk.brivolia.aldermin.Fragments.EmpEmailFragment;
import pk.brivolia.aldermin.Fragments.EmpEventFragment;
import pk.brivolia.aldermin.Fragments.EmpGalleryFragment;
import pk.brivolia.aldermin.Fragments.EmpNewsFragment;
import pk.brivolia.aldermin.Fragments.EmpTaskFragment;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;

public class EmpCollabTabActivity extends AppCompatActivity {
    private ViewPager mViewPager;
    /**
     * The "404" defaults survive only if reading the extras throws; a missing extra replaces them
     * with null, because getStringExtra returns null when the key is absent.
     */
    public String _schoolid = "404";
    String _tabposition = "404";
    String TAG = getClass().getSimpleName();
    ConnectivityCheck connchk;
    String filetype = "?";
    //--------------------------------
    Boolean bool_writestorepermission, bool_readstorepermission = bool_writestorepermission = false;
    /**
     * The two request codes must differ, because onRequestPermissionsResult uses them to tell the
     * write callback from the read callback.
     */
    int WRITE_STORAGE_PERMISSION_CODE = 124;
    int READ_STORAGE_PERMISSION_CODE = 123;
    String _filename, _url;//file name and url of the document to download
    /**
     * Activity reference used by the inner download task for its progress dialog, the FileProvider
     * URI, toasts and startActivity.
     */
    Context _context = this;
    //-----------------------------------
    EmpDocFragment _empdocfrag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emp_collab_tab);
        //toolbar: back button------------------------------------------
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //------------------------------------------------------------------
        //intent: get selected tab info
        try {
            // Both extras are read with keys taken from string resources, so the sender must use
            // the same resource strings.
            _tabposition = getIntent().getStringExtra(getResources().getString(R.string.TAG_TABPOSITION));
            _schoolid = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
        } catch (Exception ex) {
            Log.e("AdminTabAct", "onCreate: intent fetch error::" + ex.toString());
        }
        //----------------------------------------------------------------------

        //check connectivity-----------------------------------------------------
        connchk = new ConnectivityCheck(this);
        // Shows the connectivity result as a snackbar anchored to the window's root view; setup
        // continues whatever the result.
        connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        setupViewPager(mViewPager);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Tab labels come from ViewPagerAdapter.getPageTitle, so each tab shows the title passed
        // to addFrag.
        tabLayout.setupWithViewPager(mViewPager);
        // The extra must be a decimal string, and it indexes the adapter order set in
        // setupViewPager, so "0" opens Documents and "6" opens News.
        mViewPager.setCurrentItem(Integer.valueOf(_tabposition));
        //-----------------------------------------------------------------
    }

    /**
     * The order of the addFrag calls fixes each tab's position and title; reordering them changes
     * which tab a given _tabposition opens.
     */
    private void setupViewPager(ViewPager viewPager) {
        // The Documents fragment is also kept in _empdocfrag so the activity holds a reference to
        // that tab.
        _empdocfrag = new EmpDocFragment();
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(_empdocfrag, "Documents");
        adapter.addFrag(new EmpGalleryFragment(), "Gallery");
        adapter.addFrag(new EmpTaskFragment(), "Tasks");
        adapter.addFrag(new EmpBlogFragment(), "Blog");
        adapter.addFrag(new EmpEmailFragment(), "Emails");
        adapter.addFrag(new EmpEventFragment(), "Events");
        adapter.addFrag(new EmpNewsFragment(), "News");

        viewPager.setAdapter(adapter);
    }

    //write storage permission check and request------------------------------------------
    public void requestWriteStoragePermission(String filename, String url) {

        // Name and URL are stored because the download starts later from the permission callback,
        // which receives neither.
        _filename = filename;
        _url = url;

        int writestorepermission_status = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writestorepermission_status == PackageManager.PERMISSION_GRANTED) {
            bool_writestorepermission = true;
        } else {
            bool_writestorepermission = false;
        }
        // When the system suggests showing a rationale, the flag is forced to false even if the
        // check above set it.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            bool_writestorepermission = false;
        }
        // The request is sent every time, even when already granted. The result then arrives
        // through onRequestPermissionsResult, which continues the chain to the read request and
        // the download.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_STORAGE_PERMISSION_CODE);
    }

    //read storage permission check and request------------------------------------------
    public void requestReadStoragePermission() {
        int writestorepermission_status = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (writestorepermission_status == PackageManager.PERMISSION_GRANTED) {
            bool_readstorepermission = true;
        } else {
            bool_readstorepermission = false;
        }
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            bool_readstorepermission = false;
        }
        // As with the write request, this always goes through the system, so the download starts
        // only from the READ_STORAGE_PERMISSION_CODE branch of the callback.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_STORAGE_PERMISSION_CODE);
    }

    //on request permissions result-------------------------------------------------------
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Write grant leads to the read request, and read grant leads to download_file; a denial
        // at either step ends the chain with only a log line.
        if (requestCode == WRITE_STORAGE_PERMISSION_CODE) {
            // grantResults can be empty when the request is interrupted, and that case is treated
            // as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                bool_writestorepermission = true;
                Log.e(TAG, "onRequestPermissionsResult: permission_granted");

                //then check for read storage permission
                requestReadStoragePermission();
            } else {
                bool_writestorepermission = false;
                Log.e(TAG, "onRequestPermissionsResult: permission_denied");
            }
        } else if (requestCode == READ_STORAGE_PERMISSION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                bool_readstorepermission = true;
                Log.e(TAG, "onRequestPermissionsResult: permission_granted");

                //download file
                download_file();
            } else {
                bool_readstorepermission = false;
                Log.e(TAG, "onRequestPermissionsResult: permission_denied");
            }
        }
    }

    //download and open file
    public void download_file() {
        Log.e(TAG, "download_file: filename:: " + _filename + "\nURL::" + _url);
        // A new task instance is created for each download, because an AsyncTask can be executed
        // only once.
        new downloadfile().execute();
    }

    //async download file class
    public class downloadfile extends AsyncTask<String, String, String> {

        /**
         * Set in doInBackground and read in onPostExecute to build the viewer URI.
         */
        File file;
        /**
         * Stays false unless every step of doInBackground completes, and onPostExecute reads it to
         * choose between opening the file and showing a "File not found" toast.
         */
        Boolean bool_filedwnld = false;
        /**
         * Created when the task is constructed, on the thread that calls download_file.
         */
        ProgressDialog dial_prog = new ProgressDialog(_context);

        protected void onPreExecute() {
            //show progress dialog
            dial_prog.setMessage("Downloading");
            dial_prog.show();
            Log.e(TAG, "onPreExecute: downloading....");
        }

        @Override
        protected String doInBackground(String... f_url) {

            try {
                //check folder structure-------
                File ext_directory = Environment.getExternalStorageDirectory();
                // mkdir creates a single level, so the parent "Aldermin" folder is made before
                // "UserDocuments".
                File aldm_file = new File(ext_directory + File.separator + "Aldermin");
                if (!aldm_file.exists()) {
                    //folder doesn't exist, create it
                    aldm_file.mkdir();
                }
                //-----------------------------
                File folder_aldermin = new File(ext_directory + File.separator + "Aldermin/UserDocuments");
                if (!folder_aldermin.exists()) {
                    //folder doesn't exist, create it
                    folder_aldermin.mkdir();
                }
                String filename = _filename;

                //create file
                file = new File(folder_aldermin, filename);
                // The name is resolved against the folder and must stay inside it. For example,
                // "../x.pdf" resolves to a path outside UserDocuments, fails the prefix test and
                // throws, which the catch below turns into a failed download.
                String folder_path = folder_aldermin.getCanonicalPath() + File.separator;
                if (!file.getCanonicalPath().startsWith(folder_path)) {
                    throw new IOException("invalid file name: " + filename);
                }

                URL url = new URL(_url);
                URLConnection conection = url.openConnection();
                // Connecting first lets getContentLength report the server's length header; it
                // returns -1 when the length is unknown.
                conection.connect();

                int lenghtOfFile = conection.getContentLength();

                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                OutputStream output = new FileOutputStream(file);

                byte data[] = new byte[1024];

                long total = 0;

                int count;
                // read returns -1 at end of stream, and up to 1024 bytes are copied per pass.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    // writing data to file
                    output.write(data, 0, count);
                }

                // Flushing and closing the output before setting the success flag ensures the file
                // on disk is complete when onPostExecute opens it.
                output.flush();
                output.close();
                input.close();

                bool_filedwnld = true;
            } catch (Exception e) {
                // getMessage can be null; String.valueOf keeps the logged message non-null so
                // nothing escapes doInBackground.
                Log.e("Error: ", String.valueOf(e.getMessage()));
                Log.e("Error pic: ", e.toString());
                // Any failure lands here, including a rejected file name, a network error or a
                // write error, and leaves the success flag false.
                bool_filedwnld = false;
            }

            // The result is not used; success is passed to onPostExecute through bool_filedwnld.
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            //hide progress dialog
            dial_prog.dismiss();
            Log.e(TAG, "onPostExecute: download complete...");

            // onPostExecute runs on the main thread, so dismissing the dialog, showing toasts and
            // starting the viewer are all done here.
            if (bool_filedwnld) {
                //get filetype
                try {
                    filetype = file.getAbsolutePath().split("\\.")[file.getAbsolutePath().split("\\.").length - 1];
                    Log.e("EmpFileAdap", "onBindViewHolder: filetype::" + filetype);
                } catch (Exception ex) {
                    filetype = "?";
                    Log.e("EmpFileAdap", "onBindViewHolder: filetype not found!");
                }
                try {
                    Log.e("EmpFileAdapt", "onBindViewHolder: fileurl::" + file.getAbsolutePath());
                    Log.e(TAG, "onPostExecute: app id::pk.brivolia.aldermin");
                    // getUriForFile throws if the file is outside the provider's configured paths.
                    // The catch below reports that as a problem opening the document.
                    Uri uri_docfile = FileProvider.getUriForFile(_context, "pk.brivolia.aldermin", file);
                    Intent intent_docfile = new Intent(Intent.ACTION_VIEW);
                    if (filetype.equalsIgnoreCase("ai")) {
                        intent_docfile.setDataAndType(uri_docfile, "application/ai");
                    } else if (filetype.equalsIgnoreCase("css")) {
                        intent_docfile.setDataAndType(uri_docfile, "text/plain");
                    } else if (filetype.equalsIgnoreCase("doc") || filetype.equalsIgnoreCase("docx")) {
                        intent_docfile.setDataAndType(uri_docfile, "application/msword");
                    } else if (filetype.equalsIgnoreCase("exe")) {
                        intent_docfile.setDataAndType(uri_docfile, "application/*");
                    } else if (filetype.equalsIgnoreCase("fla")) {
                        intent_docfile.setDataAndType(uri_docfile, "application/*");
                    } else if (filetype.equalsIgnoreCase("html")) {
                        intent_docfile.setDataAndType(uri_docfile, "text/plain");
                    } else if (filetype.equalsIgnoreCase("iso")) {
                        intent_docfile.setDataAndType(uri_docfile, "application/*");
                    } else if (filetype.equalsIgnoreCase("js")) {
                        intent_docfile.setDataAndType(uri_docfile, "text/plain");
                    } else if (filetype.equalsIgnoreCase("mp3")) {
                        intent_docfile.setDataAndType(uri_docfile, "audio/*");
                    } else if (filetype.equalsIgnoreCase("mp4")) {
                        intent_docfile.setDataAndType(uri_docfile, "video/*");
                    } else if (filetype.equalsIgnoreCase("pdf")) {
                        intent_docfile.setDataAndType(uri_docfile, "application/pdf");
                    } else if (filetype.equalsIgnoreCase("png")) {
                        intent_docfile.setDataAndType(uri_docfile, "image/png");
                    } else if (filetype.equalsIgnoreCase("ppt") || filetype.equalsIgnoreCase("pptx")) {
                        intent_docfile.setDataAndType(uri_docfile, "application/vnd.ms-powerpoint");
                    } else if (filetype.equalsIgnoreCase("psd")) {
                        intent_docfile.setDataAndType(uri_docfile, "application/*");
                    } else if (filetype.equalsIgnoreCase("txt")) {
                        intent_docfile.setDataAndType(uri_docfile, "text/plain");
                    } else if (filetype.equalsIgnoreCase("xls")) {
                        intent_docfile.setDataAndType(uri_docfile, "application/vnd.ms-excel");
                    } else if (filetype.equalsIgnoreCase("zip")) {
                        intent_docfile.setDataAndType(uri_docfile, "application/*");
                    } else if (filetype.equalsIgnoreCase("jpg") || filetype.equalsIgnoreCase("jpeg")) {
                        intent_docfile.setDataAndType(uri_docfile, "image/jpeg");
                    } else {
                        intent_docfile.setDataAndType(uri_docfile, "application/*");
                    }
                    // setFlags replaces all flags with the read grant so the viewer can read the
                    // content URI, and addFlags then adds NEW_TASK without dropping that grant.
                    intent_docfile.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent_docfile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    _context.startActivity(intent_docfile);
                } catch (Exception ex) {
                    Log.e(TAG, "onPostExecute: doc open error::" + ex.toString());
                    Toast.makeText(_context, "problem opening the document", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Shown for every failed download, whatever its cause.
                Toast.makeText(_context, "File not found!", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Two parallel lists are kept aligned by addFrag, so index i holds both the fragment and the
     * title of tab i.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance at that position, so positions must stay within the
            // number of addFrag calls.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    //=activity menu================
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_school_org_tab, menu);
        // Returning true makes the inflated menu visible in the action bar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int _id = item.getItemId();
        // The home action closes this activity, just like the toolbar back arrow.
        if (_id == R.id.action_home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    //==================================
}
