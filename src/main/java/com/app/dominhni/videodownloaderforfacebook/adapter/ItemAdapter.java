/*
 * Shows each IntPair in items as an item_row row, its first value as the icon resource and its
 * second as the label.
 */
package com.app.dominhni.videodownloaderforfacebook.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.dominhni.videodownloaderforfacebook.R;
import com.app.dominhni.videodownloaderforfacebook.b.IntPair;

import java.util.ArrayList;
import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {
	List<IntPair> items;
	Context context;
	private SparseBooleanArray selectedItems;
	private List<IntPair> originalItems;
	public ItemAdapter(Context context, List<IntPair> items) {
		this.items = items;
		this.context = context;
		selectedItems = new SparseBooleanArray();
		originalItems = new ArrayList<>();
	}

	@Override
	public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflated with the parent for layout params but not attached; RecyclerView adds the row
		// itself.
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row, parent, false);
		return new ItemViewHolder(v);
	}

	@Override
	public void onBindViewHolder(ItemViewHolder holder, int position) {
		IntPair currentPair = items.get(position);
		// Label and icon are set on every bind because holders are reused across positions.
		holder.textView.setText(currentPair.getSecond());
		holder.iconView.setImageResource(currentPair.getFirst());
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public static class ItemViewHolder extends RecyclerView.ViewHolder {
		public TextView textView;
		public ImageView iconView;
		public View rowView;

		/**
		 * Looks up the two views once per holder so binding does not repeat findViewById; rowView
		 * keeps the whole row.
		 */
		public ItemViewHolder(View v) {
			super(v);
			rowView = v;
			textView = (TextView) v.findViewById(R.id.rowText);
			iconView = (ImageView) v.findViewById(R.id.rowIcon);
		}
	}
}
