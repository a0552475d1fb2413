/*
 * Runs a full-screen colour test for light leak or dead pixels: the option id in the "id" intent
 * extra selects a colour sequence and a description shown first in a TipDialog. Each click on the
 * content layout moves to the next colour, and a click on the last colour closes the screen.
 */
package com.brivelia.tvman.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.brivelia.tvman.base.BaseActivity;
import com.brivelia.wifianalyze.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.TipDialog;

public class LightLeakAndDeadPixelTestActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout contentLayout;

    /**
     * Light-leak and dead-pixel instructions, shown in the TipDialog at start.
     */
    private static final String lightLeakDescription = "在以下黑、白测试场景下，黑、白色越纯，背光分布越均匀则说明漏光控制越好。\n" +
            "操作：点击确认键进入下一个测试。";

    private static final String deadPixelDescription = "分别在红、绿、蓝、黄、黑、白、灰测试场景下，检测您的屏幕是否存在亮点、暗点或色点。\n" +
            "操作：点击确认键进入下一个测试。";

    /**
     * Maps each display-test option id to its colour sequence.
     */
    @SuppressLint("UseSparseArrays")
    private static Map colorsByOptionId = new HashMap();

    @SuppressLint("UseSparseArrays")
    private static Map descriptionByOptionId = new HashMap();

    /**
     * Index into currentColors of the colour now shown; starts at the first colour.
     */
    private int colorIndex = 0;

    private static final int[] lightLeakColors = {R.color.black, R.color.white};

    private static final int[] deadPixelColors = {R.color.red,
            R.color.green,
            R.color.blue,
            R.color.yellow,
            R.color.black,
            R.color.white,
            R.color.gray};

    private int[] currentColors;

    static {
        colorsByOptionId.put(R.id.display_test_menu_option_light_leak, lightLeakColors);
        colorsByOptionId.put(R.id.display_test_menu_option_dead_pixel, deadPixelColors);
        descriptionByOptionId.put(R.id.display_test_menu_option_light_leak, lightLeakDescription);
        descriptionByOptionId.put(R.id.display_test_menu_option_dead_pixel, deadPixelDescription);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light_leak_and_dead_pixel_test);
        // The id must be the light-leak or dead-pixel option id; any other value, including the
        // default 0, finds no colour array.
        int id = getIntent().getIntExtra("id", 0);
        currentColors = (int[]) colorsByOptionId.get(id);
        TipDialog dialog = new TipDialog(this, (String) descriptionByOptionId.get(id));
        dialog.show();
        contentLayout = (LinearLayout) findViewById(R.id.light_leak_and_dead_pixel_test);
        contentLayout.setBackgroundResource(currentColors[colorIndex]);
        contentLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // On the last colour the click closes the screen; e.g. light leak shows black, then white
        // on the first click, and the second click closes it.
        if (colorIndex == currentColors.length - 1) {
            super.onBackPressed();
        } else {
            colorIndex++;
            contentLayout.setBackgroundResource(currentColors[colorIndex]);
        }
    }

}
