/*
 * Device-adding tests. One feeds the scanner a synthetic camera frame containing a QR code of an
 * IMEI and follows the flow to a saved car. The other enters an unknown IMEI and then an already
 * bound one by hand, expecting each one's error toast and no next screen. cameraSees sizes the
 * frame from the scanner's own preview size, so it is decoded like a real frame.
 */
package com.fennovel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import com.fennovel.app.modules.device.AddOrEditCar;
import com.fennovel.app.modules.device.CarListActivity;
import com.fennovel.app.modules.device.DeviceOrSIMAdd;
import com.fennovel.app.modules.device.InputActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ning.app.zxing.MipcaActivityCapture;
import java.util.Arrays;
import org.junit.Test;

public class AddDeviceTest extends AppTest {

    /** the camera sees a QR code of this text, as one NV21 preview frame */
    static void cameraSees(MipcaActivityCapture scanner, String text) throws Exception {
        // Reflection on the private field "mCamera" ties this helper to that exact field name.
        java.lang.reflect.Field f = MipcaActivityCapture.class.getDeclaredField("mCamera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(scanner);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The QR matrix is encoded at the full preview size, so it fills the frame the scanner
        // decodes.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        // NV21 holds a Y plane of width*height bytes plus half as many chroma bytes. For example,
        // 640x480 gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 is the neutral chroma midpoint. Only the Y plane is overwritten below, and that is
        // all the scanner reads.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark modules become luminance 0 and light ones 255.
                frame[y * size.width + x] = (byte) (qr.get(x, y) ? 0 : 255);
            }
        }
        // Fires the one-shot callback the scanner registered, which hands this frame to its decode
        // thread.
        shadowOf(camera).invokePreviewCallback(frame);
    }

    private DeviceOrSIMAdd addDevice(MainActivity home) {
        // The right navigation button opens the car list from home, and the same button there
        // opens the add screen.
        click(home, R.id.nav_right_btn);
        CarListActivity list = next(home, CarListActivity.class);
        click(list, R.id.nav_right_btn);
        return next(list, DeviceOrSIMAdd.class);
    }

    @Test
    public void scansADevicesCodeAndAddsIt() throws Exception {
        MainActivity home = logIn();
        DeviceOrSIMAdd add = addDevice(home);
        click(add, R.id.device_adddevice);
        MipcaActivityCapture scanner = next(add, MipcaActivityCapture.class);
        cameraSees(scanner, "868120000000003");
        // The scanner finishes only after a successful decode, so this waits for the code to be
        // read.
        waitFor("the code read", scanner::isFinishing);
        returnTo(add, scanner);
        waitFor("the device check", () -> shadowNextStarted(add));
        AddOrEditCar car = next(add, AddOrEditCar.class);
        assertEquals("868120000000003", text(car.getWindow().getDecorView(), R.id.imei));
        type(car, R.id.No, "粤B77777");
        type(car, R.id.name, "第二辆");
        click(car, R.id.done_btn);
        waitFor("the new car current", () -> GlobalData.getCar() != null && GlobalData.getCar().imei.equals("868120000000003"));
        // "1001" is the logged-in user, so the scanned device is now bound to them.
        assertEquals("1001", server.cars.get("868120000000003").get("owner").getAsString());
        assertEquals(3, GlobalData.getAllList().size());
    }

    @Test
    public void anUnknownOrBoundImeiShowsItsMessage() {
        MainActivity home = logIn();
        DeviceOrSIMAdd add = addDevice(home);
        for (String imei : new String[] {"123456789012345", "868120000000002"}) {
            click(add, R.id.device_input_imei);
            InputActivity input = next(add, InputActivity.class);
            type(input, R.id.edit_input_imei, imei);
            click(input, R.id.btn_next);
            returnTo(add, input);
            // Any toast other than the save-success text counts as the reply to this attempt.
            waitFor("the reply", () -> toast() != null && !toast().equals("保存成功"));
            // The IMEI starting with "1" is the unknown one, and the other is already bound, so
            // each expects its own message.
            assertEquals(imei.startsWith("1") ? "设备不存在" : "设备已被绑定", toast());
            // Clearing the toast keeps the next iteration from seeing this one's message.
            org.robolectric.shadows.ShadowToast.reset();
        }
        // Neither rejected IMEI may open the car editing screen.
        assertFalse(shadowNextStarted(add));
    }
}
