/*
 * Implements SearchActionBar as a bottom input panel that joins a text field with press-and-hold
 * speech input. Opening through setEnabled or show marks the panel as listening, initializes the
 * speech engine, shows the root view and can slide it into place; closing through setVisible or
 * clearSearch releases the engine, empties the field and hides the view, with or without a
 * slide-out. Speech results and volume updates arrive through engine callbacks and are posted to a
 * Handler before they touch the views. Text changes and confirm clicks go to listeners the owner
 * supplies, editor actions go straight to the input view, and a soft-keyboard listener hides the
 * voice control while the keyboard is up.
 */
package com.xiaomi.mitv.phone.assistant;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.evlerio.airkan.common.AirkanLog;
import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.common.SearchActionBar;
import com.xiaomi.mitv.phone.remotecontroller.common.speech.BaseSpeechEngine;
import com.xiaomi.mitv.phone.remotecontroller.common.speech.SpeechEngineFacade;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.EditInputView;

public final class VoiceInputManager implements SearchActionBar {
    private static final String TAG = "InputManager";
    /**
     * Built in the constructor with no Looper argument, so it posts to the looper of the thread
     * that constructs the panel.
     */
    Handler handler;
    SearchTextListener textListener;
    View rootView;
    /**
     * Hint revealed when a press finds no speech engine; tapping it opens the engine's download
     * page.
     */
    TextView hitText;
    /**
     * Set by the init callbacks and cleared when the panel closes. The touch handler records
     * speech only while this is true; otherwise a press retries engine setup.
     */
    boolean voiceActive = false;
    /**
     * Mirrors soft-keyboard visibility as reported by the input view; setVisible reads it to
     * decide whether to toggle the keyboard away.
     */
    boolean imeActive = false;
    EditInputView inputView;
    /**
     * Invoked from the confirm button, so the owner's clear listener acts as the confirm handler.
     */
    ClearListener confirmListener;
    private Context context;
    /**
     * True while the panel is open: set by setEnabled, cleared by setVisible and returned by
     * isShowing, so opening and closing each run once per cycle.
     */
    private boolean listening = false;
    InputMethodManager inputMethodManager;
    /**
     * True while an init started from the touch handler is pending, so further presses do not
     * release and re-init the engine again.
     */
    boolean touchLocked = false;
    SpeechEngineFacade voiceEngine;
    /**
     * Keeps the latest slide so a new slide can end a running one before it starts.
     */
    private ObjectAnimator slideAnimator;

