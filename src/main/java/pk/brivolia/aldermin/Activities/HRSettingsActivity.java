/*
 * Shows a menu of human-resources setting buttons for one school and sends the user to
 * HrSettingsTabActivity with the matching tab. The school id comes in on the launching Intent and
 * is passed on unchanged. Each button's listener adds that id and a fixed tab index, starts the
 * tab screen and closes this menu. All views are looked up and all listeners are attached once, in
 * onCreate.
 */
package pk.brivolia.aldermin.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;

public class HRSettingsActivity extends AppCompatActivity {

    /**
     * Kept as a field so the anonymous click listeners can build Intents; inside them "this" means
     * the listener, not the Activity.
     */
    Context _context = this;
    /**
     * Fallback school id. getStringExtra returns null when the extra is absent, so this "404" is
     * kept only if the lookup below throws.
     */
    String _schoolid="404";

    ImageButton imgbtn_depts, imgbtn_depttype, imgbtn_emppos, imgbtn_empcat, imgbtn_empgrade, imgbtn_payrollcat, imgbtn_empleavetype, imgbtn_holidaysett, imgbtn_empworkdaygrp, imgbtn_assignempworkdaygrp;

    ConnectivityCheck connchk;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hrsettings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_back);
        // The toolbar's back arrow just closes this screen, returning to whatever Activity is
        // beneath it on the back stack.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The extra key is a string resource, so the launching screen has to use the same
        // TAG_SI_SCHOOLS_ID resource for the id to arrive.
        try {
            _schoolid = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
        } catch (Exception e) {
            Log.e("EmpMangAct", "onCreate: intent fetch error::" + e.toString());
        }


        // Each id has to exist in activity_hrsettings, or findViewById returns null and the
        // matching setOnClickListener call below throws.
        imgbtn_empcat = (ImageButton) findViewById(R.id.imgbtn_addempcat);
        imgbtn_emppos = (ImageButton) findViewById(R.id.imgbtn_empposition);
        imgbtn_empgrade = (ImageButton) findViewById(R.id.imgbtn_empgrade);

        imgbtn_depttype = (ImageButton) findViewById(R.id.imgbtn_depttype);
        imgbtn_depts = (ImageButton) findViewById(R.id.imgbtn_dept);

        imgbtn_payrollcat = (ImageButton) findViewById(R.id.imgbtn_payrollcat);

        imgbtn_empleavetype = (ImageButton) findViewById(R.id.imgbtn_empleavetype);

        imgbtn_holidaysett = (ImageButton) findViewById(R.id.imgbtn_holidaysett);
        imgbtn_empworkdaygrp = (ImageButton) findViewById(R.id.imgbtn_empworkdaygroup);
        imgbtn_assignempworkdaygrp = (ImageButton) findViewById(R.id.imgbtn_assignempworkdaygrp);

        // Every listener follows the same pattern: forward the school id, add the tab index as a
        // String extra under TAG_TABPOSITION, start HrSettingsTabActivity, then finish. Only the
        // index differs, from "0" for this button up to "8" for the work-day group button.
        imgbtn_empcat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_context, HrSettingsTabActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                intent.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "0");
                startActivity(intent);
                // Finishing after startActivity removes this menu from the back stack, so pressing
                // back on the tab screen skips past it instead of returning here.
                finish();
            }
        });

        imgbtn_emppos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_context, HrSettingsTabActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                intent.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "1");
                startActivity(intent);
                finish();
            }
        });

        imgbtn_empgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_context, HrSettingsTabActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                intent.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "2");
                startActivity(intent);
                finish();
            }
        });

        imgbtn_depttype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_context, HrSettingsTabActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                intent.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "3");
                startActivity(intent);
                finish();
            }
        });

        imgbtn_depts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_context, HrSettingsTabActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                intent.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "4");
                startActivity(intent);
                finish();
            }
        });

        imgbtn_payrollcat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_context, HrSettingsTabActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                intent.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "5");
                startActivity(intent);
                finish();
            }
        });

        imgbtn_empleavetype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_context, HrSettingsTabActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                intent.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "6");
                startActivity(intent);
                finish();
            }
        });

        imgbtn_holidaysett.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_context, HrSettingsTabActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                intent.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "7");
                startActivity(intent);
                finish();
            }
        });

        // The last index, "8". The indices follow the order in which the listeners are set, and
        // each is sent as a String, so the receiving screen has to read the position as a String
        // extra.
        imgbtn_empworkdaygrp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_context, HrSettingsTabActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                intent.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "8");
                startActivity(intent);
                finish();
            }
        });


    }
}
