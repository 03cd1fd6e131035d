/*
 * Drives ChatHeadService's numbered actions through performAction under Robolectric and checks
 * what each one does to the system: started activities, device admin and keyguard, accessibility
 * global actions, app switching from usage stats, the camera torch, radios, rotation, ringer mode
 * and the proximity sensor. Each test starts the app through Host.start as the launcher would and
 * stops it afterwards. Helpers restart the app with a proximity sensor, or connect
 * GlobalActionService so that the accessibility branch is taken. Two shadows replace framework
 * methods: one counts expansions of the notification panel and the other makes the camera preview
 * throw.
 */
package dot.uet.edu.dotcontrol;

import android.accessibilityservice.AccessibilityService;
import android.app.KeyguardManager;
import android.app.StatusBarManager;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageStatsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import dot.uet.edu.dotcontrol.permission.BackButtonActivity;
import dot.uet.edu.dotcontrol.permission.LockScreenActivity;
import dot.uet.edu.dotcontrol.permission.MyAdminReceiver;
import dot.uet.edu.dotcontrol.service.ChatHeadService;
import dot.uet.edu.dotcontrol.service.GlobalActionService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The menu's system actions, each run through ChatHeadService.performAction. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ActionsTest.StatusBarPanel.class)
public class ActionsTest {

    /** Counts the status bar's panel expansions, which the host does not show. */
    @Implements(StatusBarManager.class)
    public static class StatusBarPanel {
        /**
         * This counter is shared by all instances and all tests, so start() sets it back to zero
         * before each test.
         */
        static int expanded;

        /**
         * Replaces the framework method, so each call only increments the counter.
         */
        @Implementation
        protected void expandNotificationsPanel() {
            expanded++;
        }
    }

    /** A camera whose preview fails to start. */
    @Implements(Camera.class)
    public static class FailingPreview extends ShadowCamera {
        /**
         * Stored before the throw, so the test can still check that the camera the service opened
         * was released.
         */
        static Camera opened;
        /**
         * Robolectric injects the real Camera that this shadow belongs to.
         */
        @RealObject Camera camera;

        @Implementation
        protected void startPreview() {
            opened = camera;
            throw new RuntimeException("preview failed");
        }
    }

    ServiceController<ChatHeadService> service;
    /**
     * performAction is called on this instance directly, skipping the menu UI.
     */
    ChatHeadService chatHead;

    @Before
    public void start() {
        StatusBarPanel.expanded = 0;
        // Goes through MainActivity, so the service gets the same intent that the launcher path
        // sends.
        service = Host.start();
        chatHead = service.get();
    }

    @After
    public void stop() {
        Host.stop(service);
    }

    /** The proximity setting on and a proximity sensor present, then the app started again. */
    Sensor restartWithProximity() {
        // Stops the running service first, so the preference and sensor set below are already in
        // place when the new one starts.
        Host.stop(service);
        // commit() writes synchronously, so the value is stored before the restart.
        PreferenceManager.getDefaultSharedPreferences(chatHead).edit().putBoolean("proximity_enabled", true).commit();
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // A maximum range of 5 is the far reading that the proximity test sends; 0 is the near
        // one.
        shadowOf(sensor).setMaximumRange(5);
        shadowOf((SensorManager) chatHead.getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);
        service = Host.start();
        chatHead = service.get();
        return sensor;
    }

    /** The app's accessibility service turned on by the user and connected. */
    GlobalActionService enableAccessibility() {
        // Stored in the flattened form that PermissionUtil.isAccessibilityEnabled splits on colons
        // and unflattens.
        Settings.Secure.putString(chatHead.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(chatHead, GlobalActionService.class).flattenToString());
        shadowOf((AccessibilityManager) chatHead.getSystemService(Context.ACCESSIBILITY_SERVICE)).setEnabled(true);
        // Built apart from the chat head; its shadow records the global actions performed on it.
        GlobalActionService accessibility = Robolectric.buildService(GlobalActionService.class).create().get();
        // onServiceConnected is protected and the host never binds the service, so it is invoked
        // by reflection.
        ReflectionHelpers.callInstanceMethod(accessibility, "onServiceConnected");
        return accessibility;
    }

