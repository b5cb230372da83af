/*
 * Camera remote screen: tapping the single camera image sends the "shutter" key through
 * remoteDevice. Its database callback ignores both success and failure, so no key list is loaded
 * here.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.view.View;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseCallback;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.LPImageView;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3.LightBaseIRRCActivityV3;

public class CameraIRActivityV5 extends LightBaseIRRCActivityV3 {
    private LPImageView cameraImage;
    private DatabaseCallback dataListener = new DatabaseCallback() {

        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailure() {

        }
    };

    @Override
    protected final DatabaseCallback createDatabaseCallback() {
        return dataListener;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_rc_camera_v5;
    }

    @Override
    protected final void initViews() {
        super.initViews();
        cameraImage = (LPImageView) findViewById(R.id.rc_camera_imageview);
        cameraImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key is sent by name, and remoteDevice is read when the tap happens, not when
                // the listener is set.
                remoteDevice.sendKey("shutter");
            }
        });
    }
}
