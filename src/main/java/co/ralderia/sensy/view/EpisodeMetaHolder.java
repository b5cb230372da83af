/*
 * Fills the episode meta row: a clickable chip for each show genre that opens a search, the
 * description, and a key/value table of info-box entries that a tap on the container shows or
 * hides. Each bind clears the genre and table containers first, so a recycled holder never keeps
 * rows from an earlier episode.
 */
package co.ralderia.sensy.view;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import co.ralderia.sensy.R;
import co.ralderia.sensy.SensySDK;
import co.ralderia.sensy.data.Episode;
import co.ralderia.sensy.data.InfoBoxEntry;

import java.util.ArrayList;

public class EpisodeMetaHolder extends RecyclerView.ViewHolder {

    private TextView descriptionView;

    private View metaContainerView;
    private View metaMoreView;
    private TableLayout metaTable;

    private LinearLayout genresView;
    private TextView genresLabelView;

    public EpisodeMetaHolder(View itemView) {
        super(itemView);

        this.metaContainerView = itemView.findViewById(R.id.episode_meta);
        this.metaMoreView = itemView.findViewById(R.id.episode_meta_more);

        this.metaTable = (TableLayout) itemView.findViewById(R.id.episode_meta_table);

        this.descriptionView = (TextView) itemView.findViewById(R.id.episode_card_description);

        this.genresLabelView = (TextView) itemView.findViewById(R.id.episode_card_genres_label);
        this.genresView = (LinearLayout) itemView.findViewById(R.id.episode_card_genres);
    }

    /**
     * The search query joins the three strings with spaces, e.g. language "Hindi", genre "Drama"
     * and show type "Movies" give "Hindi Drama Movies", sent with the EpisodeDetails and
     * GenreClick labels and 0.
     */
    private View getGenreView(final Activity owner, LayoutInflater inflater, final String language, final String genre, final String showtype) {
        View genreView = inflater.inflate(R.layout.episode_genre, null);
        ((TextView) genreView.findViewById(R.id.genre_label)).setText(genre);
        genreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String queryText = String.format("%s %s %s", language, genre, showtype);
                owner.startActivity(SensySDK.getSearchIntent(owner, queryText, "EpisodeDetails", "GenreClick", 0));
            }
        });
        return genreView;
    }

    private TableRow getTableRow(LayoutInflater inflater, TableLayout table, String key, String value) {
        // Inflated against the table without attaching, so the row gets TableLayout params; the
        // caller adds it.
        TableRow tableRow = (TableRow) inflater.inflate(R.layout.infobox_row, table, false);
        ((TextView) tableRow.findViewById(R.id.infobox_key)).setText(key);
        ((TextView) tableRow.findViewById(R.id.infobox_value)).setText(value);
        return tableRow;
    }

    /**
     * owner supplies the inflater's context and starts the genre search activity.
     */
    public void bindData(final Activity owner, final Episode episode) {

        LayoutInflater inflater = LayoutInflater.from(owner);

        this.genresView.removeAllViews();

        boolean genresFound = false;

        // Genres arrive as one comma-separated string, e.g. "Drama,Comedy" gives two chips; the
        // pieces are not trimmed. A null or blank string adds no chips and hides both the chips
        // and their label.
        if (episode.show.genres != null && !episode.show.genres.trim().isEmpty()) {
            for (String genre : TextUtils.split(episode.show.genres, ",")) {
                this.genresView.addView(getGenreView(owner,
                        inflater, episode.channel.language, genre, episode.channel.genre));
            }
            genresFound = true;
        }

        this.genresView.setVisibility(genresFound ? View.VISIBLE: View.GONE);
        this.genresLabelView.setVisibility(genresFound ? View.VISIBLE: View.GONE);

        this.descriptionView.setText(episode.getDisplayDescription());

        // A tap toggles between collapsed (table hidden, description at three lines, "more" hint
        // shown) and expanded (table shown, description unlimited, hint hidden). The toggle reads
        // the table's current visibility, so it starts from whatever state the layout or an
        // earlier tap left.
        this.metaContainerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (metaTable.getVisibility() == View.VISIBLE) {
                    metaTable.setVisibility(View.GONE);
                    descriptionView.setMaxLines(3);
                    metaMoreView.setVisibility(View.VISIBLE);
                } else {
                    metaTable.setVisibility(View.VISIBLE);
                    descriptionView.setMaxLines(Integer.MAX_VALUE);
                    metaMoreView.setVisibility(View.GONE);
                }
            }
        });

        this.metaTable.removeAllViews();

        // Duplicate keys keep only the first entry, e.g. two entries keyed "Director" add one row
        // with the first value.
        ArrayList<String> keysAdded = new ArrayList<>();

        // With no info box or no entries, the table stays empty.
        if (episode.infoBox != null && episode.infoBox.entries != null) {
            for (InfoBoxEntry entry : episode.infoBox.entries) {
                if (!keysAdded.contains(entry.key_verbose)) {
                    metaTable.addView(getTableRow(inflater, metaTable, entry.key_verbose, entry.value));
                    keysAdded.add(entry.key_verbose);
                }
            }
        }

    }
}