    @Test
    public void lockLocksWithAdminElseAsksForIt() {
        // With no active device admin, the action opens LockScreenActivity instead of locking.
        chatHead.performAction(0);
        Intent opened = Host.nextActivity();
        assertEquals(LockScreenActivity.class.getName(), opened.getComponent().getClassName());
        // Creating the activity shows what it does: it asks for device admin for MyAdminReceiver
        // and finishes itself, and the keyguard stays unlocked.
        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class, opened).setup().get();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        assertEquals(new ComponentName(chatHead, MyAdminReceiver.class), request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertTrue(activity.isFinishing());
        KeyguardManager keyguard = (KeyguardManager) chatHead.getSystemService(Context.KEYGUARD_SERVICE);
        assertFalse(keyguard.isKeyguardLocked());

        // Once MyAdminReceiver is the active admin, the same action locks the keyguard directly
        // and starts no activity.
        shadowOf((DevicePolicyManager) chatHead.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(chatHead, MyAdminReceiver.class));
        chatHead.performAction(0);
        assertTrue(keyguard.isKeyguardLocked());
        assertNull(Host.nextActivity());
    }

    @Test
    public void homeShowsTheHomeScreen() {
        chatHead.performAction(1);
        Intent home = Host.nextActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void homeOnSamsungGoesThroughAccessibility() {
        String brand = Build.BRAND;
        // BRAND is static and final, so it is swapped by reflection and restored in the finally
        // block, which keeps later tests on the host's own brand.
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "samsung");
        try {
            GlobalActionService accessibility = enableAccessibility();
            chatHead.performAction(1);
            // Runs the work posted to the main looper before the recorded global actions are read.
            Host.idle();
            assertEquals(Collections.singletonList(AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS),
                    shadowOf(accessibility).getGlobalActionsPerformed());
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "BRAND", brand);
        }
    }

    @Test
    public void backGoesThroughAccessibilityElseOpensItsSettings() {
        // With accessibility off, the back action opens BackButtonActivity, which in turn opens
        // the accessibility settings screen.
        chatHead.performAction(5);
        Intent opened = Host.nextActivity();
        assertEquals(BackButtonActivity.class.getName(), opened.getComponent().getClassName());
        BackButtonActivity activity = Robolectric.buildActivity(BackButtonActivity.class, opened).setup().get();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Once accessibility is enabled, the same action performs a global back and starts
        // nothing.
        GlobalActionService accessibility = enableAccessibility();
        chatHead.performAction(5);
        Host.idle();
        assertEquals(Collections.singletonList(AccessibilityService.GLOBAL_ACTION_BACK),
                shadowOf(accessibility).getGlobalActionsPerformed());
        assertNull(Host.nextActivity());
    }

    /**
     * Records a daily usage entry for the package, first seen one hour ago (3_600_000 ms) and last
     * used minutesAgo minutes before now at 60_000 ms a minute; for example, 30 gives now -
     * 1_800_000 ms.
     */
    void used(String packageName, long minutesAgo) {
        long now = System.currentTimeMillis();
        shadowOf((UsageStatsManager) chatHead.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(packageName)
                        .setFirstTimeStamp(now - 3_600_000).setLastTimeStamp(now - minutesAgo * 60_000)
                        .setLastTimeUsed(now - minutesAgo * 60_000).build());
    }

    @Test
    public void lastAppOpensTheAppBeforeTheOneInFront() {
        // With no usage stats recorded, the action opens the usage access settings.
        chatHead.performAction(2);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, Host.nextActivity().getAction());

        // When only the app's own package has been used, nothing is started.
        used(chatHead.getPackageName(), 1);
        chatHead.performAction(2);
        assertNull(Host.nextActivity());

        // Only mail gets a launcher activity; maps, browser and news have none.
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Main");
        shadowOf(chatHead.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(chatHead.getPackageManager()).addIntentFilterForActivity(mail, launcher);
        used("com.example.mail", 30);
        used("com.example.maps", 20);
        used("com.example.browser", 10);
        // Ordered by last use, the packages are the app itself at 1 minute, then browser at 10,
        // maps at 20 and mail at 30; the test expects no launch, and one expansion of the
        // notification panel instead.
        chatHead.performAction(2);
        assertNull(Host.nextActivity());
        assertEquals(1, StatusBarPanel.expanded);

        // The order is now the app at 1 minute, news at 2 and mail at 5; mail, used just before
        // news, has a launcher, so the test expects its component to be started.
        used("com.example.mail", 5);
        used("com.example.news", 2);
        chatHead.performAction(2);
        assertEquals(mail, Host.nextActivity().getComponent());
    }

    @Test
    public void notificationsExpandThePanel() {
        chatHead.performAction(3);
        assertEquals(1, StatusBarPanel.expanded);
    }

    @Test
    public void flashlightTurnsOnThenOffAndReleasesTheCamera() {
        chatHead.performAction(4);
        // The torch camera is a private field of the service, so it is read by reflection.
        Camera camera = ReflectionHelpers.getField(chatHead, "camera");
        assertTrue(ChatHeadService.flashOn);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isPreviewing());
        // Action 7 must release the camera, not only clear flashOn.
        chatHead.performAction(7);
        assertFalse(ChatHeadService.flashOn);
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    @Config(shadows = FailingPreview.class)
    public void flashlightThatFailsToLightReleasesTheCamera() {
        // With FailingPreview, startPreview throws; the test expects flashOn to stay false and the
        // camera that was opened to be released.
        chatHead.performAction(4);
        assertFalse(ChatHeadService.flashOn);
        assertTrue(shadowOf(FailingPreview.opened).isReleased());
    }

    @Test
    public void wifiBluetoothAndRotationFlip() {
        WifiManager wifi = (WifiManager) chatHead.getSystemService(Context.WIFI_SERVICE);
        // The starting states are captured first, so the checks hold whether the host starts with
        // the radios on or off.
        boolean wifiOn = wifi.isWifiEnabled();
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        boolean bluetoothOn = bluetooth.isEnabled();
        // Between them, actions 11 and 13 flip Wi-Fi and Bluetooth. Action 12 toggles the rotation
        // setting from the default 0 to 1 and then back again.
        chatHead.performAction(11);
        chatHead.performAction(13);
        chatHead.performAction(12);
        assertEquals(!wifiOn, wifi.isWifiEnabled());
        assertEquals(!bluetoothOn, bluetooth.isEnabled());
        assertEquals(1, Settings.System.getInt(chatHead.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
        chatHead.performAction(12);
        assertEquals(0, Settings.System.getInt(chatHead.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
    }

    @Test
    public void ringerGoesSilentNormalVibrate() {
        AudioManager audio = (AudioManager) chatHead.getSystemService(Context.AUDIO_SERVICE);
        // Starting from silent, each call moves one step around the cycle silent, normal, vibrate,
        // silent.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        chatHead.performAction(17);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        chatHead.performAction(17);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        chatHead.performAction(17);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
    }

    @Test
    public void mobileDataOpensTheRoamingSettings() {
        chatHead.performAction(16);
        assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, Host.nextActivity().getAction());
    }

    @Test
    public void proximityHidesAndShowsTheButtonWhileItIsOut() throws Exception {
        // Restarts the service so that it registers its proximity listener when it starts.
        Sensor sensor = restartWithProximity();
        ShadowSensorManager sensors = shadowOf((SensorManager) chatHead.getSystemService(Context.SENSOR_SERVICE));
        // A reading of 0, below the range of 5, hides the button; a reading equal to the range
        // shows it again.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{0}).build(), sensor);
        assertEquals(View.GONE, ChatHeadService.chatHead.getVisibility());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{5}).build(), sensor);
        assertEquals(View.VISIBLE, ChatHeadService.chatHead.getVisibility());

        // Action 6 unregisters the sensor listener and posts a foreground notification; sending
        // that notification's intent and idling registers the listener again.
        chatHead.performAction(6);
        assertFalse(sensors.hasListener(ChatHeadService.sensorListener));
        shadowOf(chatHead).getLastForegroundNotification().contentIntent.send();
        Host.idle();
        assertTrue(sensors.hasListener(ChatHeadService.sensorListener));
    }

    @Test
    public void stoppingTurnsTheFlashlightAndTheSensorOff() {
        restartWithProximity();
        // A second start command, with start id 2, reaches the running service before the
        // flashlight is switched on.
        service.startCommand(0, 2);
        chatHead.performAction(4);
        Camera camera = ReflectionHelpers.getField(chatHead, "camera");
        // Destroying the service must turn the torch off, release the camera and remove every
        // sensor listener.
        service.destroy();
        assertFalse(ChatHeadService.flashOn);
        assertTrue(shadowOf(camera).isReleased());
        assertTrue(shadowOf((SensorManager) chatHead.getSystemService(Context.SENSOR_SERVICE)).getListeners().isEmpty());
        // A fresh service is started so that the @After stop has a live one to destroy.
        service = Host.start();
    }
}