    /**
     * Builds the panel hidden and wires every callback; the root view stays INVISIBLE until
     * setEnabled shows it.
     */
    public VoiceInputManager(Context ctx) {
        context = ctx;
        voiceEngine = new SpeechEngineFacade(context);
        rootView = LayoutInflater.from(context)
                .inflate(R.layout.voice_edit_input_view, null);
        rootView.setVisibility(View.INVISIBLE);

        inputView = (EditInputView) rootView.findViewById(R.id.bullet_edit_input_view);
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        handler = new Handler();

        TextView controlView;

        AirkanLog.logError(TAG, "init called");

        // Recognized text is appended to what the field already holds, so "turn on" followed by "
        // the light" reads "turn on the light"; the volume meter is then matched to whether the
        // engine is still listening.
        voiceEngine.setResultCallback(new BaseSpeechEngine.ResultCallback() {
            @Override
            public void onResult(final String text) {
                // Results are applied through the handler, so view changes run on the handler's
                // thread whatever thread the engine calls back on.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (inputView != null) {
                            String lastText = inputView.getInputText();
                            inputView.setInputText(lastText + text);
                            if (voiceEngine.isListening()) {
                                inputView.showVolume();
                            } else {
                                inputView.hideVolume();
                            }
                        }
                    }
                });


            }

            @Override
            public void onNoResult() {
                // No text arrives here, so only the meter is brought in line with the engine
                // state.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (inputView != null) {
                            if (voiceEngine.isListening()) {
                                inputView.showVolume();
                            } else {
                                inputView.hideVolume();
                            }
                        }
                    }
                });
            }
        });

        voiceEngine.setVolumeCallback(new BaseSpeechEngine.VolumeCallback() {
            @Override
            public void onVolumeChanged(final int volume) {
                if (voiceEngine.isListening()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Listening is checked again inside the runnable because recording can
                            // stop between the callback and the run, and a late volume value must
                            // not reopen the meter.
                            if (voiceEngine.isListening()) {
                                inputView.showVolume();
                                inputView.setVolume(volume);
                            } else {
                                inputView.hideVolume();
                            }
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            inputView.hideVolume();
                        }
                    });
                }
            }
        });

        inputView.setInputTextColor(Color.BLACK);

        inputView.setMaxVolume(30);

        inputView.counterView.setVisibility(View.GONE);

        // The confirm button reports through the clear listener, which the owner uses to commit
        // the text.
        inputView.setConfirmClickAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onClear();
                }
            }
        });


        inputView.setSwitchAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggleSoftInput flips the keyboard, opening it when hidden and hiding it when
                // shown.
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        inputView.setTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reports the full text after each edit; a null Editable is passed on as null.
                if (textListener != null) {
                    textListener.onTextChanged(s != null ? s.toString() : null);
                }
            }
        });


        hitText = (TextView) rootView.findViewById(R.id.hit_text);
        hitText.setTextColor(context.getResources().getColor(R.color.global_text_3));
        // This view only becomes visible after a press while the engine is unavailable, so a tap
        // here follows that failure.
        hitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voiceEngine.openDownloadPage();
            }
        });

        // Press-and-hold control for voice input; it is handed to the input view once set up, and
        // the keyboard listener hides and shows it.
        controlView = new TextView(context);
        controlView.setGravity(Gravity.CENTER);
        controlView
                .setTextColor(context.getResources().getColor(R.color.black_80_percent));
        controlView
                .setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        context.getResources().getDimension(R.dimen.text_size_54));
        controlView.setText("按住输入语音");

        controlView.setFocusableInTouchMode(true);
        controlView.setFocusable(true);
        controlView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // With voice active, a press starts recording and the release stops it.
                if (voiceActive) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // the engine records in the app: the microphone is asked first, heard from the next press
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.RECORD_AUDIO}, 0);
                            return true;
                        }
                        voiceEngine.startListening();
                        inputView.showVolume();
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Only ACTION_UP stops recording; moves and other actions during the hold
                        // are ignored.
                        voiceEngine.stopListening();
                        inputView.hideVolume();
                    }
                } else {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Without an engine a press only reveals the download hint; the retry
                        // below runs only when the engine reports itself available.
                        if (voiceEngine.isAvailable() == false) {
                            hitText.setVisibility(View.VISIBLE);
                        } else {
                            if (touchLocked == false) {
                                hitText.setVisibility(View.INVISIBLE);
                                // The old engine state is released before init so the retry starts
                                // fresh; the lock set next keeps a second press from doing this
                                // while the init is pending.
                                voiceEngine.release();
                                touchLocked = true;
                                voiceEngine.init(new BaseSpeechEngine.InitCallback() {
                                    // These callbacks clear the lock; a successful retry enables
                                    // voice input.
                                    @Override
                                    public void onSuccess() {
                                        touchLocked = false;
                                        voiceActive = true;
                                    }

                                    @Override
                                    public void onFailure() {
                                        touchLocked = false;
                                    }
                                });
                            }
                        }
                    }
                }

                // Returning true for every event consumes the whole gesture, so this listener also
                // receives the matching ACTION_UP and no other touch handling runs on the control.
                return true;
            }
        });
        inputView.setControlView(controlView);

        inputView.setIMEStatusChangeListener(new EditInputView.ImeStatusListener() {
            @Override
            public void onImeVisibilityChanged(boolean imeVisible) {
                // While the keyboard is up the voice control is hidden and any recording is
                // stopped, so typed and spoken input do not run together; the control comes back
                // when the keyboard hides.
                imeActive = imeVisible;
                if (imeActive) {
                    if (voiceEngine.isListening()) {
                        voiceEngine.stopListening();
                    }
                    inputView.hideVolume();
                    controlView.setVisibility(View.INVISIBLE);
                } else {
                    controlView.setVisibility(View.VISIBLE);
                }
            }
        });


    }

    // Same listener wiring as the constructor; not called anywhere.
    private void setUp() {
        TextView controlView;

        AirkanLog.logError(TAG, "init called");

        // Installs the same engine callbacks as the constructor, replacing those set earlier.
        voiceEngine.setResultCallback(new BaseSpeechEngine.ResultCallback() {
            @Override
            public void onResult(final String text) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (inputView != null) {
                            String lastText = inputView.getInputText();
                            inputView.setInputText(lastText + text);
                            if (voiceEngine.isListening()) {
                                inputView.showVolume();
                            } else {
                                inputView.hideVolume();
                            }
                        }
                    }
                });


            }

            @Override
            public void onNoResult() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (inputView != null) {
                            if (voiceEngine.isListening()) {
                                inputView.showVolume();
                            } else {
                                inputView.hideVolume();
                            }
                        }
                    }
                });
            }
        });

        voiceEngine.setVolumeCallback(new BaseSpeechEngine.VolumeCallback() {
            @Override
            public void onVolumeChanged(final int volume) {
                if (voiceEngine.isListening()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (voiceEngine.isListening()) {
                                inputView.showVolume();
                                inputView.setVolume(volume);
                            } else {
                                inputView.hideVolume();
                            }
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            inputView.hideVolume();
                        }
                    });
                }
            }
        });

        inputView.setInputTextColor(Color.BLACK);

        inputView.setMaxVolume(30);

        inputView.counterView.setVisibility(View.GONE);

        inputView.setConfirmClickAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onClear();
                }
            }
        });


        inputView.setSwitchAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        inputView.setTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (textListener != null) {
                    textListener.onTextChanged(s != null ? s.toString() : null);
                }
            }
        });


        // Looks up the same hint view again and replaces its click listener.
        hitText = (TextView) rootView.findViewById(R.id.hit_text);
        hitText.setTextColor(context.getResources().getColor(R.color.global_text_3));
        hitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voiceEngine.openDownloadPage();
            }
        });

        // Builds a new control view that is passed to setControlView in place of the
        // constructor's.
        controlView = new TextView(context);
        controlView.setGravity(Gravity.CENTER);
        controlView
                .setTextColor(context.getResources().getColor(R.color.black_80_percent));
        controlView
                .setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        context.getResources().getDimension(R.dimen.text_size_54));
        controlView.setText("按住输入语音");

        controlView.setFocusableInTouchMode(true);
        controlView.setFocusable(true);
        controlView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (voiceActive) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Unlike the constructor's handler, this press starts recording without
                        // checking the microphone permission.
                        voiceEngine.startListening();
                        inputView.showVolume();
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        voiceEngine.stopListening();
                        inputView.hideVolume();
                    }
                } else {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (voiceEngine.isAvailable() == false) {
                            hitText.setVisibility(View.VISIBLE);
                        } else {
                            if (touchLocked == false) {
                                hitText.setVisibility(View.INVISIBLE);
                                voiceEngine.release();
                                touchLocked = true;
                                voiceEngine.init(new BaseSpeechEngine.InitCallback() {
                                    @Override
                                    public void onSuccess() {
                                        // This success callback only clears the lock; voiceActive
                                        // stays false, so later presses take the retry path again.
                                        touchLocked = false;
                                    }

                                    @Override
                                    public void onFailure() {
                                        touchLocked = false;
                                    }
                                });
                            }
                        }
                    }
                }

                return true;
            }
        });
        inputView.setControlView(controlView);

        inputView.setIMEStatusChangeListener(new EditInputView.ImeStatusListener() {
            @Override
            public void onImeVisibilityChanged(boolean imeVisible) {
                imeActive = imeVisible;
                if (imeActive) {
                    if (voiceEngine.isListening()) {
                        voiceEngine.stopListening();
                    }
                    inputView.hideVolume();
                    controlView.setVisibility(View.INVISIBLE);
                } else {
                    controlView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void setVisible(boolean shown) {
        // Closes only an open panel; shown=true selects the animated slide-out and false the
        // immediate hide.
        if (listening) {
            listening = false;
            voiceActive = false;
            if (voiceEngine != null) {
                voiceEngine.release();
            }
            inputView.setInputText("");
            inputView.setFocusEnable(false);
            if (shown) {
                // A running slide is ended first so two animators never drive y at once; ending it
                // also runs its listeners, such as an earlier close's hide.
                if (slideAnimator != null && slideAnimator.isRunning()) {
                    slideAnimator.end();
                }
                // Animates y to the view's current bottom edge, moving it down by its own height:
                // with top 800 and bottom 1000 it goes from 800 to 1000 over 200 ms, then turns
                // INVISIBLE.
                slideAnimator = ObjectAnimator.ofFloat(rootView, "y", rootView.getBottom());
                slideAnimator.setDuration(200);
                slideAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        rootView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                slideAnimator.start();
            } else {
                // Reached from clearSearch, so that close has no slide-out.
                rootView.setVisibility(View.INVISIBLE);
            }

        }
        // Runs whether or not the panel was open: if the keyboard is reported up, the toggle hides
        // it.
        if (imeActive) {
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void show() {
        // Opens the panel without the slide-in animation.
        setEnabled(false);
    }

    @Override
    public void setHint(int length) {
        // Sets the cursor position in the field, not a hint text.
        inputView.setSelection(length);
    }

    @Override
    public void setQuery(String message) {
        inputView.setInputText(message);
    }

    @Override
    public void setTextListener(SearchTextListener listener) {
        this.textListener = listener;
    }

    @Override
    public void setClearListener(ClearListener listener) {
        confirmListener = listener;
    }

    @Override
    public void setEditorActionListener(TextView.OnEditorActionListener listener) {
        inputView.setOnEditorActionListener(listener);
    }

    @Override
    public void setTitleRes(int res) {
        // The value goes to setInputTextSize as given.
        inputView.setInputTextSize(res);
    }

    @Override
    public View getSearchView() {
        return rootView;
    }

    @Override
    public void clearSearch() {
        setVisible(false);
    }

    @Override
    public void hide() {
        // Only resets the text color to black; visibility and the listening state are unchanged.
        inputView.setInputTextColor(Color.BLACK);
    }

    @Override
    public String getQuery() {
        return inputView.getInputText();
    }

    @Override
    public boolean isShowing() {
        // Can be true while the slide is still running or before the engine has reported its init
        // result.
        return listening;
    }

    @Override
    public void setEnabled(boolean slideEnable) {
        // Opening runs only from the closed state, so repeat calls neither re-init the engine nor
        // restart the slide.
        if (listening == false) {
            listening = true;
            inputView.setFocusEnable(true);
            inputView.editText.requestFocus();
            // voiceActive is set by this callback; presses made before it reports go down the
            // retry path of the touch handler.
            voiceEngine.init(new BaseSpeechEngine.InitCallback() {
                @Override
                public void onSuccess() {
                    voiceActive = true;
                }

                @Override
                public void onFailure() {
                    voiceActive = false;
                }
            });
            // Made visible before the slide starts so the whole animation is seen.
            rootView.setVisibility(View.VISIBLE);
            if (slideEnable) {
                if (slideAnimator != null && slideAnimator.isRunning()) {
                    // Listeners are removed before end() because ending a close animation would
                    // run its hide listener and make the panel just opened INVISIBLE.
                    slideAnimator.removeAllListeners();
                    slideAnimator.end();
                }
                // getTop is the layout position, which the y animation does not change, so
                // animating y back to it undoes an earlier slide-out: with top 800, y returns from
                // 1000 to 800.
                slideAnimator = ObjectAnimator.ofFloat(rootView, "y", rootView.getTop());
                slideAnimator.setDuration(200);
                slideAnimator.start();
            }
        }
    }
}
