/*
 * Turns any click on the view it is registered with into a call to the screenshot show activity's
 * publishScreenshot, whichever view was clicked.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.view.View;

final class ScreenShotShowClickListener implements View.OnClickListener
    {
    private final ScreenShotShowActivity activity;

    private ScreenShotShowClickListener( ScreenShotShowActivity activity )
        {
        this.activity = activity;
        }

    /**
     * This is the only way to build one, because the constructor is private.
     */
    public static View.OnClickListener create( ScreenShotShowActivity activity )
        {
        return new ScreenShotShowClickListener( activity );
        }

    @Override
    public void onClick( View view )
        {
        activity.publishScreenshot();
        }
    }
