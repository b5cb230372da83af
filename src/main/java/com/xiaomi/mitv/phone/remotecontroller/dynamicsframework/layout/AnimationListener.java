/*
 * Interface with two void methods and a getter returning an AnimationListener.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

public interface AnimationListener {

    void getDensityUnit();

    void doNothing();

    AnimationListener getAnimationListener();
}
