/*
 * Opens the brightness and volume dialogs through performAction and checks that each control
 * starts from the current system setting or stream volume and that moving it writes the new value
 * straight back. Both dialogs must close on back and leave the floating button visible. The
 * service is started through Host before each test and stopped after it.
 */
package dot.uet.edu.dotcontrol;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import dot.uet.edu.dotcontrol.service.ChatHeadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The brightness (15) and volume (14) dialogs, opened from the menu. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    ServiceController<ChatHeadService> service;
    ChatHeadService chatHead;

    @Before
    public void start() {
        service = Host.start();
        chatHead = service.get();
    }

    @After
    public void stop() {
        Host.stop(service);
    }

    /** Opens the dialog from the open menu, as its item does. */
    Dialog open(int id) {
        // Action 9 runs first and the dialog's own id second; the newest dialog is then taken to
        // be the one opened.
        chatHead.performAction(9);
        chatHead.performAction(id);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Back closes the dialog and the button is back. */
    void assertBackClosesIt(Dialog dialog) {
        // The button is hidden first, so the visibility check below shows that closing the dialog
        // brought it back.
        ChatHeadService.floatingManager.hide();
        dialog.onBackPressed();
        // Runs the closing work posted to the main looper before the checks.
        Host.idle();
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, ChatHeadService.chatHead.getVisibility());
    }

    @Test
    public void brightnessDialogShowsAndWritesTheSettings() throws Exception {
        ContentResolver settings = chatHead.getContentResolver();
        // Set before the dialog opens, so the controls' starting values can be checked against
        // them.
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 100);
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        Settings.System.putInt(settings, Settings.System.SCREEN_OFF_TIMEOUT, 600000);
        Dialog dialog = open(15);
        SeekBar brightness = (SeekBar) dialog.findViewById(R.id.slBrightneess);
        CheckBox auto = (CheckBox) dialog.findViewById(R.id.autoBrightness);
        SeekBar timeout = (SeekBar) dialog.findViewById(R.id.slBrightnressTurnOff);
        TextView timeoutText = (TextView) dialog.findViewById(R.id.tvTimeout);
        assertEquals(100, brightness.getProgress());
        assertTrue(auto.isChecked());
        // A timeout of 600000 ms shows as slider position 4 with the label 600s.
        assertEquals(4, timeout.getProgress());
        assertEquals("600s", timeoutText.getText().toString());

        // Each change is written to Settings.System at once: progress 50 becomes brightness 50,
        // unchecking auto sets manual mode, and position 0 sets a 15000 ms timeout with the label
        // 15.
        brightness.setProgress(50);
        assertEquals(50, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS));
        auto.setChecked(false);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE));
        timeout.setProgress(0);
        assertEquals(15000, Settings.System.getInt(settings, Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals("15", timeoutText.getText().toString());
        assertBackClosesIt(dialog);
    }

    @Test
    public void volumeDialogShowsAndSetsTheStreams() {
        AudioManager audio = (AudioManager) chatHead.getSystemService(Context.AUDIO_SERVICE);
        // Each stream gets a different volume, which shows that every slider reads its own stream.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 2, 0);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        audio.setStreamVolume(AudioManager.STREAM_RING, 4, 0);
        Dialog dialog = open(14);
        SeekBar alarm = (SeekBar) dialog.findViewById(R.id.slAlarm);
        SeekBar media = (SeekBar) dialog.findViewById(R.id.slMedia);
        SeekBar ring = (SeekBar) dialog.findViewById(R.id.slVolumn);
        assertEquals(2, alarm.getProgress());
        // The slider's maximum follows the stream's maximum volume.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), alarm.getMax());
        assertEquals(3, media.getProgress());
        assertEquals(4, ring.getProgress());

        // Moving each slider sets its stream's volume to the same value: here 1, 5 and 6.
        alarm.setProgress(1);
        media.setProgress(5);
        ring.setProgress(6);
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertBackClosesIt(dialog);
    }
}
