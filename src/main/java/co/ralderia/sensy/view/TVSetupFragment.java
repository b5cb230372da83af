/*
 * Runs a multi-stage TV setup dialog in which one RecyclerView shows the rows for the current
 * stage: cable, input, provider or ready summary, plus an intro stage. The inner adapter owns the
 * stage, a back stack and two parallel row lists, and rebuilds those rows whenever the stage
 * changes, while updatePageTitle sets the matching heading and button text. The Next button
 * advances stages in a fixed order, and back either steps backwards or dismisses the dialog. Row
 * holders read live state from the SDK IR manager's wifi status and from RemoteManager, and send
 * commands back through RemoteManager and ActionsHelper. newInstance must supply the activity, and
 * onCreateView must find its views before initAdapter runs, because the adapter's RecyclerView is
 * built with that activity and added to the list container.
 */
package co.ralderia.sensy.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.ralderia.sensy.Logger;
import co.ralderia.sensy.R;
import co.ralderia.sensy.RemoteUtils;
import co.ralderia.sensy.SdkLifecycleManager;
import co.ralderia.sensy.SensySDK;
import co.ralderia.sensy.api.ActionsHelper;
import co.ralderia.sensy.api.data.RemoteControlDescriptor;
import co.ralderia.sensy.data.Channel;
import co.ralderia.sensy.data.Episode;
import co.ralderia.sensy.data.TvProvider;
import co.ralderia.sensy.infrared.RemoteControl;
import co.ralderia.sensy.infrared.RemoteManager;
import co.ralderia.sensy.infrared.wifi.WifiRemoteHost;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

public class TVSetupFragment extends OverlayDialogFragment {
    /**
     * Input-source codes, sent to the device when an option is picked and compared with
     * DeviceStatus.hdmiValue; because they are static final string literals they can also serve as
     * case labels in TVInputSettingsHolder.bindItem.
     */
    public final static String TV_INPUT_SOURCE_HDMI = "23";
    public final static String TV_INPUT_SOURCE_HDMI2 = "24";
    public final static String TV_INPUT_SOURCE_HDMI3 = "25";
    public final static String TV_INPUT_SOURCE_CVBS = "2";

    /**
     * Checks each known code in turn and keeps the label of the one that equals sourceCode, for
     * example "24" gives "HDMI 2"; any other code, or null, leaves result null.
     */
    public static String getSourceVerbose(String sourceCode) {
        String result = null;
        if(String.valueOf(TV_INPUT_SOURCE_CVBS).equals(sourceCode)) {
            result = "AV";
        }

        if(String.valueOf(TV_INPUT_SOURCE_HDMI).equals(sourceCode)) {
            result = "HDMI 1";
        }

        if(String.valueOf(TV_INPUT_SOURCE_HDMI2).equals(sourceCode)) {
            result = "HDMI 2";
        }

        if(String.valueOf(TV_INPUT_SOURCE_HDMI3).equals(sourceCode)) {
            result = "HDMI 3";
        }

        return result;
    }

    protected static Logger LOGGER = new Logger(TVSetupFragment.class.getName());

    public TVSetupAdapter tvSetupAdapter;
    Episode episode = null;
    Channel channel = null;

    View btnBack;
    TextView h1View;
    TextView h2View;
    Button nextView;

    private String referrer;
    /**
     * Set by initAdapter when the wifi device already reports ready on first display;
     * moveToPreviousStage then treats back on the ready stage as leaving the dialog rather than
     * stepping back to provider.
     */
    boolean readyOnStart = false;

    public Activity activity;
    RecyclerView tvSetupRecyclerView;
    LinearLayout listContainerView;
    View backgroundImageView;

    View bottomGradientView;

    /**
     * Runs when Next is pressed on the ready stage, just before the dialog dismisses; set through
     * setOnComplete.
     */
    Runnable onTvProviderChanged = null;
    /**
     * Runs only when a back press leaves the dialog, not when it merely steps to an earlier stage.
     */
    Runnable onBackPressedCallback = null;

    /**
     * Assigns overlayView and activity directly on the new instance; initAdapter and
     * onCreateViewHolder later inflate and build views with this activity, so it must not be null.
     */
    public static TVSetupFragment newInstance(View overlayView, Activity activity) {
        TVSetupFragment fragment = new TVSetupFragment();
        fragment.overlayView = overlayView;
        fragment.activity = activity;

        // Starts a wifi remote status update on the IR manager; initAdapter and the row holders
        // later read the status through getWifiStatus.
        SensySDK.getIrManager().updateWifiRemoteStatus();

        return fragment;
    }

