/*
 * Builds and drives a search bar view that takes typed or spoken text and slides in and out of
 * view. The constructor inflates the view, keeps it INVISIBLE, and wires the speech engine's
 * result and volume callbacks so they post UI updates through a Handler. It also sets touch
 * handlers on the keyboard toggle and on a press-to-talk TextView. setEnabled shows the bar and
 * starts the engine init, and setVisible hides the bar, releases the engine and clears the text.
 * The flags voiceActive, speechBusy, imeVisible and inputShown carry state between engine
 * callbacks, touch handlers, the IME listener and the show and hide paths.
 */
package com.xiaomi.mitv.phone.remotecontroller.common;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.common.speech.BaseSpeechEngine;
import com.xiaomi.mitv.phone.remotecontroller.common.speech.SpeechEngineFacade;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.EditInputViewV2;

public final class RcInputManager implements SearchActionBar {
    /**
     * Set true on ACTION_DOWN and false on ACTION_UP of the talk button, and only written there.
     */
    boolean touchHeld;
    SpeechEngineFacade voiceEngine;
    private static final String TAG = "RCInputManager";
    View rootView;
    EditInputViewV2 inputView;
    private ObjectAnimator animator;
    /**
     * True from setEnabled until setVisible. It guards both methods, so a repeated show or hide
     * does nothing beyond the keyboard toggle in setVisible.
     */
    private boolean inputShown = false;
    /**
     * Becomes true once an engine init succeeds. Only after that does pressing the talk button
     * start listening.
     */
    boolean voiceActive = false;
    /**
     * True while an init started from the talk button is still pending, so further presses do not
     * start another init.
     */
    boolean speechBusy = false;
    private Context context;
    ClearListener callback;
    InputMethodManager inputMethodManager;
    /**
     * Mirrors the last IME status reported by the input view. setVisible uses it to decide whether
     * to toggle the keyboard off.
     */
    boolean imeVisible = false;
    TextView hitText;
    Handler handler;
    SearchTextListener textListener;

    @Override
    public final void clearSearch() {
        // Hides the bar without animation.
        setVisible(false);
    }

    @Override
    public final void setTitleRes(int size) {
        // Sets the edit text's size from the argument.
        inputView.getEditText().setTextSize(size);
    }

    @Override
    public final void setEditorActionListener(TextView.OnEditorActionListener onEditorActionListener) {
        inputView.getEditText().setOnEditorActionListener(onEditorActionListener);
    }

    @Override
    public final void setClearListener(ClearListener clearListener) {
        callback = clearListener;
    }

    @Override
    public final void setTextListener(SearchTextListener searchTextListener) {
        textListener = searchTextListener;
    }

    @Override
    public final void setQuery(String query) {
        inputView.setInputText(query);
    }

