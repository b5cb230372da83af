/*
 * Row view holder that looks up the view_text TextView once at construction and sets its text on
 * each bindItem call.
 */
package co.ralderia.sensy.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import co.ralderia.sensy.R;

public class TextHolder extends RecyclerView.ViewHolder {
    private TextView textView;

    public TextHolder(View itemView) {
        super(itemView);
        textView = (TextView) itemView.findViewById(R.id.view_text);
    }

    public void bindItem(String text) {
        textView.setText(text);
    }
}
