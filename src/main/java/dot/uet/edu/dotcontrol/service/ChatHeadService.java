/*
 * Runs a floating button as a started service and carries out the actions chosen from it or from
 * its menu. onStartCommand calls initMenuDialog first, which sets the static instance, loads
 * settings and creates displayMetrics. It then builds the button, the trash view and the
 * FloatingManager, but only while that manager is null. performAction maps an integer id to an
 * action: a system gesture, a toggle of a radio or a setting, or a brightness or volume dialog
 * drawn over other apps. Opening the menu hides the button, and each dialog's dismiss and cancel
 * listeners show it again.
 */
package dot.uet.edu.dotcontrol.service;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.accessibility.AccessibilityManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;

import dot.uet.edu.dotcontrol.R;
import dot.uet.edu.dotcontrol.custom.viewpaper.CircleIndicator;
import dot.uet.edu.dotcontrol.custom.viewpaper.PageChangeListener;
import dot.uet.edu.dotcontrol.custom.viewpaper.adapter.ChatHeadPagerAdapter;
import dot.uet.edu.dotcontrol.feature.action.HomeAction;
import dot.uet.edu.dotcontrol.feature.action.LastAppProvider;
import dot.uet.edu.dotcontrol.feature.action.NotificationAction;
import dot.uet.edu.dotcontrol.feature.action.ScreenshotAction;
import dot.uet.edu.dotcontrol.feature.action.TorchAction;
import dot.uet.edu.dotcontrol.feature.sensor.SensorListener;
import dot.uet.edu.dotcontrol.floatingview.FloatingController;
import dot.uet.edu.dotcontrol.floatingview.FloatingManager;
import dot.uet.edu.dotcontrol.floatingview.FloatingParams;
import dot.uet.edu.dotcontrol.floatingview.FloatingView;
import dot.uet.edu.dotcontrol.main.CaptureScreen;
import dot.uet.edu.dotcontrol.movingbutton.MoveDirection;
import dot.uet.edu.dotcontrol.movingbutton.MovingButton;
import dot.uet.edu.dotcontrol.permission.BackButtonActivity;
import dot.uet.edu.dotcontrol.permission.LockScreenActivity;
import dot.uet.edu.dotcontrol.permission.MyAdminReceiver;
import dot.uet.edu.dotcontrol.service.broadcast.SwitchSmartTouch;
import dot.uet.edu.dotcontrol.util.AppSettings;
import dot.uet.edu.dotcontrol.util.PermissionUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ChatHeadService extends Service implements ViewTreeObserver.OnGlobalLayoutListener, FloatingController {
    /**
     * Whether the torch is on. Only toggleFlashlight sets it, once the camera preview has started;
     * releaseResources reads it to turn the torch off on shutdown.
     */
    public static boolean flashOn = false;
    /**
     * Starts true; id 6 in performAction clears it when the button is hidden behind the
     * notification.
     */
    public static boolean active = true;
    /**
     * The running service, null until initMenuDialog runs. showNotification and hideNotification
     * reach the service through it, so they need it to be set.
     */
    public static ChatHeadService instance = null ;
    /**
     * Rebuilt by initMenuDialog on every onStartCommand. Several performAction ids dismiss it
     * before acting, so they need it to exist.
     */
    private Dialog menuDialog;

    /**
     * Position and offset values, read from AppSettings in initMenuDialog each time the service
     * starts.
     */
    int defaultX ;
    int defaultY ;
    int lastX ;
    int lastY ;
    int offsetOuter ;
    int offsetInner ;
    private AccessibilityManager accessibilityManager ;
    /**
     * Assigned in onStartCommand. The proximity listener is registered there when enabled,
     * unregistered while the notification is shown, and unregistered in releaseResources.
     */
    static public SensorManager sensorManager;
    public  static  Sensor sensor ;
    public  static SensorListener sensorListener ;
    /**
     * The view returned by floatingManager.addView for the chat head; its background gets the same
     * alpha as the button.
     */
    public static FloatingView trashView ;
    public static MovingButton chatHead ;
    /**
     * Created in initMenuDialog and filled from the dialog's display; onStartCommand fills it
     * again, so initMenuDialog must run first.
     */
    public static DisplayMetrics displayMetrics ;
    FloatingParams floatingParams = null;
    /**
     * Non-null only while the button exists. onStartCommand builds it when it is null, and
     * releaseResources releases and clears it, so a later start builds a new one.
     */
    public static  FloatingManager floatingManager ;
    int trashY ;
    private String lastPackage ;

    private int vibrationDuration;
    private int eventVolume;
    /**
     * Background alpha for the button and the trash view, computed in onStartCommand from the
     * transparency setting.
     */
    private int buttonAlpha ;
    /**
     * Held open only while the torch is on; toggleFlashlight releases it and sets it to null when
     * turning the torch off.
     */
    private Camera camera;

    /**
     * Puts the service in the foreground with a high-priority custom notification that cannot be
     * swiped away. Tapping the notification or its notify view sends a broadcast to
     * SwitchSmartTouch. While the notification is up the proximity listener is unregistered, and
     * hideNotification registers it again.
     */
    public static void showNotification() {
        Notification noti = new Notification(R.drawable.ic_launcher, null, System.currentTimeMillis());
        RemoteViews view = new RemoteViews(instance.getPackageName(), R.layout.notification_controller_show);
        Intent intent = new Intent(instance, SwitchSmartTouch.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(instance, 0, intent, 0);
        noti.contentView = view;
        noti.contentIntent = pendingIntent;
        noti.priority = Notification.PRIORITY_HIGH;
        noti.flags |= Notification.FLAG_NO_CLEAR;
        noti.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        view.setImageViewResource(R.id.smartTouchShow, R.drawable.notification_icon);
        view.setTextViewText(R.id.hillShow, instance.getString(R.string.notification_on));
        view.setOnClickPendingIntent(R.id.notify, pendingIntent);
        if (AppSettings.isProximityEnabled(instance.getApplicationContext())) {
            sensorManager.unregisterListener(sensorListener);
        }
        // hideNotification cancels this same id.
        instance.startForeground(9083150, noti);
    }

    /**
     * stopForeground(false) leaves the foreground but keeps the notification, so it is then
     * cancelled by the id used in showNotification. The proximity listener is registered again if
     * that setting is on.
     */
    public static void hideNotification() {
        NotificationManager manager = (NotificationManager) instance.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        instance.stopForeground(false);
        manager.cancel(9083150);
        if (AppSettings.isProximityEnabled(instance.getApplicationContext())) {
            sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Assigned in onStartCommand when the button is first built, and read by lockScreen.
     */
    private DevicePolicyManager devicePolicyManager;
    private ComponentName adminComponent;

    @Override
    public void onCreate() {
        super.onCreate();

    }

    /**
     * Resources are released first, freeing the button, the sensor listener and the camera;
     * stopForeground(true) then removes the notification if one is showing.
     */
    @Override
    public void onDestroy() {
        releaseResources();
        stopForeground(true);
        stopSelf();
        super.onDestroy();
    }

    /**
     * Setting floatingManager to null lets the next onStartCommand build a fresh button. The torch
     * is toggled only when flashOn is true, because toggling it while off would switch it on.
     */
    private void releaseResources() {
        if (floatingManager != null) {
            floatingManager.release();
            floatingManager = null;
        }
        sensorManager.unregisterListener(sensorListener);
        if (flashOn) {
            toggleFlashlight();
        }
    }

    @Override
    public void onGlobalLayout() {

    }

    /**
     * Returning null means clients cannot bind; the service is only started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    long timestamp ;

    /**
     * Locks at once when this app is an active device administrator. Otherwise it opens
     * LockScreenActivity in a new task, because a Service has no task of its own to start it in.
     */
    private void lockScreen() {
        if (devicePolicyManager.isAdminActive(adminComponent)) {
            devicePolicyManager.lockNow();
        } else {
            Intent intent = new Intent(getApplicationContext(), LockScreenActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplication().startActivity(intent);
        }
    }

    /**
     * toggleFlashlight calls this on any failure; its body is empty, so the error goes no further.
     */
    private void onFlashError() {

    }
    /**
     * Null until initMenuDialog has run.
     */
    public Dialog getMenuDialog() {
        return menuDialog;
    }

    /**
     * Dispatches an action id to its handler; ids with no case, such as 10, do nothing. Ids 8, 11,
     * 13, 14, 15, 16 and 18 dismiss the menu first, so menuDialog must exist. Of those, all except
     * 14 and 15 show the button again at once; the two dialog ids bring it back from their own
     * listeners.
     */
    public void performAction(int id) {
        switch (id) {
            case 1:
                // On Samsung devices id 1 skips HomeAction. Like performBack, it first sends the
                // user to BackButtonActivity if accessibility is off, and only after that can it
                // broadcast action_open_notification.
                if (Build.BRAND.toLowerCase().equals("samsung")) {
                    boolean check = PermissionUtil.isAccessibilityEnabled(getApplicationContext());
                    if (!check) {
                        Intent intent = new Intent(getApplicationContext(), BackButtonActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        break;
                    }
                    // The broadcast is sent only while accessibility is on system-wide; otherwise
                    // nothing happens.
                    if (accessibilityManager.isEnabled())
                        sendBroadcast(new Intent("action_open_notification"));
                    break;
                }
                HomeAction.perform(this.getApplicationContext());
                break;
            case 5:
                performBack();
                break;
            case 2:
                launchLastApp();
                break;
            case 3:
                NotificationAction.perform(this.getApplicationContext());
                break;
            case 4:
                TorchAction.perform();
                break;
            case 9:
                showMenu();
                break;
            case 6:
                // hide the floating button and keep a notification to bring it back
                floatingManager.hide();
                active = false;
                showNotification();
                break;
            case 0:
                lockScreen();
                break;
            case 7:
                toggleFlashlight();
                break;
            case 8:
                menuDialog.dismiss();
                floatingManager.show();
                ScreenshotAction.perform(getApplicationContext());
                break;
            case 11:
                menuDialog.dismiss();
                floatingManager.show();
                WifiManager wifiManCurr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // Sets Wi-Fi to the opposite of its current state.
                wifiManCurr.setWifiEnabled(!wifiManCurr.isWifiEnabled());
                break;
            case 12:
                // Reads auto-rotate with a default of 0 and writes the opposite value: 1 becomes
                // 0, while 0 or any other value becomes 1.
                int autoRotation = Settings.System.getInt(this.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                Settings.System.putInt(this.getContentResolver(),
                        Settings.System.ACCELEROMETER_ROTATION, autoRotation == 1 ? 0 : 1);
                break;
            case 13:
                menuDialog.dismiss();
                floatingManager.show();
                BluetoothAdapter badapter = BluetoothAdapter.getDefaultAdapter();
                // Turns the default Bluetooth adapter off when it is on, and on when it is off.
                if (badapter.isEnabled()) {
                    badapter.disable();
                } else {
                    badapter.enable();
                }
                break;
            case 16:
                menuDialog.dismiss();
                floatingManager.show();
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                    // mobile data can only be switched through the hidden API up to Lollipop
                    try {
                        ConnectivityManager dataMgr;

                        dataMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

                        Class<?> dataMgrClass;
                        Method setMobileDataEnabled;
                        Object object;
                        dataMgrClass = dataMgr.getClass();
                        // Reflection reaches the manager's internal mService object to call its
                        // setMobileDataEnabled, while getMobileDataEnabled is read from the
                        // manager itself. The current value is negated, so enabled becomes
                        // disabled. Any failure is printed and the toggle is skipped.
                        Field field = dataMgrClass.getDeclaredField("mService");
                        field.setAccessible(true);
                        object = field.get(dataMgr);
                        setMobileDataEnabled = object.getClass()
                                .getDeclaredMethod("setMobileDataEnabled", boolean.class);
                        setMobileDataEnabled.setAccessible(true);
                        Method getMobileDataEnabled;
                        getMobileDataEnabled = dataMgrClass
                                .getDeclaredMethod("getMobileDataEnabled");
                        getMobileDataEnabled.setAccessible(true);
                        setMobileDataEnabled.invoke(object,
                                !(Boolean) getMobileDataEnabled.invoke(dataMgr));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    Intent i_data;
                    // Later versions only open the data roaming settings screen, in a new task as
                    // required when starting an activity from a Service.
                    i_data = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                    i_data.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.startActivity(i_data);
                }

                break;
            case 17:
                final AudioManager audiomanage = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // Cycles the ringer: silent goes to normal; normal goes to vibrate, with vibration
                // turned on for ringer and notifications; vibrate, or any other mode, goes to
                // silent.
                if (audiomanage.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                    audiomanage.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                } else if (audiomanage.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                    audiomanage.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    audiomanage.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
                    audiomanage.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_ON);
                } else {
                    audiomanage.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                }
                break;
            case 15:
                menuDialog.dismiss();
                // Brightness dialog, set up the same way as the menu dialog. If neither
                // system-window setting is on, params keeps its default type and flags.
                Dialog dialog = new Dialog(getApplicationContext());
                Window window = dialog.getWindow();
                LayoutParams params = window.getAttributes();
                if (AppSettings.useSystemErrorWindow(getApplicationContext())) {
                    params.type = LayoutParams.TYPE_SYSTEM_ERROR;
                    params.flags = LayoutParams.FLAG_DISMISS_KEYGUARD;
                } else if (AppSettings.useSystemAlertWindow(getApplicationContext())) {
                    params.type = LayoutParams.TYPE_SYSTEM_ALERT;
                    params.flags = LayoutParams.FLAG_DISMISS_KEYGUARD;
                }
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                window.clearFlags(Window.FEATURE_PROGRESS);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setContentView(R.layout.brightness_dialog);
                RelativeLayout relativeLayout = (RelativeLayout) dialog.findViewById(R.id.brightness);
                //tao backrgound va mau
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(Color.parseColor("#fbf5f7"));
                relativeLayout.setBackground(gradientDrawable);
                SeekBar light_bar = (SeekBar) dialog.findViewById(R.id.slBrightneess);
                // Brightness runs from 0 to 255, so the stored SCREEN_BRIGHTNESS value is used as
                // the progress directly. If the setting is missing, the bar stays where it
                // started.
                light_bar.setMax(255);
                try {
                    light_bar.setProgress(Settings.System.getInt(getApplicationContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
                } catch (SettingNotFoundException e) {}
                // This same seekBarListener instance is also attached to the three volume bars of
                // id 14.
                light_bar.setOnSeekBarChangeListener(seekBarListener);
                CheckBox auto_check = (CheckBox) dialog.findViewById(R.id.autoBrightness);
                try {
                    // The box mirrors the current brightness mode. Its listener is attached after
                    // setChecked, so setting this starting state writes nothing.
                    if (Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                        auto_check.setChecked(true);
                    } else {
                        auto_check.setChecked(false);
                    }
                } catch (SettingNotFoundException e) {}
                auto_check.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Each change writes the mode back at once: checked means automatic,
                        // unchecked means manual.
                        if (isChecked) {
                            Settings.System.putInt(getContentResolver(),
                                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                        } else {
                            Settings.System.putInt(getContentResolver(),
                                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                        }
                    }
                });
                TextView tvAuto = (TextView) dialog.findViewById(R.id.tvAuto);
                tvAuto.setTextColor(AppSettings.getTextColor(getApplicationContext()));
                final TextView time_on = (TextView) dialog.findViewById(R.id.tvTimeout);
                time_on.setTextColor(AppSettings.getTextColor(getApplicationContext()));
                SeekBar slTimeon = (SeekBar) dialog.findViewById(R.id.slBrightnressTurnOff);
                try {
                    // Reverse of the listener's mapping below, which is set afterwards so that
                    // this does not write the setting. Any timeout not in the list, such as 600 s,
                    // puts the slider at position 4.
                    switch (Settings.System.getInt(getContentResolver(),
                            Settings.System.SCREEN_OFF_TIMEOUT) / 1000) {
                        case 15: {
                            slTimeon.setProgress(0);
                            break;
                        }
                        case 30: {
                            slTimeon.setProgress(1);
                            break;
                        }
                        case 60: {
                            slTimeon.setProgress(2);
                            break;
                        }
                        case 120: {
                            slTimeon.setProgress(3);
                            break;
                        }
                        case 300: {
                            slTimeon.setProgress(4);
                            break;
                        }
                        default: {
                            slTimeon.setProgress(4);
                            break;
                        }

                    }
                    // Shows the current timeout in seconds with an s suffix; for example 60000 ms
                    // is shown as 60s.
                    time_on.setText(Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT) / 1000 + "s");
                } catch (SettingNotFoundException e) {}
                slTimeon.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar arg0) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar arg0) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Maps slider positions 0 to 4 to 15, 30, 60, 120 and 300 seconds, updates
                        // the label and writes the timeout in milliseconds; position 2, for
                        // example, writes 60000. It runs on every change, whether or not the user
                        // made it.
                        if (progress == 0) {
                            time_on.setText("15");
                            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 15000);
                        }
                        if (progress == 1) {
                            time_on.setText("30");
                            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
                        }
                        if (progress == 2) {
                            time_on.setText("60");
                            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
                        }
                        if (progress == 3) {
                            time_on.setText("120");
                            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 120000);
                        }
                        if (progress == 4) {
                            time_on.setText("300");
                            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 300000);
                        }

                    }
                });
                // Makes the dialog a square 80% of the screen's shorter side: a 1080 by 1920
                // screen gives 864 by 864.
                int wid = displayMetrics.heightPixels;
                if (displayMetrics.widthPixels < wid) {
                    wid = displayMetrics.widthPixels;
                }
                params.gravity = Gravity.CENTER;
                dialog.getWindow().setLayout((int) (wid * 0.8), (int) (wid * 0.8));
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        // Home closes the dialog and shows the button again. Returning false
                        // leaves the key unconsumed.
                        if (keyCode == KeyEvent.KEYCODE_HOME) {
                            dialog.dismiss();
                            try {
                                floatingManager.show();
                            } catch (Exception e) {
                            }
                        }
                        return false;
                    }
                });
                // Both cancel, from a touch outside, and dismiss show the button again. Any
                // exception from show is ignored.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface arg0) {
                        try {
                            floatingManager.show();
                        } catch (Exception e) {
                        }

                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        try {
                            floatingManager.show();
                        } catch (Exception e) {
                        }
                    }
                });
                dialog.show();
                break;
            case 14:
                menuDialog.dismiss();
                // Volume dialog, built the same way as the brightness dialog.
                Dialog volumn = new Dialog(getApplicationContext());
                Window window2 = volumn.getWindow();
                LayoutParams params2 = window2.getAttributes();
                if (AppSettings.useSystemErrorWindow(getApplicationContext())) {
                    params2.type = LayoutParams.TYPE_SYSTEM_ERROR;
                    params2.flags = LayoutParams.FLAG_DISMISS_KEYGUARD;
                } else if (AppSettings.useSystemAlertWindow(getApplicationContext())) {
                    params2.type = LayoutParams.TYPE_SYSTEM_ALERT;
                    params2.flags = LayoutParams.FLAG_DISMISS_KEYGUARD;
                }
                window2.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                volumn.requestWindowFeature(Window.FEATURE_NO_TITLE);
                window2.clearFlags(Window.FEATURE_PROGRESS);
                volumn.setCanceledOnTouchOutside(true);
                volumn.setContentView(R.layout.volumn_dialog);
                LinearLayout linearLayout2 = (LinearLayout) volumn.findViewById(R.id.lnVolumn);
                //tao backrgound va mau
                GradientDrawable gradientDrawable2 = new GradientDrawable();
                gradientDrawable2.setColor(Color.parseColor("#fbf5f7"));
                linearLayout2.setBackground(gradientDrawable2);
                AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                SeekBar alarm_bar = (SeekBar) volumn.findViewById(R.id.slAlarm);
                // Each bar covers 0 to its stream's maximum volume and starts at the current
                // level, for the alarm, music and ring streams in turn.
                alarm_bar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM));
                alarm_bar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_ALARM));
                alarm_bar.setOnSeekBarChangeListener(seekBarListener);
                TextView tvAlarm = (TextView) volumn.findViewById(R.id.tvAlarm);
                tvAlarm.setTextColor(AppSettings.getTextColor(getApplicationContext()));
                SeekBar media_bar = (SeekBar) volumn.findViewById(R.id.slMedia);
                media_bar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                media_bar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                media_bar.setOnSeekBarChangeListener(seekBarListener);
                TextView tvMedia = (TextView) volumn.findViewById(R.id.tvMedia);
                tvMedia.setTextColor(AppSettings.getTextColor(getApplicationContext()));
                SeekBar volumn_bar = (SeekBar) volumn.findViewById(R.id.slVolumn);
                volumn_bar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_RING));
                volumn_bar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_RING));
                volumn_bar.setOnSeekBarChangeListener(seekBarListener);
                TextView twVolumn = (TextView) volumn.findViewById(R.id.tvVolumn);
                twVolumn.setTextColor(AppSettings.getTextColor(getApplicationContext()));
                // Same 80% square sizing as the brightness dialog.
                int wid2 = displayMetrics.heightPixels;
                if (displayMetrics.widthPixels < wid2) {
                    wid2 = displayMetrics.widthPixels;
                }
                params2.gravity = Gravity.CENTER;
                volumn.getWindow().setLayout((int) (wid2 * 0.8), (int) (wid2 * 0.8));
                volumn.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_HOME) {
                            dialog.dismiss();
                            try {
                                floatingManager.show();
                            } catch (Exception e) {
                            }
                        }
                        return false;
                    }
                });
                volumn.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface arg0) {
                        try {
                            floatingManager.show();
                        } catch (Exception e) {
                        }

                    }
                });
                volumn.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        try {
                            floatingManager.show();
                        } catch (Exception e) {
                        }
                    }
                });
                volumn.show();
                break;
            case 18:
                menuDialog.dismiss();
                floatingManager.show();
                CaptureScreen.start(getApplicationContext());
                break;
            default:
                break;
        }
    }

    /**
     * Sets instance, loads saved positions and feedback settings, and builds the menu: a paged
     * view with a circle indicator, coloured by the menu colour setting and placed by the menu
     * position setting. It also creates displayMetrics, which onStartCommand uses. Each call
     * replaces the previous dialog.
     */
    public void initMenuDialog() {
        instance = this;
        defaultX = AppSettings.getDefaultX(getApplicationContext());
        defaultY = AppSettings.getDefaultY(getApplicationContext());
        lastX = AppSettings.getLastX(getApplicationContext());
        lastY = AppSettings.getLastY(getApplicationContext());
        trashY = AppSettings.getTrashY(getApplicationContext());
        offsetOuter = AppSettings.getOffsetOuter(getApplicationContext());
        offsetInner = AppSettings.getOffsetInner(getApplicationContext());
        lastPackage = AppSettings.getLastPackage(getApplicationContext());
        vibrationDuration = AppSettings.getVibrationDuration(getApplicationContext());
        eventVolume = AppSettings.getEventVolume(getApplicationContext());
        menuDialog = new Dialog(getApplicationContext());
        Window window = menuDialog.getWindow();
        LayoutParams params = window.getAttributes();
        // params is the window's own attribute object, so the type, flags and gravity set on it
        // are used when the dialog is shown. The error-window setting is checked first and wins if
        // both are on. Either branch replaces all the flags with FLAG_DISMISS_KEYGUARD.
        if (AppSettings.useSystemErrorWindow(getApplicationContext())) {
            params.type = LayoutParams.TYPE_SYSTEM_ERROR;
            params.flags = LayoutParams.FLAG_DISMISS_KEYGUARD;
        } else if (AppSettings.useSystemAlertWindow(getApplicationContext())) {
            params.type = LayoutParams.TYPE_SYSTEM_ALERT;
            params.flags = LayoutParams.FLAG_DISMISS_KEYGUARD;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Must come before setContentView; requesting a window feature after content is added
        // throws.
        menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.clearFlags(Window.FEATURE_PROGRESS);
        menuDialog.setCanceledOnTouchOutside(true);
        menuDialog.setContentView(R.layout.menu_dialog);
        //  import the ViewPager from the dialog
        ViewPager viewPager = (ViewPager) menuDialog.findViewById(R.id.viewpager);
        //tao backrgound va mau
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor(AppSettings.getMenuColor(getApplicationContext())));
        viewPager.setBackground(gradientDrawable);
        viewPager.setAdapter(new ChatHeadPagerAdapter(getApplicationContext(), ChatHeadService.this));
        //  import the indicator from the dialog
        CircleIndicator circleIndicator = (CircleIndicator) menuDialog.findViewById(R.id.indicator);
        circleIndicator.setViewPager(viewPager);
        viewPager.setOnPageChangeListener(new PageChangeListener(viewPager));
        displayMetrics = new DisplayMetrics();
        // The shorter of width and height is used to size the menu.
        window.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int wid = displayMetrics.heightPixels;
        // the smaller side of the screen
        if (displayMetrics.widthPixels < wid) {
            wid = displayMetrics.widthPixels;
        }
        // Any position other than is_center or is_right puts the menu at the bottom left. A
        // centred menu is a square 80% of the shorter side. A side menu slides in, is one fifth of
        // the shorter side wide, and is the screen height times the ratio setting tall; 1080 by
        // 1920 with ratio 0.5 gives 216 by 960.
        if (AppSettings.getMenuPosition(getApplicationContext()).equals("is_center")) {
            params.gravity = Gravity.CENTER;
            menuDialog.getWindow().setLayout((int) (wid * 0.8), (int) (wid * 0.8));
        } else if (AppSettings.getMenuPosition(getApplicationContext()).equals("is_right")) {
            menuDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimationRight;
            params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            menuDialog.getWindow().setLayout(wid / 5, (int) (displayMetrics.heightPixels * AppSettings.getMenuHeightRatio(getApplicationContext())));
        } else {
            menuDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimationLeft;
            params.gravity = Gravity.BOTTOM | Gravity.LEFT;
            menuDialog.getWindow().setLayout(wid / 5, (int) (displayMetrics.heightPixels * AppSettings.getMenuHeightRatio(getApplicationContext())));
        }
        // Home key handling comes from DialogKeyListener, while dismiss and cancel bring the
        // button back.
        menuDialog.setOnKeyListener(new DialogKeyListener(ChatHeadService.this));
        menuDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                try {
                    floatingManager.show();
                } catch (Exception e) {
                }

            }
        });
        menuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                try {
                    floatingManager.show();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Null before the first build and after releaseResources.
     */
    public FloatingManager getFloatingManager() {
        return floatingManager;
    }

    /**
     * Runs on every start. initMenuDialog comes first because it sets instance and creates the
     * displayMetrics used below. The button and its listeners are built only while floatingManager
     * is null, so later starts only rebuild the menu. START_STICKY asks the system to recreate the
     * service if it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //intialize the menu dialog;
        initMenuDialog();
        accessibilityManager = (AccessibilityManager) getSystemService(ACCESSIBILITY_SERVICE);
        // The static listener is kept across starts, while the sensor manager and the proximity
        // sensor are fetched again each time.
        if (sensorListener == null) {
            sensorListener = new SensorListener(getApplicationContext());
        }
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        //initialize floating manager
        if (floatingManager == null) {
            boolean proximityEnabled = AppSettings.isProximityEnabled(getApplicationContext());
            // Proximity registration happens only when the button is first built, which matches
            // the unregister call in releaseResources.
            if (proximityEnabled) {
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
            // Set only here, for lockScreen.
            devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
            adminComponent = new ComponentName(this, MyAdminReceiver.class);
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            //initialize the chat head icon
            chatHead = (MovingButton) LayoutInflater.from(this).inflate(R.layout.widget_chathead, null, false);
            Resources myRes = getApplicationContext().getResources();
            // The icon style falls back to 9 when the stored value does not parse, and 9 is saved
            // back. The drawable is then looked up by name; style 3, for example, resolves
            // ic_smart_touch_3.
            int value = 9;
            try {
                value = Integer.parseInt(AppSettings.getIconStyle(getApplicationContext()));
            } catch (Exception e) {
                AppSettings.setIconStyle(getApplicationContext(), "9");
            }
            int resouceID = getResources().getIdentifier("ic_smart_touch_" + value, "drawable", getApplicationContext().getPackageName());
            chatHead.setBackground(myRes.getDrawable(resouceID));
            chatHead.setOnClickListener(new ChatHeadClickListener(ChatHeadService.this, getApplicationContext()));
            chatHead.setOnPositionChangedListener(new PositionChangedListener(ChatHeadService.this));
            chatHead.setOnLongClickListener(new ChatHeadLongClickListener(ChatHeadService.this));

            chatHead.setMoveDirection(MoveDirection.HORIZONTAL_VERTICAL);
            chatHead.setOffSetOuter(85);
            chatHead.setOffSetInner(70);
            // Feedback settings loaded by initMenuDialog earlier in this call.
            chatHead.setVibrationDuration(vibrationDuration);
            chatHead.setEventVolume(eventVolume);

            floatingManager = new FloatingManager(getApplicationContext(), ChatHeadService.this);
            floatingManager.setFixedTrashImage(R.drawable.ic_trash_fixed);
            floatingManager.setActionTrashImage(R.drawable.ic_trash_action);
            floatingParams = new FloatingParams();
            floatingParams.ratio = 1.0f;
            // The margin is 16 dp converted to pixels: density 2.0 gives 32.
            floatingParams.margin = (int) (16 * displayMetrics.density);
            trashView = floatingManager.addView(chatHead, floatingParams);
            // Alpha drops by 2 per transparency step from 225: a transparency of 20 gives 185.
            buttonAlpha = 225 - AppSettings.getTransparency(getApplicationContext()) * 2;
            chatHead.getBackground().setAlpha(buttonAlpha);
            trashView.getBackground().setAlpha(buttonAlpha);
        }
        return START_STICKY;
    }

    /**
     * back of the phone
     */
    public void performBack() {
        // When PermissionUtil reports accessibility as off, this opens BackButtonActivity in a new
        // task and returns. Otherwise it broadcasts action_back_button, but only while
        // accessibility is on system-wide.
        boolean check = PermissionUtil.isAccessibilityEnabled(getApplicationContext());
        if (!check) {
            Intent intent = new Intent(getApplicationContext(), BackButtonActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return;
        }
        if (accessibilityManager.isEnabled()) {
            sendBroadcast(new Intent("action_back_button"));
        }
    }

    /**
     * on and off flash ligh of the phone
     */
    public void toggleFlashlight() {
        // flashOn is static and becomes true only after every step has succeeded. Any failure
        // leaves it false, releases a camera that was opened and calls onFlashError. Turning the
        // torch off releases the camera so other apps can open it.
        if (!flashOn) {
            try {
                camera = Camera.open();
                Camera.Parameters params = camera.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(params);
                camera.startPreview();
                flashOn = true;
            } catch (Exception e) {
                if (camera != null) {
                    camera.release();
                    camera = null;
                }
                onFlashError();
            }
        } else {
            try {
                // If stopPreview or release throws, flashOn stays true and the camera field is
                // kept.
                camera.stopPreview();
                camera.release();
                camera = null;
                flashOn = false;
            } catch (Exception e) {
                onFlashError();
            }
        }
    }

    /**
     * A null last app opens the usage access settings, and any failure to open them is printed. An
     * empty string does nothing. A package with no launch intent falls back to NotificationAction.
     */
    public void launchLastApp() {
        String lastApp = LastAppProvider.getLastApp(getApplicationContext());
        if (lastApp == null) {
            try {
                Intent runUsageStat = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                runUsageStat.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(runUsageStat);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!lastApp.equals("")) {
            Intent intent = getPackageManager().getLaunchIntentForPackage(lastApp);
            if (intent != null) {
                startActivity(intent);
            } else {
                NotificationAction.perform(getApplicationContext());
            }
        }
    }

    /**
     * The menu's dismiss and cancel listeners show the button again.
     */
    public void showMenu() {
        menuDialog.show();
        floatingManager.hide();
    }

    /**
     * Created with the service and attached to the brightness bar and the three volume bars.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBarListener(ChatHeadService.this);
    long longPressDelay = 100;

}