    public RcInputManager(Context context) {
        this.context = context;
        voiceEngine = new SpeechEngineFacade(this.context);
        // The view is inflated with no parent and stays INVISIBLE until setEnabled shows it.
        rootView = LayoutInflater.from(this.context).inflate(R.layout.voice_edit_input_view_v2, null);
        rootView.setVisibility(View.INVISIBLE);
        inputView = (EditInputViewV2) rootView.findViewById(R.id.bullet_edit_input_view);
        inputMethodManager = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        hitText = (TextView) rootView.findViewById(R.id.hit_text);
        // The Handler is bound to the constructing thread's Looper, so this constructor needs a
        // thread with a Looper. Engine callbacks post through it, so view changes run on that
        // thread.
        handler = new Handler();
        voiceEngine.setResultCallback(new BaseSpeechEngine.ResultCallback() {
            public void onResult(final String text) {
                handler.post(new Runnable() {
                    public final void run() {
                        if (inputView != null) {
                            // Recognized text is appended to the current text, so "play " followed
                            // by "music" gives "play music". The volume icon follows isListening
                            // as it is when the runnable runs.
                            inputView.setInputText(inputView.getInputText() + text);
                            if (voiceEngine.isListening()) {
                                inputView.showVolumeIcon();
                            } else {
                                inputView.hideVolumeIcon();
                            }
                        }
                    }
                });
            }

            public void onNoResult() {
                handler.post(new Runnable() {
                    public final void run() {
                        if (inputView != null) {
                            // With no result the text stays as it is, and only the volume icon is
                            // brought in line with the engine state.
                            if (voiceEngine.isListening()) {
                                inputView.showVolumeIcon();
                            } else {
                                inputView.hideVolumeIcon();
                            }
                        }
                    }
                });
            }
        });
        voiceEngine.setVolumeCallback(new BaseSpeechEngine.VolumeCallback() {
            public void onVolumeChanged(final int volume) {
                // isListening is checked here and checked again inside the runnable, because
                // listening can stop before the posted runnable runs.
                if (voiceEngine.isListening()) {
                    handler.post(new Runnable() {
                        public final void run() {
                            if (voiceEngine.isListening()) {
                                inputView.showVolumeIcon();
                                inputView.setVolume(volume);
                            } else {
                                inputView.hideVolumeIcon();
                            }
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        public final void run() {
                            inputView.hideVolumeIcon();
                        }
                    });
                }
            }
        });
        inputView.getConfirmTextView().setBackgroundResource(R.drawable.editinput_rc_btn_v2);
        inputView.getEditText().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // The value 30 sets the top of the scale that setVolume levels are drawn against.
        inputView.setMaxVolume(30);
        inputView.counterView.setVisibility(View.GONE);
        inputView.getConfirmTextView().setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The confirm button only notifies the ClearListener. It does not clear the text
                // itself.
                if (callback != null) {
                    callback.onClear();
                }
            }
        });
        inputView.getSwitchImageView().setImageResource(R.drawable.icon_keyboard_normal);
        // The listener goes on the image's parent, so the whole container acts as the touch
        // target. Returning true consumes every event on it.
        final View parent = (View) inputView.getSwitchImageView().getParent();
        parent.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // ACTION_DOWN shows the pressed look; ACTION_UP toggles the keyboard. Other actions
                // are ignored.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    inputView.getSwitchImageView().setImageResource(R.drawable.icon_keyboard_pressed);
                    parent.setBackgroundResource(R.drawable.editinput_rc_btn_press_bg);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // Flags: 0 to show, HIDE_NOT_ALWAYS to hide.
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    inputView.getSwitchImageView().setImageResource(R.drawable.icon_keyboard_normal);
                    parent.setBackgroundResource(android.R.color.transparent);
                }
                return true;
            }
        });
        inputView.getEditText().addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            public void afterTextChanged(Editable editable) {
                if (textListener != null) {
                    String text;
                    if (editable != null) {
                        text = editable.toString();
                    } else {
                        // A null Editable is passed to the listener as null.
                        text = null;
                    }
                    textListener.onTextChanged(text);
                }
            }
        });
        // The press-to-talk button is built in code and placed in the input view through
        // setControlView.
        final TextView textView = new TextView(this.context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextAppearance(this.context, R.style.editinput_speech_text_style);
        textView.setText(R.string.input_speech_button);
        textView.setFocusableInTouchMode(true);
        textView.setFocusable(true);
        textView.setBackgroundResource(android.R.color.transparent);
        textView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // voiceActive is set by the init in setEnabled or by a successful retry here. Until
                // it is true, a press only shows the hint or retries the engine init.
                if (!voiceActive) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        touchHeld = true;
                        // If the engine is unavailable, the hint is shown, and tapping the hint
                        // opens the download page. If the engine is available and no retry is
                        // pending, the engine is released and initialized again.
                        if (!voiceEngine.isAvailable()) {
                            hitText.setVisibility(View.VISIBLE);
                        } else if (!speechBusy) {
                            hitText.setVisibility(View.INVISIBLE);
                            // Releasing first drops any earlier engine state before the new init.
                            voiceEngine.release();
                            speechBusy = true;
                            voiceEngine.init(new BaseSpeechEngine.InitCallback() {
                                public void onSuccess() {
                                    speechBusy = false;
                                    voiceActive = true;
                                }

                                public void onFailure() {
                                    speechBusy = false;
                                }
                            });
                        }
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        touchHeld = false;
                    }
                } else {
                    hitText.setVisibility(View.INVISIBLE);
                    // Press and hold to talk: ACTION_DOWN starts listening and shows the pressed
                    // background, and ACTION_UP stops listening and restores the background.
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        textView.setBackgroundResource(R.drawable.editinput_rc_btn_press_bg);
                        voiceEngine.startListening();
                        inputView.showVolumeIcon();
                        touchHeld = true;
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        voiceEngine.stopListening();
                        inputView.hideVolumeIcon();
                        textView.setBackgroundResource(android.R.color.transparent);
                        touchHeld = false;
                    }
                }
                return true;
            }
        });
        inputView.setControlView(textView);
        textView.setVisibility(View.VISIBLE);
        inputView.setIMEStatusChangeListener(new EditInputViewV2.ImeStatusListener() {
            public void onImeStatusChanged(boolean shown) {
                // While the IME is shown, listening stops and the talk button is hidden. When the
                // IME is hidden, the talk button is shown again.
                imeVisible = shown;
                if (shown) {
                    if (voiceEngine.isListening()) {
                        voiceEngine.stopListening();
                    }
                    inputView.hideVolumeIcon();
                    textView.setVisibility(View.INVISIBLE);
                    return;
                }
                textView.setVisibility(View.VISIBLE);
            }
        });
        hitText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                voiceEngine.openDownloadPage();
                hitText.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public final View getSearchView() {
        return rootView;
    }

    @Override
    public final void hide() {
        // Only sets the text color to black. It does not change visibility.
        inputView.getEditText().setTextColor(Color.BLACK);
    }

    @Override
    public final String getQuery() {
        return inputView.getInputText();
    }

    @Override
    public final boolean isShowing() {
        return inputShown;
    }

    @Override
    public final void show() {
        // Shows the bar at once, with no slide animation.
        setEnabled(false);
    }

    @Override
    public final void setHint(int position) {
        // Moves the cursor to the given position.
        inputView.setSelection(position);
    }

    @Override
    public final void setEnabled(boolean animate) {
        if (!inputShown) {
            inputShown = true;
            // The init result sets voiceActive. If init fails, the talk button stays in its
            // hint-or-retry mode.
            voiceEngine.init(new BaseSpeechEngine.InitCallback() {
                public void onSuccess() {
                    voiceActive = true;
                }

                public void onFailure() {
                    voiceActive = false;
                }
            });
            // Ending a running hide animation fires its end listener, which sets INVISIBLE. That
            // has to happen before VISIBLE is set below, or the bar would end up hidden.
            if (animator != null && animator.isRunning()) {
                animator.end();
            }
            rootView.setVisibility(View.VISIBLE);
            if (animate) {
                if (animator != null && animator.isRunning()) {
                    animator.end();
                }
                // Animating y to the layout top brings the translation back to zero, which undoes
                // the slide down to getBottom from setVisible.
                animator = ObjectAnimator.ofFloat(rootView, "y", new float[]{rootView.getTop()});
                animator.setDuration(200);
                animator.start();
            }
        }
    }

    @Override
    public final void setVisible(boolean animate) {
        if (inputShown) {
            inputShown = false;
            if (voiceEngine != null) {
                voiceEngine.release();
            }
            // Clearing the text fires afterTextChanged, so textListener receives an empty string.
            inputView.getEditText().requestFocus();
            inputView.setInputText("");
            if (animate) {
                if (animator != null && animator.isRunning()) {
                    animator.end();
                }
                // Slides down to the view's bottom and hides the view only after the animation
                // ends. Without animate, the view is hidden at once.
                animator = ObjectAnimator.ofFloat(rootView, "y", new float[]{rootView.getBottom()});
                animator.setDuration(200);
                animator.addListener(new Animator.AnimatorListener() {
                    public void onAnimationEnd(Animator animator) {
                        rootView.setVisibility(View.INVISIBLE);
                    }

                    public void onAnimationRepeat(Animator animator) {
                    }

                    public void onAnimationCancel(Animator animator) {
                    }

                    public void onAnimationStart(Animator animator) {
                    }
                });
                animator.start();
            } else {
                rootView.setVisibility(View.INVISIBLE);
            }
        }
        // This runs even when the bar was already hidden, and it closes the keyboard whenever the
        // IME was last reported as shown.
        if (imeVisible) {
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
