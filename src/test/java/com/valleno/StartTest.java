/*
 * Starts the app from its manifest launch intent and follows each activity it starts. For each
 * screen it records the simple name. Up to ten times it swipes the guide pager left when on
 * GuideUI, advances the main looper one second, and checks for a started activity, which is then
 * built. The loop ends when a screen starts nothing within those ten seconds, and the visited
 * sequence must be exactly WelcomeUI, GuideUI, LoginUI.
 */
package com.valleno;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.valleno.ui.GuideUI;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * 启动应用：按清单的启动项打开 WelcomeUI，首次启动经引导页滑到最后一页之后进入登录页，打印到达的每个页面。
 * 也是 README 的启动命令：mvn -q test -Dtest=StartTest
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstLaunchGoesThroughGuideToLogin() throws Exception {
		// Set here directly because this class does not extend AppTestBase, which sets it for the
		// other tests.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.valleno");
		List<String> screens = new ArrayList<String>();
		Activity activity = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		while (activity != null) {
			screens.add(activity.getClass().getSimpleName());
			System.out.println("到达页面: " + activity.getClass().getName());
			Intent next = null;
			for (int i = 0; i < 10 && next == null; i++) {
				if (activity instanceof GuideUI) {
					swipeLeft(activity.findViewById(R.id.vp_guide));
				}
				// idleFor advances the fake clock, so delayed posts on the main looper run.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				next = shadowOf(activity).getNextStartedActivity();
			}
			activity = next == null ? null : Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
		assertEquals("WelcomeUI GuideUI LoginUI", String.join(" ", screens));
	}

	/** 在引导页上向左滑一下 */
	private static void swipeLeft(View view) {
		long t = SystemClock.uptimeMillis();
		// Starts at x=300 and sends 14 moves of 20 px down to x=20, then an up at x=20. The
		// timestamps spread the gesture over 300 ms, e.g. x=280 at t+20 and x=20 at t+280.
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
		for (int x = 280; x >= 20; x -= 20) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - x, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 20, y, 0));
	}
}
