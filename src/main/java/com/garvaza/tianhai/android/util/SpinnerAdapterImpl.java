/*
 * getView and getDropDownView both go through bindView. bindView reuses a recycled view when one
 * is given, otherwise inflates layoutId, and then hands the view and item to the binder.
 */
package com.garvaza.tianhai.android.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * A Spinner adapter whose rows and drop-down rows are inflated from one layout and filled by the
 * given binder.
 */
public class SpinnerAdapterImpl<T> extends ArrayAdapter<T> {
    private final int layoutId;
    private final ViewBinder<T> binder;

    /**
     * Called for every row shown, including recycled ones, so bind must set every part of the view
     * it uses.
     */
    public interface ViewBinder<T> {
        void bind(@NonNull View view, @NonNull T item);
    }

    public SpinnerAdapterImpl(Context context, int layoutId, List<T> items, ViewBinder<T> binder) {
        // The layout id goes to ArrayAdapter too, but both overrides inflate through bindView
        // instead of the default text binding.
        super(context, layoutId, items);
        this.layoutId = layoutId;
        this.binder = binder;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    private View bindView(int position, View convertView, ViewGroup parent) {
        // Inflating with attachToRoot false leaves attaching to the parent; a reused view keeps
        // the previous item's contents until bind overwrites them.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        binder.bind(view, getItem(position));
        return view;
    }
}
