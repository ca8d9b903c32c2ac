/*
 * Checks that ReceiptHistoryAdapter, built in edit mode, ticks the selected receipts and reports
 * each tap as a position paired with the number of receipts selected after it. Two receipts are
 * parsed through JsonUtils, laid out in a RecyclerView on the application context, and tapped in
 * turn. The test then compares the recorded pairs.
 */
package com.obrelia.mpl.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrelia.mpl.R;
import com.obrelia.mpl.model.receipt.Receipts;
import com.obrelia.mpl.utils.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReceiptHistoryAdapterTest {

    @Test
    public void aTapInEditModeReportsTheCountOfSelectedReceiptsThatFollows() {
        List<Receipts> receipts = new ArrayList<>();
        for (String json : Arrays.asList(
                "{\"globalTransactionId\":\"GT1\",\"receipt\":{\"siteName\":\"Riverside\",\"totalTransactionAmount\":\"40.00\",\"selected\":true}}",
                "{\"globalTransactionId\":\"GT2\",\"receipt\":{\"siteName\":\"Hillside\",\"totalTransactionAmount\":\"12.50\"}}")) {
            receipts.add(JsonUtils.fromJson(json, Receipts.class));
        }
        // The third argument, true, is the edit mode the test name refers to. The first receipt
        // starts selected through the selected field inside its receipt object.
        ReceiptHistoryAdapter adapter = new ReceiptHistoryAdapter(receipts, RuntimeEnvironment.getApplication(), true);
        List<int[]> taps = new ArrayList<>();
        // Each callback is stored as a position and count pair, in the order it arrives.
        adapter.setReceiptItemListener((position, count) -> taps.add(new int[]{position, count}));
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        list.setAdapter(adapter);
        // A fixed 1080 by 1920 measure and layout makes the list create both row views at once,
        // which getChildAt then reads by index.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View[] rows = {list.getChildAt(0), list.getChildAt(1)};

        assertEquals("Hillside", ((TextView) rows[1].findViewById(R.id.receipt_history_site)).getText().toString());
        assertEquals(View.VISIBLE, rows[0].findViewById(R.id.receipt_history_tick).getVisibility());
        // An unselected receipt keeps its tick view INVISIBLE rather than GONE, so the row keeps
        // its width.
        assertEquals(View.INVISIBLE, rows[1].findViewById(R.id.receipt_history_tick).getVisibility());
        // The order of these taps matters: each reported count depends on the selection left by
        // the taps before it, so swapping them changes both expected pairs.
        rows[1].performClick();
        rows[0].performClick();
        // Tapping the unselected receipt makes two selected; tapping the selected one leaves none.
        assertEquals(1, taps.get(0)[0]);
        assertEquals(2, taps.get(0)[1]);
        assertEquals(0, taps.get(1)[0]);
        assertEquals(0, taps.get(1)[1]);
    }
}
