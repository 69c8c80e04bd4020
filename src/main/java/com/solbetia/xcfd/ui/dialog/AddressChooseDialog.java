/*
 * Picks a province and a city with two bottom NumberPickers. The first show starts one province
 * request, and its response fills the province picker and then the city picker. Each later
 * province change refills the cities through showCities. Confirming maps the pickers' current
 * indexes back into the province list. cancelRequests drops a request still in flight.
 */
package com.solbetia.xcfd.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;

import com.solbetia.app.R;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ModelAddress;
import com.solbetia.xcfd.net.api.AppApi;
import com.solbetia.xcfd.network.ResponseCallback;

import java.util.List;

import retrofit2.Call;

/**
 * Bottom picker of province and city, loaded from the server on first show. Confirming reports
 * "province city" and the city's code.
 */
public class AddressChooseDialog extends Dialog {
    private final NumberPicker provincePicker, cityPicker;
    private List<ModelAddress.ModelProvinces> provinces;
    private OnChooseListener listener;
    private Call<ModelAddress> call;

    public AddressChooseDialog(Context context) {
        super(context, R.style.DialogStyle);
        setContentView(R.layout.address_choose_dialog);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        provincePicker = findViewById(R.id.np_province);
        cityPicker = findViewById(R.id.np_city);
        provincePicker.setOnValueChangedListener((picker, oldVal, newVal) -> showCities(newVal));
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_sure).setOnClickListener(v -> choose());
    }

    public void setOnChooseListener(OnChooseListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        // Requests only while nothing is loaded and no request is pending. The callback clears
        // call, so after an empty response a later show asks again.
        if (provinces == null && call == null) {
            call = AppApi.getProvinces(new ResponseCallback<ModelAddress>() {
                @Override
                public void onResp(ModelAddress address, HeaderModel header) {
                    call = null;
                    if (address == null || address.provinces == null || address.provinces.isEmpty()) return;
                    provinces = address.provinces;
                    // Displayed values are cleared before the range changes because NumberPicker
                    // checks its displayed array against min and max. With the old names still
                    // set, a range wider than them would index past their end.
                    provincePicker.setDisplayedValues(null);
                    provincePicker.setMinValue(0);
                    provincePicker.setMaxValue(provinces.size() - 1);
                    String[] names = new String[provinces.size()];
                    for (int i = 0; i < names.length; i++) names[i] = provinces.get(i).title;
                    provincePicker.setDisplayedValues(names);
                    // Fills the cities for whichever province is now selected, since changing the
                    // range does not call the value-change listener.
                    showCities(provincePicker.getValue());
                }
            });
        }
    }

    private void showCities(int provinceIndex) {
        List<ModelAddress.ModelProvinces.ModelCities> cities = provinces.get(provinceIndex).cities;
        int count = cities == null ? 0 : cities.size();
        // NumberPicker needs at least one entry, so a province with no cities gets one blank
        // entry: a count of 0 gives names [""] and a range of 0..0.
        String[] names = new String[Math.max(1, count)];
        names[0] = "";
        for (int i = 0; i < count; i++) names[i] = cities.get(i).title;
        cityPicker.setDisplayedValues(null);
        cityPicker.setMinValue(0);
        cityPicker.setMaxValue(names.length - 1);
        cityPicker.setDisplayedValues(names);
        // Resets to the first city so the index always fits the new list.
        cityPicker.setValue(0);
    }

    private void choose() {
        if (provinces == null) return;
        ModelAddress.ModelProvinces province = provinces.get(provincePicker.getValue());
        List<ModelAddress.ModelProvinces.ModelCities> cities = province.cities;
        if (listener != null) {
            // With no cities, the blank entry is ignored and the province's own title and code are
            // reported. Otherwise province A with city B reports "A B" with B's code.
            if (cities == null || cities.isEmpty()) {
                listener.onChoose(province.title, province.code);
            } else {
                ModelAddress.ModelProvinces.ModelCities city = cities.get(cityPicker.getValue());
                listener.onChoose(province.title + " " + city.title, city.code);
            }
        }
        dismiss();
    }

    public void cancelRequests() {
        // Clearing call lets the next show start a fresh request.
        if (call != null) call.cancel();
        call = null;
    }

    public interface OnChooseListener {
        void onChoose(String text, String code);
    }
}
