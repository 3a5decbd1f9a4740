/*
 * Shows each custom dialog on a bare activity and checks that the texts it is given appear in its
 * views and that each tapped control reaches its callback. Every callback appends to one list. The
 * final comparison therefore proves both which values were reported and that they came in tap
 * order. The loading dialog is checked last, for staying open on back.
 */
package com.mimevex.dv2.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mimevex.dv2.R;
import com.mimevex.dv2.TestCamera;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    @Test
    public void eachDialogShowsWhatItIsGivenAndReportsTheTappedChoice() throws Exception {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        // Collects callback values in tap order.
        final List<Object> got = new ArrayList<Object>();

        FSVConfirmDialog confirm = new FSVConfirmDialog(act, R.style.normal_dialog);
        confirm.setTitleTxt("Notice");
        confirm.setContentTxt("Sure?");
        confirm.setConfirmText("Go");
        confirm.setCancelText("Stay");
        confirm.confirmOnClickListener(v -> got.add("confirm"));
        confirm.cancelOnClickListener(v -> got.add("cancel"));
        confirm.show();
        // The title, the content and both button labels, joined with spaces.
        assertEquals("Notice Sure? Stay Go", text(confirm, R.id.tv_title) + " " + text(confirm, R.id.tv_content)
                + " " + text(confirm, R.id.btn_cancel) + " " + text(confirm, R.id.btn_confirm));
        confirm.findViewById(R.id.btn_confirm).performClick();
        confirm.findViewById(R.id.btn_cancel).performClick();

        FSVSetPageParamSelectDialog params = new FSVSetPageParamSelectDialog(act, R.style.normal_dialog);
        params.setTitleText("Quality");
        params.setTag("quality");
        params.setLstParams(new JSONArray("[\"High\",\"Low\"]"));
        params.setIndexSelected(0);
        // The callback gets the dialog's tag and the tapped index, so tapping "Low" (index 1) adds
        // "quality1".
        params.setSetPageParamSelectCallback((tag, index) -> got.add(tag + index));
        params.show();
        // The 100 ms idle lets the list lay out its rows before row 1 is read.
        TestCamera.idle(100);
        ListView rows = params.findViewById(R.id.lst_params);
        assertEquals("Quality", text(params, R.id.tv_title));
        assertEquals("Low", text(rows.getChildAt(1), R.id.item_txt));
        shadowOf(rows).clickFirstItemContainingText("Low");

        FSVAllModeSelectDialog all = new FSVAllModeSelectDialog(act, R.style.normal_dialog);
        // The all-mode dialog reports the mode number of the tapped button; the timer button gives
        // 7.
        all.setMode(false, 2);
        all.setModeSelectCallback(mode -> got.add(mode));
        all.show();
        all.findViewById(R.id.btn_c_timer).performClick();

        FSVModeSelectDialog family = new FSVModeSelectDialog(act, R.style.normal_dialog);
        family.setMode(true, 1); // the record family only
        family.setModeSelectCallback(mode -> got.add(mode));
        family.show();
        // For the record family the photo rows are hidden and the record rows shown; the
        // slow-motion button reports mode 1.
        assertEquals(View.GONE, family.findViewById(R.id.ll_c_normal).getVisibility());
        assertEquals(View.VISIBLE, family.findViewById(R.id.ll_r_slow).getVisibility());
        family.findViewById(R.id.btn_r_slow).performClick();

        assertEquals(Arrays.<Object>asList("confirm", "cancel", "quality1", 7, 1), got);

        LoadingDialog loading = new LoadingDialog(act, R.style.normal_dialog);
        loading.show();
        // Back does not dismiss the loading dialog.
        loading.onBackPressed();
        assertTrue(loading.isShowing() && loading.findViewById(R.id.loading) != null);
    }

    /**
     * One overload reads views in a dialog, the other reads views inside a list row.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
