/*
 * Shows the about screen: it fills the layout, sets the title and a fixed version label, loads a
 * bundled image into the header view and closes when the back button is pressed.
 */
package com.solbetia.xcfd.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.xcfd.util.ImageLoader2;
import com.solbetia.xcfd.util.NumberFormatUtil;

/**
 * 关于页面
 */
public class AboutActivity extends BaseActivity {
    private ImageView aboutImage;
    private TextView versionText;
    private TextView tvTitle;
    private ImageButton imgBtnBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity_layout);

        aboutImage = findViewById(R.id.about_pho);
        versionText = findViewById(R.id.about_version);
        tvTitle = findViewById(R.id.title);
        imgBtnBack = findViewById(R.id.ib_back);

        tvTitle.setText(getString(R.string.about_solbetia));
        versionText.setText(NumberFormatUtil.formatOrDash("V4.0.2(19110623)"));

        // The image is read from the app's bundled files by path, not from a network address.
        ImageLoader2.loadAssetFile(this, "bgs/set_abo_pto.png", aboutImage);
        imgBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
