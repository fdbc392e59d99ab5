/*
 * Base list adapter that holds items of type T and filters them by prefix against each item's
 * toString(). Until the first filter runs, items is both the master data and the displayed data.
 * On the first filtering a copy of items becomes filteredItems, the master set, and from then on
 * each publishResults replaces items with the latest match list. addAll, clear and sort always act
 * on the master set, so once a filter has run their effect shows only after the filter runs again.
 * Accesses that copy or change the lists inside the adapter are synchronized on lock, because
 * filtering runs on a background thread.
 */
package com.veldavex.sdk.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class FilterableListAdapter<T> extends BaseAdapter implements Filterable {
    /**
     * The list getCount and getItem read. After filtering it is the result list from
     * publishResults.
     */
    private List<T> items;
    /**
     * Null until the first filter pass, then the unfiltered master copy.
     */
    private ArrayList<T> filteredItems;
    private ItemFilter filter;
    private boolean notifyOnChange = true;

    protected Context context;
    /**
     * Guards the list copies and changes made inside this adapter, so performFiltering never
     * copies a list while the UI thread is changing it.
     */
    protected final Object lock = new Object();

    protected FilterableListAdapter(final Context context) {
        init(context, new ArrayList<T>());
    }

    private void init(final Context context, final List<T> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * After a filter has run, the new items go into the master copy and do not appear until the
     * filter is applied again.
     */
    public void addAll(final Collection<? extends T> collection) {
        synchronized (lock) {
            if (filteredItems != null) {
                filteredItems.addAll(collection);
            } else {
                items.addAll(collection);
            }
        }

        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    /**
     * Calls clear and then addAll, which can trigger two change notifications. A null list leaves
     * the adapter empty.
     */
    public void replaceAll(List<T> newList) {
        clear();
        if (newList == null) {
            return;
        }
        addAll(newList);
    }

    public void clear() {
        synchronized (lock) {
            if (filteredItems != null) {
                filteredItems.clear();
            } else {
                items.clear();
            }
        }

        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ItemFilter();
        }
        return filter;
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    /**
     * The cast is unchecked. The target type is inferred from the assignment, and a view of
     * another type fails there with ClassCastException.
     */
    public <V> V findView(final View view, final int id) {
        return (V) view.findViewById(id);
    }

    /**
     * Like addAll, this sorts the master copy once filtering has happened, so the shown order
     * changes only after the next filter.
     */
    public void sort(Comparator<? super T> comparator) {
        synchronized (lock) {
            if (filteredItems != null) {
                Collections.sort(filteredItems, comparator);
            } else {
                Collections.sort(items, comparator);
            }
        }
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Resets the flag after each notification, so later changes notify again.
        notifyOnChange = true;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable across inserts, removals or sorting.
        return position;
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // A snapshot of the current items, taken once, becomes the master set for every later
            // filter.
            if (filteredItems == null) {
                synchronized (lock) {
                    filteredItems = new ArrayList<T>(items);
                }
            }

            // A null or empty prefix returns a copy of the whole master set, which undoes any
            // earlier filtering.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<T> list;
                synchronized (lock) {
                    list = new ArrayList<T>(filteredItems);
                }
                results.values = list;
                results.count = list.size();
            } else {
                // Matching is case-insensitive, using the default locale. Prefix "pl" keeps "Play
                // Now" directly and "Candy Planet" through its word "planet".
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<T> list;
                synchronized (lock) {
                    list = new ArrayList<T>(filteredItems);
                }

                // keep items whose text, or any space-separated word of it, starts with the prefix
                ArrayList<T> newValues = new ArrayList<T>();
                for (int i = 0; i < list.size(); i++) {
                    final T value = list.get(i);
                    final String valueText = value.toString().toLowerCase();
                    if (valueText.startsWith(prefixString)) {
                        newValues.add(value);
                    } else {
                        // Splits on single spaces. Runs of spaces produce empty words, which can
                        // never match a non-empty prefix.
                        final String[] words = valueText.split(" ");
                        final int wordCount = words.length;
                        for (int k = 0; k < wordCount; k++) {
                            if (words[k].startsWith(prefixString)) {
                                newValues.add(value);
                                break;
                            }
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            items = (List<T>) results.values;

            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
