package com.solbetia.xcfd.market;

import static com.solbetia.xcfd.market.MarketChecks.all;
import static com.solbetia.xcfd.market.MarketChecks.until;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import android.widget.TextView;

import com.github.mikephil.charting.data.CombinedData;
import com.solbetia.xcfd.R;
import com.solbetia.xcfd.Stand;
import com.solbetia.xcfd.chart.DeputyChart;
import com.solbetia.xcfd.chart.MasterChart;
import com.solbetia.xcfd.chart.enums.ChartType;
import com.solbetia.xcfd.ui.activity.DealActivity;
import com.solbetia.xcfd.ui.widget.ChartLabelRadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class DealChartTest {

    static int points(View root) {
        for (MasterChart c : all(root, MasterChart.class, new ArrayList<>()))
            if (c.getData() != null) return ((CombinedData) c.getData()).getEntryCount();
        return 0;
    }

    @Test
    public void productOpensWithTimeShareCandlesAndIndices() throws Exception {
        Stand.up();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DealActivity.class)
                .putExtra("id", "1").putExtra("KEY_SYMBOL", "EUR/USD");
        DealActivity deal = Robolectric.buildActivity(DealActivity.class, intent).setup().get();
        View root = deal.getWindow().getDecorView();
        until(() -> ((TextView) deal.findViewById(R.id.name)).getText().toString().contains("欧元美元"));
        until(() -> points(root) > 0);
        int line = points(root);
        for (int i = 0; i < 5; i++) Backend.tick();
        until(() -> points(root) != line || !((TextView) deal.findViewById(R.id.price)).getText().toString().isEmpty());

        // Each period label loads that period's candles; the deputy chart computes MACD from them.
        for (ChartLabelRadioButton label : all(root, ChartLabelRadioButton.class, new ArrayList<>()))
            if (label.getText().toString().equals(deal.getString(R.string.min_5))) label.performClick();
        until(() -> {
            for (MasterChart c : all(root, MasterChart.class, new ArrayList<>()))
                if (c.getChartType() != ChartType.TYPE_LINE && c.getData() != null && ((CombinedData) c.getData()).getCandleData() != null
                        && ((CombinedData) c.getData()).getCandleData().getEntryCount() > 0) return true;
            return false;
        });
        DeputyChart deputy = all(root, DeputyChart.class, new ArrayList<>()).get(0);
        until(() -> deputy.getData() != null && ((CombinedData) deputy.getData()).getEntryCount() > 0);
        assertTrue(deputy.getLegend().getEntries()[0].label.startsWith("MACD"));
        MasterChart master = all(root, MasterChart.class, new ArrayList<>()).get(0);
        master.setChartType(ChartType.TYPE_BOLL);
        assertTrue(master.getLegend().getEntries()[0].label.startsWith("BOLL"));
    }
}
