/*
 * Shows the investment categories returned by the server as a wrapping grid of checkboxes and lets
 * the user save a new selection to their profile. The selected category ids live in mapId, which
 * is seeded from the user's existing categories and then kept in step by each checkbox's listener.
 * On save, an empty selection is refused; otherwise the ids are sent with the profile's experience
 * value. A successful, non-finishing response sets result 50 and closes the screen.
 */
package com.solbetia.xcfd.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solbetia.xcfd.R;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.UserCtiesModel;
import com.solbetia.xcfd.model.UserDetailModel;
import com.solbetia.xcfd.net.RequestCallback;
import com.solbetia.xcfd.net.requests.OtherRequests;
import com.solbetia.xcfd.ui.widget.LinearLineWrapLayout;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.util.UserProfileUpdater;
import org.apache.commons.lang3.math.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityInvestments extends BaseActivity implements View.OnClickListener {

    ImageView ivBack;
    TextView tvTopName;
    ImageView ivSave;
    LinearLineWrapLayout lineWrapLayout;

    /**
     * Used as a set of selected category ids (key and value are the same id), so checking an id
     * twice keeps one entry and unchecking removes it.
     */
    private Map<String, String> mapId;


    private UserDetailModel userDetailModel;


    private String summary;
    private String gender;
    private String exp;
    private String cityId;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_investments);

        mapId = new HashMap<>();


        // May be null when the extra is absent; every later read guards against a null model or
        // user.
        userDetailModel = (UserDetailModel) getIntent().getSerializableExtra("User_Detail_Model");

        initView();
        initNet();
    }


    private void initNet() {
        // Clearing the views and mapId together keeps the selection set matching the checkboxes
        // that are actually shown.
        lineWrapLayout.removeAllViews();
        lineWrapLayout.setLeftMargin(DensityUtils.dp2px(22));
        lineWrapLayout.setTopMargin(DensityUtils.dp2px(18));

        mapId.clear();


        OtherRequests.getUserCties(new RequestCallback<UserCtiesModel>() {
            @Override
            public void onResp(UserCtiesModel response, HeaderModel header) {

                // A null response or list leaves the grid empty, so save will refuse with the
                // at-least-one toast.
                if (response == null || response.user_cties == null)
                    return;

                for (int i = 0; i < response.user_cties.size(); i++) {
                    // Inflated without a parent so the checkbox can be added to the custom wrap
                    // layout below.
                    final CheckBox checkBox = (CheckBox) getLayoutInflater().inflate(R.layout.item_investments_checkbox, null);
                    checkBox.setText(response.user_cties.get(i).name);
                    // The tag carries the category id that the listener later reads back as a
                    // String.
                    checkBox.setTag(response.user_cties.get(i).id);

                    // pre-check the categories the user already has
                    if (userDetailModel != null && userDetailModel.user != null && userDetailModel.user.user_cties != null && userDetailModel.user.user_cties.size() > 0) {
                        for (com.solbetia.xcfd.model.UserModel.UserCties user_cties : userDetailModel.user.user_cties) {
                            // setChecked runs before the listener is attached, so it fires
                            // nothing; that is why mapId is filled here directly.
                            if (response.user_cties.get(i).id.equals(user_cties.id)) {
                                mapId.put(user_cties.id, user_cties.id);
                                checkBox.setChecked(true);
                            }
                        }
                    }
                    // the longer label gets a wider box
                    if (response.user_cties.get(i).name.equals("大宗商品")) {
                        checkBox.setWidth(DensityUtils.dp2px(163));
                    } else {
                        checkBox.setWidth(DensityUtils.dp2px(135));
                    }

                    lineWrapLayout.addView(checkBox);

                    // From here on, each user toggle updates mapId, which is the only source read
                    // on save.
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Checkboxes without a tag are ignored rather than adding a null key.
                            if (buttonView.getTag() != null) {
                                String id = (String) buttonView.getTag();
                                if (isChecked) {
                                    mapId.put(id, id);
                                } else {
                                    mapId.remove(id);
                                }
                            }
                        }
                    });

                }

            }


        });
    }


    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvTopName = (TextView) findViewById(R.id.tv_top_name);
        ivSave = (ImageView) findViewById(R.id.iv_save);
        lineWrapLayout = (LinearLineWrapLayout) findViewById(R.id.ll_content);


        // Both buttons route through onClick, which dispatches on the view id.
        ivBack.setOnClickListener(this);
        ivSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                // Called right after finish so the exit uses the slide-out-to-right animation.
                overridePendingTransition(R.anim.new_dync_in_from_left, R.anim.new_dync_out_to_right);
                break;
            case R.id.iv_save:
                List<String> listID = new ArrayList<>();

                // Converts the id set to a list, in the map's iteration order rather than display
                // order.
                for (String id : mapId.keySet()) {

                    listID.add(id);

                }

                // With no category selected, no request is sent and the screen stays open.
                if (listID.size() == 0) {
                    Toast.makeText(this, "请至少选择一种投资品种", Toast.LENGTH_SHORT).show();
                    return;
                }


                // Empty profile fields are sent as null rather than as empty strings;
                // a missing userDetailModel or user leaves every field null.
                boolean hasUser = userDetailModel != null && userDetailModel.user != null;
                if (hasUser && !TextUtils.isEmpty(userDetailModel.user.summary)) {
                    summary = userDetailModel.user.summary;
                } else {
                    summary = null;
                }


                // String.valueOf turns the field into text before the emptiness test, so the check
                // depends on what that conversion yields for the field's type.
                if (hasUser && !TextUtils.isEmpty(String.valueOf(userDetailModel.user.gender))) {
                    gender = String.valueOf(userDetailModel.user.gender);
                } else {
                    gender = null;
                }
                if (hasUser && !TextUtils.isEmpty(String.valueOf(userDetailModel.user.exp))) {
                    exp = String.valueOf(userDetailModel.user.exp);
                } else {
                    exp = null;
                }
                if (hasUser && userDetailModel.user.city != null && !TextUtils.isEmpty(userDetailModel.user.city.id)) {
                    cityId = userDetailModel.user.city.id;
                } else {
                    cityId = null;
                }


                // A null or non-numeric exp becomes -1 through NumberUtils.toInt; for example, exp
                // "3" is sent as 3 and a missing exp as -1.
                UserProfileUpdater.updateUserInfoByFields(this, NumberUtils.toInt(exp, -1), -1, listID, -1, new ResponseCallback<UserDetailModel>() {
                    @Override
                    public void onResp(UserDetailModel data, HeaderModel header) {
                        // Result code 50 tells the caller the investment kinds were saved.
                        if (!isFinishing() && header != null && header.success && data != null) {
                            // A failed, empty or late response leaves the screen open with no
                            // result set.
                            setResult(50);
                            finish();
                        }
                    }
                });
                break;
        }


    }
}
