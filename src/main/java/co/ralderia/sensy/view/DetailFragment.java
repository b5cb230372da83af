/*
 * Hosts the detail list. On attach it keeps the hosting activity, which must be a DetailActivity.
 * In onCreateView it inflates the layout, creates a DetailAdapter for that activity and sets it on
 * the RecyclerView with a LockingLinearLayoutManager. setDetail forwards data to that adapter.
 */
package co.ralderia.sensy.view;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.ralderia.sensy.DetailActivity;
import co.ralderia.sensy.R;
import co.ralderia.sensy.data.Detail;

public class DetailFragment extends Fragment {
  protected DetailActivity owner;
  protected RecyclerView recyclerView;
  protected DetailAdapter detailAdapter = null;

  public DetailFragment(){
    recyclerView = null;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The cast throws ClassCastException if the host activity is not a DetailActivity.
    owner = (DetailActivity) activity;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.detail_fragment, container, false);
    recyclerView = (RecyclerView) v.findViewById(R.id.listing);
    recyclerView.setNestedScrollingEnabled(true);
    // The adapter needs owner, which onAttach sets before onCreateView runs.
    detailAdapter = new DetailAdapter(owner);
    recyclerView.setAdapter(detailAdapter);
    LockingLinearLayoutManager linearLayoutManager = new LockingLinearLayoutManager(owner);
    recyclerView.setLayoutManager(linearLayoutManager);
    return v;
  }

  @Override
  public void onDetach() {
    owner = null;
    super.onDetach();
  }

  /**
   * Must be called after onCreateView, because detailAdapter is null until then.
   */
  public void setDetail(Detail detail){
    detailAdapter.setDetail(detail);
  }
}
