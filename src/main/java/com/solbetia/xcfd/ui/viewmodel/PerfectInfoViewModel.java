/*
 * Turns profile-form input into codes: four fixed labels map to the string codes "1" to "4", and
 * the ids of chosen risk, income and experience views map to integers, with -1 for any id outside
 * the expected set.
 */
package com.solbetia.xcfd.ui.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.support.annotation.NonNull;
import android.support.v4.util.SimpleArrayMap;

import com.solbetia.app.R;

public class PerfectInfoViewModel extends AndroidViewModel {

    private SimpleArrayMap<String, String> options = new SimpleArrayMap<>();

    public PerfectInfoViewModel(@NonNull Application application) {
        super(application);
        options.put("股票", "1");
        options.put("外汇", "2");
        options.put("商品", "3");
        options.put("基金", "4");
    }

    /**
     * Returns the code for one of the four labels put in the constructor, or null for any other
     * key.
     */
    public String getOption(String key) {
        return options.get(key);
    }

    /**
     * Risk levels are numbered from 0 (0 to 2), unlike income and experience, which run from 1 to
     * 4.
     */
    public int mapRisk(int viewId) {
        switch (viewId) {
            case R.id.risk_1:
                return 0;
            case R.id.risk_2:
                return 1;
            case R.id.risk_3:
                return 2;
            default:
                return -1;
        }
    }

    public int mapIncome(int viewId) {
        switch (viewId) {
            case R.id.income_1:
                return 1;
            case R.id.income_2:
                return 2;
            case R.id.income_3:
                return 3;
            case R.id.income_4:
                return 4;
            default:
                return -1;
        }
    }

    public int mapExperience(int viewId) {
        switch (viewId) {
            case R.id.experience_1:
                return 1;
            case R.id.experience_2:
                return 2;
            case R.id.experience_3:
                return 3;
            case R.id.experience_4:
                return 4;
            default:
                return -1;
        }
    }
}
