/*
 * Checks the floating button that ChatHeadService adds as a window: how it first looks, the
 * two-page menu dialog that a tap opens, dragging it onto the trash window to hide it behind a
 * notification, dropping it elsewhere to move it, the menu's Hide item, long-press locking, and
 * the removal of both windows on destroy. Each test starts the service through Host and reads the
 * button and trash views from the service's static fields. Touches are dispatched straight to the
 * button with Host.touch and Host.tap.
 */
package dot.uet.edu.dotcontrol;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import dot.uet.edu.dotcontrol.permission.LockScreenActivity;
import dot.uet.edu.dotcontrol.service.ChatHeadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The floating button and its menu, started from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class ChatHeadServiceTest {

    ServiceController<ChatHeadService> service;
    View button;

    @Before
    public void start() {
        service = Host.start();
        button = ChatHeadService.chatHead;
    }

    @After
    public void stop() {
        Host.stop(service);
    }

    /**
     * Lists the views currently added to the application's window manager, as recorded by
     * Robolectric's shadow.
     */
    static List<View> windows() {
        Context context = RuntimeEnvironment.getApplication();
        return ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(WindowManager.class))).getViews();
    }

    @Test
    public void launcherShowsTheButtonAndAHiddenTrash() {
        assertTrue(windows().contains(button));
        assertTrue(windows().contains(ChatHeadService.trashView));
        assertEquals(R.drawable.ic_smart_touch_9, shadowOf(button.getBackground()).getCreatedFromResId());
        assertEquals(225, button.getBackground().getAlpha());
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(View.GONE, ChatHeadService.trashView.getVisibility());
    }

    @Test
    public void tapOpensTheMenuWhoseDotsFollowThePages() {
        // A tap opens the menu dialog and hides the button while the dialog shows.
        Host.tap(button);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        assertEquals(View.GONE, button.getVisibility());
        ViewPager pager = (ViewPager) menu.findViewById(R.id.viewpager);
        ViewGroup dots = (ViewGroup) menu.findViewById(R.id.indicator);
        // There is one indicator dot per page, and only the dot of the current page is selected.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isSelected());
        assertEquals("Lock", ((Button) ((ViewGroup) pager.getChildAt(0)).getChildAt(0)).getText().toString());
        pager.setCurrentItem(1);
        assertFalse(dots.getChildAt(0).isSelected());
        assertTrue(dots.getChildAt(1).isSelected());

        // A Home key press closes the menu and brings the button back; a back press does the same
        // once the main looper has idled.
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME));
        assertFalse(menu.isShowing());
        assertEquals(View.VISIBLE, button.getVisibility());
        // Tapped again to reopen the menu, which Home closed.
        Host.tap(button);
        menu.onBackPressed();
        Host.idle();
        assertFalse(menu.isShowing());
        assertEquals(View.VISIBLE, button.getVisibility());
    }

    @Test
    public void dropOnTrashHidesUntilTheNotificationIsTapped() throws Exception {
        // The button's centre over the trash, at the bottom centre of the screen.
        int x = button.getResources().getDisplayMetrics().widthPixels / 2 - button.getWidth() / 2;
        int y = button.getResources().getDisplayMetrics().heightPixels - 60 - button.getHeight() / 2;
        // Dragging from 0,0 to x,y over the trash shows the trash and marks it activated.
        Host.touch(button, MotionEvent.ACTION_DOWN, 0, 0);
        Host.touch(button, MotionEvent.ACTION_MOVE, x, y);
        assertEquals(View.VISIBLE, ChatHeadService.trashView.getVisibility());
        assertTrue(ChatHeadService.trashView.isActivated());
        // Releasing there hides both views and posts a foreground notification built from the
        // notification_controller_show layout.
        Host.touch(button, MotionEvent.ACTION_UP, x, y);
        assertEquals(View.GONE, button.getVisibility());
        assertEquals(View.GONE, ChatHeadService.trashView.getVisibility());
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(R.layout.notification_controller_show, notification.contentView.getLayoutId());

        // Sending the notification's intent shows the button again and leaves no notification
        // posted.
        notification.contentIntent.send();
        Host.idle();
        assertEquals(View.VISIBLE, button.getVisibility());
        NotificationManager manager = (NotificationManager) service.get().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void dropElsewhereLeavesTheButtonThere() {
        Host.touch(button, MotionEvent.ACTION_DOWN, 0, 0);
        // The drop point 100,120 is away from the trash, so on release the window's layout
        // position becomes exactly those coordinates and no notification is posted.
        Host.touch(button, MotionEvent.ACTION_MOVE, 100, 120);
        assertFalse(ChatHeadService.trashView.isActivated());
        Host.touch(button, MotionEvent.ACTION_UP, 100, 120);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) button.getLayoutParams();
        assertEquals(100, params.x);
        assertEquals(120, params.y);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(View.GONE, ChatHeadService.trashView.getVisibility());
        assertNull(shadowOf(service.get()).getLastForegroundNotification());
    }

    @Test
    public void menuHideItemHidesWithNotification() {
        Host.tap(button);
        Dialog menu = ShadowDialog.getLatestDialog();
        ViewGroup firstPage = (ViewGroup) ((ViewPager) menu.findViewById(R.id.viewpager)).getChildAt(0);
        // Index 6 on the first page is taken as the Hide item; the text check fails if the item
        // order changes.
        Button hide = (Button) firstPage.getChildAt(6);
        assertEquals("Hide", hide.getText().toString());
        hide.performClick();
        assertFalse(menu.isShowing());
        assertEquals(View.GONE, button.getVisibility());
        // Hiding clears the static active flag, which Host.stop sets back to true for the next
        // test.
        assertFalse(ChatHeadService.active);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
    }

    @Test
    public void longPressLocksTheScreen() {
        Host.touch(button, MotionEvent.ACTION_DOWN, 5, 5);
        // The press is held for one second of main-looper time, then released at the same point,
        // which must start LockScreenActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Host.touch(button, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(LockScreenActivity.class.getName(), Host.nextActivity().getComponent().getClassName());
    }

    @Test
    public void stoppingRemovesBothWindows() {
        // Kept before the destroy, so the check is made on the trash view that was on screen.
        View trash = ChatHeadService.trashView;
        service.destroy();
        assertFalse(windows().contains(button));
        assertFalse(windows().contains(trash));
        // Restarted so that @After has a service to stop.
        service = Host.start();
    }
}