    /**
     * Picks heading, subheading and Next label by the adapter's current stage, and clears all
     * three for an unknown stage; it needs the views found in onCreateView, and every method that
     * changes the stage calls it afterwards.
     */
    private void updatePageTitle() {
        switch (tvSetupAdapter.currentStage) {
            case TVSetupAdapter.STAGE_INTRO:
                h1View.setText(R.string.tvsetup_h1);
                h2View.setText(R.string.tvsetup_h2);
                nextView.setText(R.string.tvsetup_next);
                break;
            case TVSetupAdapter.STAGE_CABLE:
                h1View.setText(R.string.tvsetup_cable_h1);
                h2View.setText(R.string.tvsetup_cable_h2);
                nextView.setText(R.string.tvsetup_cable_next);
                break;
            case TVSetupAdapter.STAGE_INPUT:
                h1View.setText(R.string.tvsetup_input_h1);
                h2View.setText(R.string.tvsetup_input_h2);
                nextView.setText(R.string.next);
                break;
            case TVSetupAdapter.STAGE_PROVIDER:
                h1View.setText(R.string.tvsetup_provider_h1);
                h2View.setText(R.string.tvsetup_provider_h2);
                nextView.setText(R.string.next);
                break;
            case TVSetupAdapter.STAGE_READY:
                h1View.setText(R.string.tvsetup_ready_h1);
                h2View.setText(R.string.tvsetup_ready_h2);
                nextView.setText(R.string.tvsetup_ready_next);
                break;
            default:
                h1View.setText(null);
                h2View.setText(null);
                nextView.setText(null);
                break;
        }
    }

    /**
     * Runs its body only once, guarded by the null adapter check, so the RecyclerView is built in
     * code and added to listContainerView a single time; listContainerView must already be set by
     * onCreateView.
     */
    public void initAdapter() {
        if (tvSetupAdapter == null) {
            tvSetupAdapter = new TVSetupAdapter();
            tvSetupRecyclerView = new RecyclerView(activity);
            tvSetupRecyclerView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));

            tvSetupRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
            tvSetupRecyclerView.setAdapter(tvSetupAdapter);
            listContainerView.addView(tvSetupRecyclerView);

            // isReady calc ...
            WifiRemoteHost.DeviceStatus deviceStatus = SensySDK.getIrManager().getWifiStatus();

            if (deviceStatus != null && deviceStatus.isReady()) {
                // setReady moves the adapter straight to the ready stage without pushing anything
                // on the back stack, and also sets the page title.
                readyOnStart = true;
                tvSetupAdapter.setReady();
            }

            // Repeats the row rebuild so the non-ready path, where setReady was skipped, also gets
            // its rows for the starting stage.
            tvSetupAdapter.updateViewTypes();
            tvSetupAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // When the adapter is missing, or moveToPreviousStage handled the step, the press is
        // consumed and the dialog stays open; only a false result runs the callback and dismisses.
        if (tvSetupAdapter == null || tvSetupAdapter.moveToPreviousStage()) {

        } else {
            if (onBackPressedCallback != null) {
                onBackPressedCallback.run();
            }

            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.tv_setup_fragment, container, false);
        listContainerView = (LinearLayout) view.findViewById(R.id.list_container);

        backgroundImageView = view.findViewById(R.id.background_image);
        bottomGradientView = view.findViewById(R.id.bottom_gradient);

