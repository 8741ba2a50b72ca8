/*
 * Builds a debug screen in code: a web-debug checkbox, buttons that copy or clear local data,
 * three buttons that launch MainActivity in different modes, and a four-column grid of checkboxes
 * wired to DAManager switches. The launch buttons read the checkbox when clicked, may write a URL
 * type into shared preferences, start MainActivity and then close this screen.
 */
package com.ga.flat;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sf.flat.MainActivity;
import com.sf.flat.XGPathHelper;
import com.sf.flat.da.DAManager;
import com.sf.flat.support.utils.FileUtils;
import com.sf.flat.support.utils.XFramework;

import java.io.File;

/**
 * 一些上层调试入口
 */
public class TestActivity extends Activity {

    /**
     * The whole screen comes from initUI in code; no layout resource is inflated.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    void initUI() {
        LinearLayout ly = new LinearLayout(this);
        ly.setOrientation(LinearLayout.VERTICAL);
        ly.setGravity(Gravity.CENTER);
        // Checked by default; b1 and b2 read it at click time and pass it as the webDebug extra,
        // while b0 does not send it.
        final CheckBox chk = new CheckBox(this);
        chk.setText("启用WebView调试");
        chk.setChecked(true);
        ly.addView(chk);

        final Button btnDump = new Button(this);
        btnDump.setText("导出本地数据至T卡");
        btnDump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The copy runs inside the click on the UI thread, so the screen waits for it; the
                // button is re-enabled after the try block whether the copy succeeded or failed.
                btnDump.setEnabled(false);
                try {
                    String dump = Environment.getExternalStorageDirectory().getAbsolutePath() +
                            File.separator + "xgamecenter" + File.separator + "dump";
                    File dumpFile = new File(dump);
                    // The old dump folder goes to FileUtils.deleteAll before anything is copied
                    // in.
                    FileUtils.deleteAll(dumpFile);
                    File dumpFile1 = new File(XGPathHelper.getDownLoadPath());
                    // Each source folder lands in a subfolder named after its own last path
                    // segment, so a source ending in /files becomes dump/files.
                    FileUtils.copyDir(dumpFile1, new File(dumpFile, dumpFile1.getName()));
                    File dumpFile2 = new File(XGPathHelper.getDocumentPath());
                    FileUtils.copyDir(dumpFile2, new File(dumpFile, dumpFile2.getName()));
                    Toast.makeText(TestActivity.this, "成功", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    // Any exception from the path lookups or copies stops the dump at that point
                    // and shows the failure toast.
                    Toast.makeText(TestActivity.this, "!失败", Toast.LENGTH_SHORT).show();
                }
                btnDump.setEnabled(true);
            }
        });

        ly.addView(btnDump);

        final Button btnClearData = new Button(this);
        btnClearData.setText("清空本地数据");
        btnClearData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnClearData.setEnabled(false);
                // clearAll returns nothing here, so the success toast follows whenever the call
                // returns.
                XGPathHelper.clearAll(TestActivity.this);
                Toast.makeText(TestActivity.this, "成功", Toast.LENGTH_SHORT).show();
                btnClearData.setEnabled(true);
            }
        });
        ly.addView(btnClearData);



        Button b0 = new Button(this);
        b0.setText("启动广告测试");
        // Launches with only a forceUrl extra; neither webDebug nor the stored URL type is set.
        b0.setOnClickListener((v)->{
            Intent i = new Intent(this,MainActivity.class);
            i.putExtra("forceUrl","http://test.example:8606/res/adTest/");
            startActivity(i);
            finish();
        });
        ly.addView(b0);

        Button b1 = new Button(this);
        b1.setText("启动(测服)");
        b1.setOnClickListener((v)->{
            Intent i = new Intent(this,MainActivity.class);
            i.putExtra("webDebug",chk.isChecked());
            // ga_url_type goes into the JSlocalStorage preferences of the application context, "1"
            // here and "0" for b2; apply updates the in-memory copy at once, so MainActivity
            // reading the same file sees the value before the disk write ends.
            SharedPreferences sp = XFramework.getApplicationContext().getSharedPreferences("JSlocalStorage",MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("ga_url_type","1").apply();
            startActivity(i);
            // finish drops this screen, so Back from MainActivity does not return here.
            finish();
        });
        ly.addView(b1);


        Button b2 = new Button(this);
        b2.setText("启动(正服)");
        b2.setOnClickListener((v)->{
            Intent i = new Intent(this,MainActivity.class);
            i.putExtra("webDebug",chk.isChecked());
            SharedPreferences sp = XFramework.getApplicationContext().getSharedPreferences("JSlocalStorage",MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("ga_url_type","0").apply();
            startActivity(i);
            finish();
        });
        ly.addView(b2);


        GridLayout grid = new GridLayout(this);
        // With four columns the first four checkboxes fill one row and the fifth wraps to a
        // second.
        grid.setColumnCount(4);

        final CheckBox chkCSJ = new CheckBox(this);
        chkCSJ.setText("穿山甲");
        // All boxes start checked and their listeners are attached only afterwards, so these
        // defaults send nothing to DAManager; only a user toggle does.
        chkCSJ.setChecked(true);
        grid.addView(chkCSJ);

        final CheckBox chkMint = new CheckBox(this);
        chkMint.setText("Mint");
        chkMint.setChecked(true);
        grid.addView(chkMint);

        final CheckBox chkSM = new CheckBox(this);
        chkSM.setText("Sigmob");
        chkSM.setChecked(true);
        grid.addView(chkSM);

        final CheckBox chkKWEI = new CheckBox(this);
        chkKWEI.setText("快手");
        chkKWEI.setChecked(true);
        grid.addView(chkKWEI);

        final CheckBox chkHY = new CheckBox(this);
        chkHY.setText("虹益");
        chkHY.setChecked(true);
        grid.addView(chkHY);

        // Each box forwards its new state to its own DAManager switch, so unchecking calls it with
        // false.
        chkCSJ.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DAManager.getInstance().enCSJ(isChecked);
            }
        });

        chkMint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DAManager.getInstance().enMint(isChecked);
            }
        });

        chkSM.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DAManager.getInstance().enSigmob(isChecked);
            }
        });

        chkKWEI.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DAManager.getInstance().enKuaiShou(isChecked);
            }
        });

        chkHY.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DAManager.getInstance().enHongYi(isChecked);
            }
        });

        ly.addView(grid);

        // The vertical layout, with the grid at its bottom, becomes the whole content of the
        // activity.
        setContentView(ly);

    }



}
