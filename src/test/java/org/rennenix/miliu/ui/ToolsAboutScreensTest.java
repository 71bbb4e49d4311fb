/*
 * Robolectric tests for the Tools, About, WeChat, Domain and Feedback screens. Going from one
 * screen to the next uses the intent the previous screen started: next() reads that intent and
 * asserts its target class, and start() builds the screen from it. After each click the main
 * looper is idled. back() presses the toolbar's navigation button and asserts that the screen is
 * finishing. One test turns inner test mode on and then off again by holding the About icon and
 * using the password dialog.
 */
package org.rennenix.miliu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rennenix.miliu.R;
import org.rennenix.miliu.anet.utils.AnetSPUtils;
import org.rennenix.miliu.ui.about.AboutActivity;
import org.rennenix.miliu.ui.about.WeChatActivity;
import org.rennenix.miliu.ui.domain.DomainActivity;
import org.rennenix.miliu.ui.feedback.FeedbackActivity;
import org.rennenix.miliu.ui.main.MainActivity;
import org.rennenix.miliu.ui.tools.ToolsActivity;
import org.rennenix.miliu.util.SPUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** Tools, About (inner test mode), WeChat, Domain and Feedback screens. */
@RunWith(RobolectricTestRunner.class)
public class ToolsAboutScreensTest {

    /**
     * Takes the activity through setup() and makes it visible, so isShown() checks on its views
     * can pass.
     */
    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().visible().get();
    }

    /**
     * If the screen started nothing, the intent is null and the next line fails with a
     * NullPointerException.
     */
    private static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife's debounce re-arms on the main looper
    }

    /** The toolbar's up arrow (the navigation button) finishes its screen. */
    private static void back(Activity activity) {
        // The navigation button is found as an ImageButton child of the toolbar. Every ImageButton
        // child is clicked.
        ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(activity.getClass().getSimpleName(), activity.isFinishing());
    }

    @Test
    public void settingOpensToolsWhichOpensForumAndAbout() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.setting);
        ToolsActivity tools = start(ToolsActivity.class, next(main, ToolsActivity.class));

        click(tools, R.id.bbs);
        Intent browser = shadowOf(tools).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The forum is opened as an ACTION_VIEW intent for its URL, so no activity of the app
        // handles it.
        assertEquals("http://bbs.vendor.example", browser.getDataString());
        click(tools, R.id.about_us);
        AboutActivity about = start(AboutActivity.class, next(tools, AboutActivity.class));
        click(about, R.id.wechat);
        WeChatActivity wechat = start(WeChatActivity.class, next(about, WeChatActivity.class));

        // Screens are closed from the innermost outward, and each one must be finishing.
        for (Activity screen : new Activity[]{wechat, about, tools}) back(screen);
    }

    @Test
    public void aboutShowsVersionAndUpdateStateAndOpensWeChat() {
        Context ctx = RuntimeEnvironment.getApplication();
        AboutActivity about = start(AboutActivity.class, new Intent(ctx, AboutActivity.class));
        // This is the default case with no new version flagged: the right-hand text of the update
        // row shows the version in gray.
        assertEquals("密流(24)", about.version.getText().toString());
        TextView right = about.update.findViewById(R.id.tv_righttxt);
        assertEquals("v.24", right.getText().toString());
        assertEquals(ContextCompat.getColor(ctx, R.color.main_text_gray), right.getCurrentTextColor());

        // The flag is read when the screen is created, so a new About screen is started to see the
        // new-version text in blue.
        SPUtils.getInstance().setHasNewVersion(true);
        about = start(AboutActivity.class, new Intent(ctx, AboutActivity.class));
        right = about.update.findViewById(R.id.tv_righttxt);
        assertEquals("有新版本", right.getText().toString());
        assertEquals(ContextCompat.getColor(ctx, R.color.main_blue), right.getCurrentTextColor());

        click(about, R.id.wechat);
        back(start(WeChatActivity.class, next(about, WeChatActivity.class)));
    }

    /** Holds the About icon until the app's 1 s Timer has ticked three times and a dialog is up. */
    private static Dialog hold(AboutActivity about) throws InterruptedException {
        Dialog before = ShadowDialog.getLatestDialog();
        long t = SystemClock.uptimeMillis();
        // The down and up events share one time and one point. Between them the loop sleeps in
        // real time, because the Timer runs on real time, and idles the main looper so the dialog
        // can be shown. The loop gives up after 10 s.
        about.app_icon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        long end = System.currentTimeMillis() + 10_000;
        while ((ShadowDialog.getLatestDialog() == before || !ShadowDialog.getLatestDialog().isShowing())
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        about.app_icon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != before && dialog.isShowing());
        return dialog;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void innerTestModePasswordRule() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        AnetSPUtils.setIntegerPreference(ctx, "share_status", 2); // the update recheck runs
        AboutActivity about = start(AboutActivity.class, new Intent(ctx, AboutActivity.class));

        Dialog dialog = hold(about);
        Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        // Holding the icon makes the device vibrate once for 200 ms.
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
        assertEquals("打开内部调试", text(dialog, R.id.custom_dialog_title));
        // The password field is the first child of the dialog's content group.
        EditText password = (EditText) ((ViewGroup) dialog.findViewById(R.id.custom_dialog_content)).getChildAt(0);
        View ok = dialog.findViewById(R.id.custom_dialog_positive);
        // An empty password and a wrong password each set an error on the field. The dialog stays
        // open and the mode stays off.
        ok.performClick();
        assertEquals("口令不能为空", password.getError().toString());
        password.setText("1234");
        ok.performClick();
        assertEquals("口令输入错误", password.getError().toString());
        assertTrue(dialog.isShowing());
        assertFalse(SPUtils.getInstance().getIsInnerTest());

        // The right password closes the dialog, shows inner_text and turns the mode on. Debug
        // logging then records the beta update check.
        password.setText("5634");
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, about.inner_text.getVisibility());
        assertTrue(SPUtils.getInstance().getIsInnerTest());
        boolean betaChecked = false; // logged by util.Log only once debug is on
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UpdateManager")) {
            betaChecked |= item.msg.equals("内部版本升级");
        }
        assertTrue(betaChecked);
        // A new main screen shows the VPN switch once inner test mode is on.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.btn_vpn.getVisibility());

        dialog = hold(about);
        // When the mode is already on, the dialog offers to turn it off. Its positive button turns
        // the mode off with no password.
        assertEquals("关闭内部调试", text(dialog, R.id.custom_dialog_title));
        dialog.findViewById(R.id.custom_dialog_positive).performClick();
        assertFalse(SPUtils.getInstance().getIsInnerTest());
        assertEquals(View.GONE, about.inner_text.getVisibility());
    }

    @Test
    public void domainAndFeedbackByExplicitIntent() {
        Context ctx = RuntimeEnvironment.getApplication();
        DomainActivity domain = start(DomainActivity.class, new Intent(ctx, DomainActivity.class));
        // Runs 300 ms of main-looper time. After that the field has focus and the soft keyboard is
        // showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View field = domain.findViewById(R.id.et_domain);
        assertTrue(field.isShown() && field.hasFocus());
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        back(domain);

        FeedbackActivity feedback = start(FeedbackActivity.class, new Intent(ctx, FeedbackActivity.class));
        // The Feedback screen's toolbar is visible, and its navigation button finishes the screen.
        assertTrue(feedback.toolbar.isShown());
        back(feedback);
    }
}