        btnBack = view.findViewById(R.id.action_back);
        // The on-screen back button goes through onBackPressed, so it follows the same stage and
        // dismiss rules as the system back key.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        h1View = (TextView) view.findViewById(R.id.view_h1);
        h2View = (TextView) view.findViewById(R.id.view_h2);
        nextView = (Button) view.findViewById(R.id.next);
        // moveToNextStage changes the stage and title, and the rows are rebuilt here afterwards;
        // on the ready stage it dismisses instead, and the rebuild then runs for the unchanged
        // ready stage.
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvSetupAdapter != null) {
                    tvSetupAdapter.moveToNextStage();
                    tvSetupAdapter.updateViewTypes();
                    tvSetupAdapter.notifyDataSetChanged();
                }
            }
        });

        // In SDK mode the background image and gradient are hidden and the root gets a solid
        // colour instead.
        if (SdkLifecycleManager.get().isSDK()) {
            backgroundImageView.setVisibility(View.GONE);
            bottomGradientView.setVisibility(View.GONE);
            view.setBackgroundColor(getContext().getResources().getColor(R.color.fab_blue_alt));
        }

        // Called last, after listContainerView and the title views are assigned, because
        // initAdapter adds to the container and may set titles through setReady.
        initAdapter();

        return view;
    }

    /**
     * Reloads the remote descriptors from RemoteManager and rebuilds the rows while keeping the
     * current stage; the provider selection completion callback calls it.
     */
    public void reset() {
        if (tvSetupAdapter != null) {
            tvSetupAdapter.updateRemoteControlDescriptors();
            tvSetupAdapter.updateViewTypes();
            tvSetupAdapter.notifyDataSetChanged();
        }
    }

    public void setOnBackPressedCallback(Runnable callback) {
        onBackPressedCallback = callback;
    }


    public void setOnComplete(Runnable onTvProviderChanged) {
        this.onTvProviderChanged = onTvProviderChanged;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public void update() {

    }

    /**
     * Builds rows from two parallel lists: viewTypes gives each row's type and viewIDs, at the
     * same index, gives an index into titles or remoteControlDescriptors, or -1 for rows that need
     * no data. Stage codes (100 to 104) are kept apart from row type codes.
     */
    private class TVSetupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<RemoteControlDescriptor> remoteControlDescriptors;

        List<co.ralderia.sensy.data.TvProvider> aggregate = new ArrayList<TvProvider>();
        List<String> titles = new ArrayList<String>();
        List<Integer> viewTypes = new ArrayList<Integer>();

        List<Integer> viewIDs = new ArrayList<Integer>();

        private static final int TYPE_SETTINGS_INFO = 3;
        private static final int TYPE_TITLE = 4;
        private static final int TYPE_PROVIDER_TITLE = 5;
        private static final int TYPE_SPLASH_HELP = 6;
        private static final int TYPE_HELP_BIG = 8;

        private static final int TYPE_PROVIDER_SETUP = 9;
        private static final int TYPE_SETTINGS_SUMMARY = 10;
        private static final int TYPE_PADDING = 12;
        private static final int TYPE_PROVIDER_INTRO = 14;
        private static final int TYPE_INPUT_SETUP = 15;
        private static final int TYPE_CABLE_SETUP = 16;
        private static final int TYPE_SINGLE_REMOTE_ITEM = 17;

        /**
         * Starts on the cable stage; initAdapter moves it to ready when the device already reports
         * ready.
         */
        private int currentStage = STAGE_CABLE;

        /**
         * Holds the stages left through jumpStageTo, so back returns to where a jump began, such
         * as the ready summary, instead of stepping back in the fixed order.
         */
        Stack<Integer> backStack = new Stack<Integer>();
        static final int STAGE_INTRO = 100;
        static final int STAGE_CABLE = 101;
        static final int STAGE_INPUT = 102;
        static final int STAGE_PROVIDER = 103;
        static final int STAGE_READY = 104;

        /**
         * Follows the fixed order intro, cable, input, provider, ready, and reloads descriptors on
         * entering provider because that stage lists them. It pushes nothing on the back stack:
         * for example, jumping from ready to input leaves the stack as [ready], Next then goes to
         * provider, and back pops straight to ready. From ready it runs the completion callback
         * and dismisses, leaving the stage unchanged.
         */
        private void moveToNextStage() {
            if (currentStage == STAGE_INTRO) {
                currentStage = STAGE_CABLE;
            } else if (currentStage == STAGE_CABLE) {
                currentStage = STAGE_INPUT;
            } else if (currentStage == STAGE_INPUT) {
                currentStage = STAGE_PROVIDER;
                updateRemoteControlDescriptors();
            } else if (currentStage == STAGE_PROVIDER) {
                currentStage = STAGE_READY;
            } else if (currentStage == STAGE_READY) {
                if (onTvProviderChanged != null) {
                    onTvProviderChanged.run();
                }
                dismiss();
            }

            updatePageTitle();
        }

        @Override
        public int getItemCount() {
            // The count comes from viewIDs, so viewTypes must always have the same length or
            // getItemViewType would index past its end.
            return viewIDs.size();
        }

        @Override
        public int getItemViewType(int position) {
            return viewTypes.get(position);
        }

        /**
         * Used by the summary's change links; saves the current stage first so back can return to
         * it, and reloads descriptors when the target is provider, as moveToNextStage does.
         */
        void jumpStageTo(int stage) {
            // save to backstack ...
            backStack.add(currentStage);
            currentStage = stage;
            if (stage == STAGE_PROVIDER) {
                updateRemoteControlDescriptors();
            }
            updateViewTypes();
            notifyDataSetChanged();

            updatePageTitle();
        }

        /**
         * Returns true when it moved to another stage and false when the caller should dismiss.
         * The checks run in order: ready opened as ready, then the back stack, then the fixed
         * fallbacks ready to provider, provider to input and input to cable; cable and intro
         * return false. Example: opened ready, change HDMI jumps to input with stack [ready]; back
         * pops ready and returns true; a second back hits the readyOnStart check and returns
         * false.
         */
        boolean moveToPreviousStage() {
            if (readyOnStart && currentStage == STAGE_READY) {
                // for sure dismiss
                return false;
            }

            if (!backStack.isEmpty()) {
                currentStage = backStack.pop();
                updateViewTypes();
                notifyDataSetChanged();

                updatePageTitle();

                return true;
            } else if (currentStage == STAGE_READY) {
                currentStage = STAGE_PROVIDER;
                updateRemoteControlDescriptors();
                updateViewTypes();
                notifyDataSetChanged();

                updatePageTitle();

                return true;
            } else if (currentStage == STAGE_PROVIDER) {
                currentStage = STAGE_INPUT;
                updateViewTypes();
                notifyDataSetChanged();

                updatePageTitle();
                return true;
            } else if (currentStage == STAGE_INPUT) {
                currentStage = STAGE_CABLE;
                updateViewTypes();
                notifyDataSetChanged();
                updatePageTitle();
                return true;
            }

            return false;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

            // Title rows use viewIDs as an index into titles, and single-remote rows use it as an
            // index into remoteControlDescriptors; cable, intro, padding and help rows carry
            // static layouts and bind nothing.
            if (holder.getItemViewType() == TYPE_TITLE) {
                int stringID = viewIDs.get(position);
                ((TextHolder) holder).bindItem(titles.get(stringID));
            } else if (holder.getItemViewType() == TYPE_INPUT_SETUP) {
                ((TVInputSettingsHolder) holder).bindItem();
            } else if (holder.getItemViewType() == TYPE_PROVIDER_SETUP) {
                ((TVProviderStatusHolder) holder).bindItem();
            } else if (holder.getItemViewType() == TYPE_SETTINGS_SUMMARY) {
                ((TVStatusSummaryHolder) holder).bindItem();
            } else if (holder.getItemViewType() == TYPE_SINGLE_REMOTE_ITEM) {
                int descriptorID = viewIDs.get(position);
                ((SingleRemoteItemHolder) holder).bindItem(remoteControlDescriptors.get(descriptorID));
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Each row type maps to its own layout and holder, and any type not listed falls back
            // to the mini help layout.
            RecyclerView.ViewHolder holder = null;

            LayoutInflater inflater = LayoutInflater.from(activity);

            if (viewType == TYPE_SETTINGS_INFO) {
                View v = inflater.inflate(R.layout.help_location_fix, parent, false);
                holder = new HelpSolicitMiniViewHolder(v);
                holder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The settings-info row opens the system location settings screen when
                        // tapped.
                        Intent intent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                });
            } else if (viewType == TYPE_TITLE) {
                View v = inflater.inflate(R.layout.view_text, parent, false);
                holder = new TextHolder(v);
            } else if (viewType == TYPE_PROVIDER_TITLE) {
                View v = inflater.inflate(R.layout.splash_provider_title, parent,
                        false);
                holder = new TextHolder(v);

            } else if (viewType == TYPE_PROVIDER_INTRO) {
                View v = inflater.inflate(R.layout.tv_setup_intro, parent,
                        false);
                holder = new TextHolder(v);
            } else if (viewType == TYPE_CABLE_SETUP) {
                View v = inflater.inflate(R.layout.tv_setup_cable, parent,
                        false);
                holder = new TextHolder(v);
            } else if (viewType == TYPE_INPUT_SETUP) {
                View v = inflater.inflate(R.layout.tv_setup_input, parent,
                        false);
                holder = new TVInputSettingsHolder(v);
            } else if (viewType == TYPE_PROVIDER_SETUP) {
                View v = inflater.inflate(R.layout.tv_setup_provider, parent,
                        false);
                holder = new TVProviderStatusHolder(v);
            } else if (viewType == TYPE_SETTINGS_SUMMARY) {
                View v = inflater.inflate(R.layout.tv_setup_summary, parent,
                        false);
                holder = new TVStatusSummaryHolder(v);
            } else if (viewType == TYPE_SPLASH_HELP) {
                View v = inflater.inflate(R.layout.splash_provider_help, parent,
                        false);
                holder = new TextHolder(v);
            } else if (viewType == TYPE_HELP_BIG) {
                View v = inflater.inflate(R.layout.help_solicit_service_provider,
                        parent, false);
                holder = new HelpSolicitMiniViewHolder(v);
            } else if (viewType == TYPE_SINGLE_REMOTE_ITEM) {
                View view = inflater.inflate(R.layout.single_remote_view, parent, false);
                holder = new SingleRemoteItemHolder(view);
            } else if (viewType == TYPE_PADDING) {
                // The padding row is an empty FrameLayout whose height comes from a dimension
                // resource, added after long remote lists.
                FrameLayout frameLayout = new FrameLayout(activity);
                frameLayout.setLayoutParams(
                        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                (int) getResources().getDimension(R.dimen.profile_padding_height)));
                holder = new PaddingHolder(frameLayout);
            } else {
                View v = inflater.inflate(R.layout.help_solicit_mini, parent, false);
                holder = new HelpSolicitMiniViewHolder(v);
            }

            return holder;
        }

        /**
         * Rebuilds the rows for the current stage without reloading descriptors, unlike the
         * fragment's reset.
         */
        public void reset() {
            updateViewTypes();
            notifyDataSetChanged();
        }

        /**
         * Jumps straight to ready without saving the previous stage, so back from here uses
         * readyOnStart or the fixed fallback rather than the stack.
         */
        void setReady() {
            currentStage = STAGE_READY;
            updateViewTypes();
            notifyDataSetChanged();

            updatePageTitle();
        }

        /**
         * Leaves the list null when there is no set-top box remote; TVProviderStatusHolder and
         * updateViewTypesProviderStage treat null as having no remotes to show.
         */
        void updateRemoteControlDescriptors() {
            RemoteControl remoteControl = RemoteManager.getStbRemoteControl();
            if (remoteControl != null) {
                this.remoteControlDescriptors = RemoteUtils.getRemoteControlDescriptors(remoteControl, false);
            } else {
                this.remoteControlDescriptors = null;
            }
        }

        /**
         * Clears all row lists before filling them for the stage, so an unknown stage yields zero
         * rows; the intro case needs no break because it is last.
         */
        public void updateViewTypes() {
            viewTypes.clear();
            viewIDs.clear();
            aggregate.clear();

            switch (this.currentStage) {
                case STAGE_CABLE:
                    updateViewTypesCableStage();
                    break;
                case STAGE_INPUT:
                    updateViewTypesInputStage();
                    break;
                case STAGE_PROVIDER:
                    updateViewTypesProviderStage();
                    break;
                case STAGE_READY:
                    updateViewTypesReadyStage();
                    break;
                case STAGE_INTRO:
                    updateViewTypesIntroStage();
            }
        }

        void updateViewTypesCableStage() {
            viewTypes.add(TYPE_CABLE_SETUP);
            viewIDs.add(-1);
        }

        void updateViewTypesInputStage() {
            viewTypes.add(TYPE_INPUT_SETUP);
            viewIDs.add(-1);
        }

        void updateViewTypesIntroStage() {
            viewTypes.add(TYPE_PROVIDER_INTRO);
            viewIDs.add(-1);
        }

        /**
         * The status row is always first. Remote rows appear only for more than one descriptor,
         * since with exactly one the status row shows the remote buttons itself. Example: 8
         * descriptors give 1 + 8 + 1 padding = 10 rows, 3 give 4 rows, and 1 or none give just the
         * status row.
         */
        void updateViewTypesProviderStage() {
            viewTypes.add(TYPE_PROVIDER_SETUP);
            viewIDs.add(-1);

            if(remoteControlDescriptors != null && remoteControlDescriptors.size() > 1) {
                for (int position = 0; position < remoteControlDescriptors.size(); position++) {
                    viewTypes.add(TYPE_SINGLE_REMOTE_ITEM);
                    viewIDs.add(position);

                }

                if(remoteControlDescriptors.size() > 6) {
                    viewTypes.add(TYPE_PADDING);
                    viewIDs.add(-1);
                }
            }
        }

        void updateViewTypesReadyStage() {
            viewTypes.add(TYPE_SETTINGS_SUMMARY);
            viewIDs.add(-1);
        }
    }

    /**
     * One row per candidate remote; tapping the row makes that remote the single one in
     * RemoteManager, and the selected row shows volume-up and channel buttons that send commands
     * through RemoteManager.
     */
    private class SingleRemoteItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        RemoteControlDescriptor descriptor;
        View remoteContainer;
        View volPlusBtn;
        View switchBtn;

        SingleRemoteItemHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.title);
            itemView.setOnClickListener(this);

            remoteContainer = itemView.findViewById(R.id.remote_container);
            volPlusBtn = itemView.findViewById(R.id.btn_vol_plus);
            volPlusBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    RemoteManager.sendVolumeUp();
                }
            });

            switchBtn = itemView.findViewById(R.id.btn_switch);
            switchBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    RemoteManager.sendChannelCode("100");
                }
            });
        }

        /**
         * Keeps the descriptor for onClick, and uses its isSelected flag to set the title colour
         * and show or hide the two command buttons.
         */
        public void bindItem(RemoteControlDescriptor descriptor) {
            this.descriptor = descriptor;
            this.titleView.setText(descriptor.description);

            int colorID = descriptor.isSelected ? R.color.brand_color_default : R.color.text;
            this.titleView.setTextColor(getResources().getColor(colorID));

            this.volPlusBtn.setVisibility(descriptor.isSelected ? View.VISIBLE : View.GONE);
            this.switchBtn.setVisibility(descriptor.isSelected ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            // descriptor stays null until the first bind, so a tap before binding does nothing.
            if (this.descriptor != null) {
                RemoteManager.setSingleRemote(descriptor.getId());
                // Rebuilds the list after the selection changes, so bindItem highlights the newly
                // chosen remote.
                reset();
            }
        }
    }

    /**
     * Shows four input-source options; tapping one highlights it and sends SET_TV_SOURCE_INPUT
     * with that option's code, and bindItem preselects the option matching the device's reported
     * hdmiValue.
     */
    private class TVInputSettingsHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView hdmi1OptionView;
        TextView hdmi2OptionView;
        TextView hdmi3OptionView;
        TextView avOptionView;

        TVInputSettingsHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            hdmi1OptionView = (TextView) itemView.findViewById(R.id.input_hdmi_1);
            hdmi2OptionView = (TextView) itemView.findViewById(R.id.input_hdmi_2);
            hdmi3OptionView = (TextView) itemView.findViewById(R.id.input_hdmi_3);
            avOptionView = (TextView) itemView.findViewById(R.id.input_av);

            hdmi1OptionView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelected(hdmi1OptionView);
                    onOptionClick(TV_INPUT_SOURCE_HDMI);
                }
            });

            hdmi2OptionView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelected(hdmi2OptionView);
                    onOptionClick(TV_INPUT_SOURCE_HDMI2);
                }
            });

            hdmi3OptionView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelected(hdmi3OptionView);
                    onOptionClick(TV_INPUT_SOURCE_HDMI3);
                }
            });

            avOptionView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelected(avOptionView);
                    onOptionClick(TV_INPUT_SOURCE_CVBS);
                }
            });
        }

        /**
         * Returns all four options to the grey background and the normal text colour, so that
         * setSelected can then highlight a single one.
         */
        private void clearSelected() {
            Drawable defaultSelector = getResources().getDrawable(R.drawable.rounded_corners_grey);
            int selectedColor = getResources().getColor(R.color.text);

            hdmi1OptionView.setBackgroundDrawable(defaultSelector);
            hdmi2OptionView.setBackgroundDrawable(defaultSelector);
            hdmi3OptionView.setBackgroundDrawable(defaultSelector);
            avOptionView.setBackgroundDrawable(defaultSelector);

            hdmi1OptionView.setTextColor(selectedColor);
            hdmi2OptionView.setTextColor(selectedColor);
            hdmi3OptionView.setTextColor(selectedColor);
            avOptionView.setTextColor(selectedColor);
        }

        /**
         * Sends the chosen code right away, on tap, without waiting for the Next button.
         */
        private void onOptionClick(String sourceID) {
            ActionsHelper.ClientUtils.sendMessage("SET_TV_SOURCE_INPUT", sourceID);
        }

        /**
         * Clears every option first, so at most one option is highlighted at a time.
         */
        private void setSelected(TextView selectedOption) {
            clearSelected();
            selectedOption.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_corners_brand));
            selectedOption.setTextColor(getResources().getColor(R.color.white));
        }

        public void bindItem() {
            WifiRemoteHost.DeviceStatus deviceStatus = SensySDK.getIrManager().getWifiStatus();

            // The null check is needed because a switch on a null String throws
            // NullPointerException; a value matching no case leaves the options as they are.
            if (deviceStatus != null && deviceStatus.hdmiValue != null) {
                switch (deviceStatus.hdmiValue) {
                    case TV_INPUT_SOURCE_HDMI:
                        setSelected(hdmi1OptionView);
                        break;
                    case TV_INPUT_SOURCE_HDMI2:
                        setSelected(hdmi2OptionView);
                        break;
                    case TV_INPUT_SOURCE_HDMI3:
                        setSelected(hdmi3OptionView);
                        break;
                    case TV_INPUT_SOURCE_CVBS:
                        setSelected(avOptionView);
                        break;
                }
            }
        }
    }

    /**
     * Shows the chosen set-top box provider, a button to pick another, and either a label about
     * alternate remotes or inline command buttons, depending on how many descriptors the adapter
     * loaded.
     */
    private class TVProviderStatusHolder extends RecyclerView.ViewHolder {
        View itemView;

        TextView selectedStbView;

        TextView remoteSelectionLabelView;
        View remoteContainer;
        View volPlusBtn;
        View switchBtn;

        TVProviderStatusHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            selectedStbView = (TextView) itemView.findViewById(R.id.selected_stb);

            remoteSelectionLabelView = (TextView) itemView.findViewById(R.id.remote_selection_label);

            View changeStbBtn = itemView.findViewById(R.id.change_stb_button);

            changeStbBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When provider selection finishes, the descriptor list is reloaded and the
                    // rows are rebuilt.
                    RemoteManager.showTVProviderSelectionFragment(getActivity().getSupportFragmentManager(),
                            null, "TVSetup-Onboarding", new Runnable() {
                                @Override
                                public void run() {
                                    TVSetupFragment.this.reset();
                                }
                            }, true);
                }
            });

            remoteContainer = itemView.findViewById(R.id.remote_container);
            volPlusBtn = itemView.findViewById(R.id.btn_vol_plus);
            volPlusBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    RemoteManager.sendVolumeUp();
                }
            });

            switchBtn = itemView.findViewById(R.id.btn_switch);
            switchBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    RemoteManager.sendChannelCode("100");
                }
            });
        }

        /**
         * Reads tvSetupAdapter.remoteControlDescriptors, which is loaded on entering the provider
         * stage or on reset. Null hides both the buttons and the label; exactly one shows the
         * buttons and replaces the label with the no-alternate text; any other size, zero
         * included, shows the label and hides the buttons. With zero, updateViewTypesProviderStage
         * adds no remote rows, because it needs more than one.
         */
        public void bindItem() {
            TvProvider provider = RemoteManager.getTvProvider();

            if (provider != null) {
                selectedStbView.setText(provider.title);
                // Fills the alternate-remote label with the provider title and the length of its
                // all_remotes array, formatted in the default locale.
                String remoteSelectionLabel = String.format(Locale.getDefault(),
                        getString(R.string.alternate_remote_title), provider.title,
                        provider.all_remotes.length);
                this.remoteSelectionLabelView.setText(remoteSelectionLabel);

                // update remote behavior
                if (tvSetupAdapter.remoteControlDescriptors == null) {
                    remoteContainer.setVisibility(View.GONE);
                    remoteSelectionLabelView.setVisibility(View.GONE);
                } else if (tvSetupAdapter.remoteControlDescriptors.size() == 1) {
                    remoteContainer.setVisibility(View.VISIBLE);
                    remoteSelectionLabelView.setVisibility(View.VISIBLE);
                    remoteSelectionLabelView.setText(R.string.no_alternate_remote);
                } else {
                    remoteSelectionLabelView.setVisibility(View.VISIBLE);
                    remoteContainer.setVisibility(View.GONE);
                }
            } else {
                // With no provider, both the remote buttons and the label are hidden, and only the
                // placeholder text shows.
                selectedStbView.setText("Not set");
                remoteContainer.setVisibility(View.GONE);
                remoteSelectionLabelView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Summarises three checks: cable from usbEmitter, provider from the device's tvProviderValue
     * together with RemoteManager's provider, and input from hdmiValue. Each change link calls
     * jumpStageTo, which saves the ready stage so back returns to this summary.
     */
    private class TVStatusSummaryHolder extends RecyclerView.ViewHolder {
        TextView summaryView;

        TextView hdmiSelectionView;
        TextView providerSelectionView;
        TextView cableStatusView;
        ImageView hdmiIconView;
        ImageView providerIconView;
        ImageView cableIconView;
        View cableChangeView;
        View hdmiChangeView;
        View providerChangeView;

        TVStatusSummaryHolder(View itemView) {
            super(itemView);

            summaryView = (TextView) itemView.findViewById(R.id.tv_setup_summary);

            cableStatusView = (TextView) itemView.findViewById(R.id.cable_selection);
            hdmiSelectionView = (TextView) itemView.findViewById(R.id.hdmi_selection);
            providerSelectionView = (TextView) itemView.findViewById(R.id.provider_selection);

            cableIconView = (ImageView) itemView.findViewById(R.id.cable_status_icon);
            hdmiIconView = (ImageView) itemView.findViewById(R.id.hdmi_status_icon);
            providerIconView = (ImageView) itemView.findViewById(R.id.provider_status_icon);

            cableChangeView = itemView.findViewById(R.id.cable_change_view);
            hdmiChangeView = itemView.findViewById(R.id.hdmi_change_view);
            providerChangeView = itemView.findViewById(R.id.provider_change_view);

            cableChangeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    tvSetupAdapter.jumpStageTo(TVSetupAdapter.STAGE_CABLE);
                }
            });

            hdmiChangeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    tvSetupAdapter.jumpStageTo(TVSetupAdapter.STAGE_INPUT);
                }
            });

            providerChangeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    tvSetupAdapter.jumpStageTo(TVSetupAdapter.STAGE_PROVIDER);
                }
            });
        }

        /**
         * Starts from the complete text and switches to incomplete when the status is missing or
         * when the provider or input check fails; a missing cable changes only its own line and
         * icon. The input label comes from getSourceVerbose, so an unknown code yields null text,
         * which TextView shows as empty.
         */
        public void bindItem() {
            WifiRemoteHost.DeviceStatus deviceStatus = SensySDK.getIrManager().getWifiStatus();

            summaryView.setText(getResources().getString(R.string.tv_setup_complete));

            if (deviceStatus == null) {
                summaryView.setText(getResources().getString(R.string.tv_setup_incomplete));

                cableStatusView.setText("Connect the Mi IR Cable");
                cableIconView.setImageResource(R.drawable.ic_cross);

                providerSelectionView.setText("Select your DTH/Cable");
                providerIconView.setImageResource(R.drawable.ic_cross);

                hdmiSelectionView.setText("Select HDMI input");
                hdmiIconView.setImageResource(R.drawable.ic_cross);

            } else{
                if (deviceStatus.usbEmitter) {
                    cableStatusView.setText("Mi IR Cable");
                    cableIconView.setImageResource(R.drawable.ic_check_small_blue);
                } else {
                    cableStatusView.setText("Connect the Mi IR Cable");
                    cableIconView.setImageResource(R.drawable.ic_cross);
                }

                TvProvider tvProvider = RemoteManager.getTvProvider();

                if (deviceStatus.tvProviderValue != null && tvProvider != null) {
                    providerSelectionView.setText(tvProvider.title);
                    providerIconView.setImageResource(R.drawable.ic_check_small_blue);
                } else {
                    summaryView.setText(getResources().getString(R.string.tv_setup_incomplete));
                    providerSelectionView.setText("Select your DTH/Cable");
                    providerIconView.setImageResource(R.drawable.ic_cross);
                }

                 if (deviceStatus.hdmiValue != null) {
                     hdmiSelectionView.setText(getSourceVerbose(deviceStatus.hdmiValue));
                     hdmiIconView.setImageResource(R.drawable.ic_check_small_blue);
                 } else {
                     summaryView.setText(getResources().getString(R.string.tv_setup_incomplete));
                     hdmiSelectionView.setText("Select HDMI input");
                     hdmiIconView.setImageResource(R.drawable.ic_cross);
                 }
            }
        }
    }

    /**
     * Serves several static layouts; its textView is looked up by id in whichever layout was
     * inflated, and only title rows call bindItem.
     */
    public class TextHolder extends RecyclerView.ViewHolder {
        TextView textView;
        View itemView;

        public TextHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            textView = (TextView) itemView.findViewById(R.id.view_text);
        }

        public void bindItem(String titleText) {
            textView.setText(titleText);
        }
    }

    /**
     * Holds the help layouts, which need no binding; the settings-info variant gets its click
     * listener in onCreateViewHolder.
     */
    private class HelpSolicitMiniViewHolder extends RecyclerView.ViewHolder {
        HelpSolicitMiniViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Wraps the padding FrameLayout, which has no content to bind.
     */
    private class PaddingHolder extends RecyclerView.ViewHolder {
        PaddingHolder(View itemView) {
            super(itemView);
        }
    }
}
