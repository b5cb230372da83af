/*
 * Shows a two-line error message in a list row, choosing texts from the global offline flag and an
 * error type. Offline wins over any type. ERROR_NO_RESULTS blanks the second line, and every other
 * value, including the default ERROR from bindItem(), shows the loading-failure texts.
 */
package co.ralderia.sensy.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import co.ralderia.sensy.R;
import co.ralderia.sensy.SensySDK;

public class ErrorHolder extends RecyclerView.ViewHolder{

	public static final int ERROR = -121;
	public static final int ERROR_NO_RESULTS = 3;

    public ErrorHolder(View itemView) {
      super(itemView);
      // This field hides RecyclerView.ViewHolder.itemView; both hold the same view here.
      this.itemView = itemView;
      this.message1TextView = (TextView) itemView.findViewById(R.id.error_label);
      this.message2TextView = (TextView) itemView.findViewById(R.id.error_try_again_label);
    }

    View itemView;
    TextView message1TextView;
    TextView message2TextView;

    public void bindItem(){
		bindItem(ERROR);
    }

	public void bindItem(int errorType) {
		// Checked first, so while offline the type passed in does not matter.
		if (SensySDK.isOffline) {
			message1TextView.setText(R.string.error_offline);
			message2TextView.setText(R.string.error_check_network);
			return;
		}
		if(errorType == ERROR_NO_RESULTS) {
			message1TextView.setText(SensySDK.isOffline ? R.string.error_offline : R.string.error_no_results);
			// With no results there is no retry hint, so the second line is emptied.
			message2TextView.setText("");
			return;
		}

		message1TextView.setText(SensySDK.isOffline ? R.string.error_offline : R.string.error_loading);
		message2TextView.setText(SensySDK.isOffline ? R.string.error_check_network : R.string.error_try_again);
	}

    public void setOnClickListener(View.OnClickListener onClickListener){
    	// The whole row is the tap target, for example for a retry.
    	this.itemView.setOnClickListener(onClickListener);
    }


}
