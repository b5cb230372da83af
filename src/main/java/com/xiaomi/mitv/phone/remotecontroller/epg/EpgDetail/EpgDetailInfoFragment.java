package com.xiaomi.mitv.phone.remotecontroller.epg.EpgDetail;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.epg.model.Program;
import com.xiaomi.mitv.phone.remotecontroller.epg.activity.EPGEpisodeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The info tab of the programme detail: year, genres, directors and actors, and the description,
 * folded to a few lines until the toggle opens it (the height animates between the two); a series' episode list entry.
 */
public final class EpgDetailInfoFragment extends BaseEpgDetailFragment {
    private static final int FOLDED_LINES = 4;

    View infoView;
    private TextView metaView;
    private TextView toggleView;
    private boolean expanded;

    @Override
    protected int getLayoutId() {
        return R.layout.epg_detail_info;
    }

    @Override
    protected void initViews() {
        metaView = (TextView) rootView.findViewById(R.id.epg_info_meta);
        infoView = rootView.findViewById(R.id.epg_info_desc);
        toggleView = (TextView) rootView.findViewById(R.id.epg_info_toggle);
        toggleView.setOnClickListener(ToggleClickListener.create(this));
        // a series' episodes open in the episode pager, from the first (the detail's EXTRA_EPISODE_POSITION)
        rootView.findViewById(R.id.epg_info_episodes).setOnClickListener(v -> startActivity(
                new Intent(getActivity(), EPGEpisodeActivity.class).putExtra(EPGDetailActivityV53.EXTRA_EPISODE_POSITION, 0)));
    }

    @Override
    protected void refreshData() {
        Program program = activity == null ? null : activity.program;
        if (program == null) {
            return;
        }
        List<String> meta = new ArrayList<>();
        if (program.year > 0) {
            meta.add(getString(R.string.epg_info_year, program.year));
        }
        if (program.genre != null && program.genre.length > 0) {
            meta.add(TextUtils.join(" / ", program.genre));
        }
        if (program.directors != null && program.directors.length > 0) {
            meta.add(getString(R.string.epg_info_directors, TextUtils.join(" ", program.directors)));
        }
        if (program.actors != null && program.actors.length > 0) {
            meta.add(getString(R.string.epg_info_actors, TextUtils.join(" ", program.actors)));
        }
        metaView.setText(TextUtils.join("\n", meta));
        TextView desc = (TextView) infoView;
        desc.setText(program.description);
        desc.setMaxLines(expanded ? Integer.MAX_VALUE : FOLDED_LINES);
        rootView.findViewById(R.id.epg_info_episodes).setVisibility(program.episodes != null && program.episodes.length > 0 ? View.VISIBLE : View.GONE);
    }

    /** Opens or folds the description, animating its height. */
    static void toggle(EpgDetailInfoFragment fragment) {
        TextView desc = (TextView) fragment.infoView;
        int from = desc.getHeight();
        fragment.expanded = !fragment.expanded;
        desc.setMaxLines(fragment.expanded ? Integer.MAX_VALUE : FOLDED_LINES);
        desc.measure(View.MeasureSpec.makeMeasureSpec(Math.max(desc.getWidth(), 1), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int to = desc.getMeasuredHeight();
        fragment.toggleView.setText(fragment.expanded ? R.string.epg_info_less : R.string.epg_info_more);
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.addUpdateListener(AnimationUpdateListener.create(fragment));
        animator.addListener(new HeightAnimatorListener(fragment, ViewGroup.LayoutParams.WRAP_CONTENT));
        animator.setDuration(200);
        animator.start();
    }

    static void updateHeight(EpgDetailInfoFragment fragment, ValueAnimator animator) {
        ViewGroup.LayoutParams layoutParams = fragment.infoView.getLayoutParams();
        layoutParams.height = (Integer) animator.getAnimatedValue();
        fragment.infoView.setLayoutParams(layoutParams);
    }
}
