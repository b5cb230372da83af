/*
 * Overlay dialog listing choices built from plain title strings, each wrapped in a new Facet whose
 * icon comes from FacetUtils. newInstance stores the title, overlay view, facets and callback
 * directly on the instance for onCreateView to read. Tapping a row highlights it, waits 200 ms,
 * then passes the facet to the callback and dismisses. The facetChosen flag lets only the first
 * tap in a shown view do this. Tapping the spacer dismisses with no choice.
 */
package co.ralderia.sensy.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.ralderia.sensy.FacetUtils;
import co.ralderia.sensy.Logger;
import co.ralderia.sensy.R;
import co.ralderia.sensy.data.Facet;

import java.util.ArrayList;
import java.util.List;

public class FacetSelectionDialogFragment extends OverlayDialogFragment {

  public interface Callback {
    void onFacetSelected(Facet facet);
  }

  public static final Logger LOGGER = new Logger(FacetSelectionDialogFragment.class.getName());
  String dialogTitle;
  ArrayList<Facet> facets = new ArrayList<>();
  LinearLayout listView;
  Callback callback = null;
  /**
   * Guards against a second tap during the 200 ms delay; onCreateView resets it.
   */
  boolean facetChosen = false;

  public static FacetSelectionDialogFragment newInstance(View container, String dialogTitle, List<String> titles, Callback callback) {
    FacetSelectionDialogFragment frag = new FacetSelectionDialogFragment();
    frag.dialogTitle = dialogTitle;
    frag.overlayView = container;
    frag.facets = new ArrayList<>();
    // Each Facet carries only its title; duplicate titles produce duplicate rows.
    for(String title: titles) {
      Facet facet = new Facet();
      facet.title = title;
      frag.facets.add(facet);
    }
    frag.callback = callback;
    return frag;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.facet_select_fragment, container, false);
    // Reset so a recreated view accepts a choice again.
    facetChosen = false;
    view.findViewById(R.id.spacer).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        dismiss();
      }
    });
    TextView titleView = (TextView) view.findViewById(R.id.title);
    titleView.setText(dialogTitle);

    listView = (LinearLayout) view.findViewById(R.id.facet_list);

    for(Facet facet: facets) {
      final View facetView = inflater.inflate(R.layout.facet_select_holder, container, false);
      final TextView facetTitle = (TextView) facetView.findViewById(R.id.title);
      facetTitle.setText(facet.title);

      // A symbol resource wins; otherwise the drawable from getIcon is shown.
      Integer symbol = FacetUtils.getSymbol(facet);
      if(symbol != null) {
        ((ImageView) facetView.findViewById(R.id.icon)).setImageResource(symbol);
      } else {
        ((ImageView) facetView.findViewById(R.id.icon)).setImageDrawable(getResources().getDrawable(FacetUtils.getIcon(facet)));
      }

      listView.addView(facetView);

      facetView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(final View v) {
          // With no callback, taps do nothing, not even dismiss.
          if(callback != null && !facetChosen) {
            facetChosen = true;
            facetView.setBackgroundColor(getResources().getColor(R.color.accent_success));
            facetTitle.setTextColor(getResources().getColor(R.color.white));
            // The delay lets the highlight show before the dialog closes.
            facetView.postDelayed(new Runnable() {
              @Override public void run() {
                callback.onFacetSelected(facet);
                dismiss();
              }
            }, 200);
          }
        }
      });
    }

    return view;
  }
}
