/*
 * Routes each click to the screenshot submit activity's static submitComment, passing both the
 * activity this listener was built with and the view that was clicked.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.view.View;

final class ScreenShotSubmitClickListener implements View.OnClickListener
    {
    private final ScreenShotSubmitActivity activity;

    private ScreenShotSubmitClickListener( ScreenShotSubmitActivity activity )
        {
        this.activity = activity;
        }

    /**
     * This is the only way to obtain an instance, since the constructor is private.
     */
    public static View.OnClickListener create( ScreenShotSubmitActivity activity )
        {
        return new ScreenShotSubmitClickListener( activity );
        }

    @Override
    public void onClick( View view )
        {
        ScreenShotSubmitActivity.submitComment( activity, view );
        }
    }
