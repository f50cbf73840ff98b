/*
 * Checks help as reached from the start screen under Robolectric. One test follows the intent from
 * the help button into HelpActivity and checks its single page, its arrows and its back button
 * with the default Chinese images. The other test saves the english flag, opens the how-to dialog,
 * and checks that it shows the English image and closes.
 */
package com.peldaro.rxdrone;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.peldaro.dialog.RxHelpDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.peldaro.rxdrone.TestEnv.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Help from the start screen: the help pages with their arrows, and the how-to dialog, each in the chosen language. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Test
    public void helpPagesInChineseWithArrowsAndBack() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.toHelp).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) help.findViewById(R.id.help_viewpager);
        // There is one help page, and its image is the Chinese one because no language flag was
        // saved.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(R.mipmap.help_ch_02, shadowOf(((ImageView) pager.getChildAt(0)).getDrawable()).getCreatedFromResId());
        View next = help.findViewById(R.id.help_backright);
        View previous = help.findViewById(R.id.help_backleft);
        // On the first page, the previous arrow is hidden.
        assertEquals(View.GONE, previous.getVisibility());
        // One page: it is the last, so next stays on it and stays hidden.
        next.performClick();
        // With a single page, clicking next stays on page 0 and leaves the next arrow hidden.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.GONE, next.getVisibility());
        help.findViewById(R.id.help_back).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void howToDialogInEnglishCloses() throws Exception {
        // The flag is saved before MainActivity starts, so the dialog picks the English image.
        app().getSharedPreferences("data", Context.MODE_PRIVATE).edit().putBoolean("english", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.how_to_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog from the how-to button must be the help dialog class and must already be
        // showing.
        assertTrue(dialog instanceof RxHelpDialog && dialog.isShowing());
        assertEquals(R.mipmap.help_en_02, shadowOf(((ImageView) dialog.findViewById(R.id.help_image)).getDrawable()).getCreatedFromResId());
        dialog.findViewById(R.id.help_close).performClick();
        assertFalse(dialog.isShowing());
    }
}
