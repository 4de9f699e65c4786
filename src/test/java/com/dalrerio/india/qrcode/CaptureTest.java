/*
 * Scans a QR code through the real capture screen by feeding camera preview frames to the shadow
 * camera. The form's scan button starts CaptureActivity for a result, a blank frame leaves it
 * scanning, and a frame holding a code finishes it and hands the text back to the form. The frames
 * are sized from the camera's preview size so the decoder reads them as whole images.
 */
package com.dalrerio.india.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.EditText;

import com.dalrerio.india.EditAccount;
import com.godrej.eagleiproplus.AppTestBase;
import com.godrej.eagleiproplus.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The QR scan of the host form: a camera preview frame holding a code fills the form's QR field. */
public class CaptureTest extends AppTestBase {

    /** An NV21 preview frame: the luminance plane shows the QR code of text, the chroma plane is grey. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // NV21 holds width*height luminance bytes, then half as many chroma bytes, so a 4x2 frame
        // is 8 + 4 = 12 bytes. Filling with 128 makes the chroma neutral grey.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        BitMatrix code = text == null ? new BitMatrix(width, height)
                : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        for (int y = 0; y < height; y++) {
            // A dark module becomes 0 (black) and the rest 255 (white). A null text gives an
            // all-clear matrix, so the frame is plain white.
            for (int x = 0; x < width; x++) frame[y * width + x] = (byte) (code.get(x, y) ? 0 : 255);
        }
        return frame;
    }

    @Test
    public void scannedCodeFillsHostForm() throws Exception {
        EditAccount form = Robolectric.buildActivity(EditAccount.class).setup().get();
        form.findViewById(R.id.add03Button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
        Camera camera = capture.camera;
        Camera.Size size = camera.getParameters().getPreviewSize();

        shadowOf(camera).invokePreviewCallback(frame(null, size.width, size.height));
        assertFalse("a frame without a code keeps scanning", capture.isFinishing());

        shadowOf(camera).invokePreviewCallback(frame("G1380000000001", size.width, size.height));
        assertTrue(capture.isFinishing());
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        // Robolectric does not deliver the result on its own, so receiveResult hands the code and
        // intent to the form, which writes the text into the QR field.
        shadowOf(form).receiveResult(started.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals("G1380000000001", ((EditText) form.findViewById(R.id.add03Text)).getText().toString());
    }
}
