package co.ralderia.sensy.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;

import co.ralderia.sensy.Logger;
import co.ralderia.sensy.R;

/**
 * A wrapper class around the lapism/searchview Lib so that we can easily
 * handle theming and other hacks
 */

public class SearchView extends com.lapism.searchview.SearchView {
    private static final Logger LOGGER = new Logger(SearchView.class.getName());

    public SearchView(@NonNull Context context) {
        super(context);
        initSearchView();
    }

    public SearchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initSearchView();
    }

    public SearchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSearchView();
    }

    /**
     * Like the other constructors, this calls initSearchView for the custom icon, hint and
     * open/close wrapping.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SearchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initSearchView();
    }

    /**
     * Sets the search icon and hint and turns voice input off.
     */
    private void initSearchView() {
        setNavigationIcon(getResources().getDrawable(R.drawable.ic_search_nav));
        setHint(getResources().getString(R.string.show_search_queryhint));
        setVoice(false);

        // Registered through super so the library always calls this wrapper, which swaps the
        // navigation icon and then forwards to the caller's listener.
        super.setOnOpenCloseListener(new OnOpenCloseListener() {
            @Override
            public boolean onClose() {
                setNavigationIcon(getResources().getDrawable(R.drawable.ic_search_nav));

                if (onOpenCloseListener != null) {
                    onOpenCloseListener.onClose();
                }

                return false;
            }

            @Override
            public boolean onOpen() {
                setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back_dark_24dp));
                if (onOpenCloseListener != null) {
                    onOpenCloseListener.onOpen();
                }
                return false;
            }
        });

        // Animations are disabled
        setAnimationDuration(0);
    }

    @Override
    public void setIconColor(int color) {
        // Overriding this method so that we can absorb the user color setting
        // We don't want to allow this as we are handling imageViews ourselves and
        // dont want SearchView to override that
    }

    /**
     * Filled by the overridden setter, so callers can never replace the wrapper; when null, only
     * the icon swap runs.
     */
    private OnOpenCloseListener onOpenCloseListener;

    @Override
    public void setOnOpenCloseListener(OnOpenCloseListener listener) {
        this.onOpenCloseListener = listener;
    }
}
