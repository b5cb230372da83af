package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.content.Context;

import com.xiaomi.mitv.phone.remotecontroller.ir.Miir;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/** The native IR decoder (libmiir, not loadable here) in the tests: records each code the app hands it. */
@Implements(Miir.class)
public class ShadowMiir {
    static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected int transmitIR(Context c, int installFreq, String controlID, String extra) {
        sent.add(installFreq + ":" + controlID + ":" + extra);
        return 0;
    }

    @Resetter
    public static void reset() {
        sent.clear();
    }
}
