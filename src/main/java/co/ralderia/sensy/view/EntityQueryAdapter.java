/*
 * Supplies entity suggestions to an AutoCompleteTextView. Its Filter fetches matching entities
 * from Backend on a background thread and swaps the new list in on the UI thread, where getView
 * shows each entity's title and type. setQueryCallback must run before the user picks a suggestion
 * or presses search, because both listeners use the callback and text view it stores. Picking a
 * suggestion turns the entity into a Facet query; the search key turns the typed text into a
 * free-text query. Both then clear the field.
 */
package co.ralderia.sensy.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import co.ralderia.sensy.Backend;
import co.ralderia.sensy.R;
import co.ralderia.sensy.api.data.Entity;
import co.ralderia.sensy.data.Facet;
import co.ralderia.sensy.data.Query;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EntityQueryAdapter extends BaseAdapter implements Filterable {
    Context context;
    /**
     * Replaced whole by publishResults and never changed in place; empty until the first filter
     * pass.
     */
    private List<Entity> entities = new ArrayList<>();
    private QueryCallback queryCallback;
    private EntityQuery entityQuery;
    private AutoCompleteTextView textView;
    public EntityQueryAdapter(Context context) {
        super();
        this.context = context;
        this.entityQuery = new EntityQuery();
    }
    @Override
    public int getCount() {
        return entities.size();
    }
    @Override
    public Filter getFilter() {
        return entityQuery;
    }
    @Override
    public Object getItem(int position) {
        return entities.get(position);
    }
    @Override
    public long getItemId(int position) {
        // Each entity's own id serves as the row id.
        return entities.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused and only its two text fields are refilled.
        View view = null;
        if(convertView==null){
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.entity_completion_layout, parent, false);
        }else{
            view = convertView;
        }
        ((TextView)view.findViewById(R.id.entity_title)).setText(entities.get(position).title);
        ((TextView)view.findViewById(R.id.entity_type)).setText(entities.get(position).type);
        return view;
    }

    /**
     * One instance per adapter, handed out by getFilter.
     */
    private class EntityQuery extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // NOTE: this function is *always* called from a background thread, and
            // not the UI thread.
            FilterResults filterResults = new FilterResults();
            List<Entity> entities = new ArrayList<>();
            // A null constraint is sent as an empty string; an IOException is printed and leaves
            // the empty list, so the dropdown clears.
            if(constraint != null) {
                try {
                    entities = Backend.getEntities(constraint.toString()).entities;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    entities = Backend.getEntities("").entities;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            filterResults.values = entities;
            filterResults.count = entities.size();
            return filterResults;
        }
        @Override
        public CharSequence convertResultToString(Object result){
            // Builds the text for a chosen suggestion: the title plus ", ", with the Entity object
            // attached as a span and italic style over the title only. For title "News" the text
            // is "News, " and both spans cover characters 0 to 4.
            Entity entity = (Entity) result;
            String entityString = entity.title + ", ";
            SpannableString spannableString = new SpannableString(entityString);
            spannableString.setSpan(entity, 0, entity.title.length(), Spanned.SPAN_USER);
            spannableString.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, entity.title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // NOTE: this function is *always* called from the UI thread.
            List<Entity> entities = (List<Entity>) results.values;
            // A null list becomes empty so getCount and getView never meet null.
            if(entities == null) {
                entities = new ArrayList<>();
            }
            EntityQueryAdapter.this.entities = entities;
            notifyDataSetChanged();
        }
    }
    /**
     * Implemented by the host screen, which owns the current Query and runs searches.
     */
    public interface QueryCallback {
        void performQuery(Query query);
        void performQuery(Facet facet);
        Query getQuery();
    }

    /**
     * Replaces any editor-action and item-click listeners already set on tv.
     */
    public void setQueryCallback(final AutoCompleteTextView tv, QueryCallback queryCallback) {
        this.queryCallback = queryCallback;
        this.textView = tv;
        tv.setOnEditorActionListener(new EntityQueryActionListener());
        tv.setOnItemClickListener(new EntityQueryClickListener());
    }

    private class EntityQueryClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
            textView.clearFocus();
            // position indexes the list last published, which is the list the dropdown shows.
            Entity entity = entities.get(position);
            Facet facet = new Facet();
            facet.title = entity.title;
            facet.id = entity.id;
            facet.field = entity.field;
            queryCallback.performQuery(facet);
            // Cleared after the query is sent, so the field is empty for the next search.
            textView.setText("");
        }
    }

    private class EntityQueryActionListener implements TextView.OnEditorActionListener {
        public EntityQueryActionListener() {
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            // Only the IME search action is consumed; other actions return false and keep their
            // default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                textView.clearFocus();
                String q = v.getText().toString();
                // The callback's current query is changed in place with the typed text and then
                // run again.
                Query query = queryCallback.getQuery();
                query.setQ(q);
                queryCallback.performQuery(query);
                textView.setText("");
                handled = true;
            }
            return handled;
        }
    }
}
