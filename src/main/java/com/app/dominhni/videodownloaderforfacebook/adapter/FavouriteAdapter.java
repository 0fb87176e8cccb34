/*
 * Binds saved videos to RecyclerView rows with title, size, duration and thumbnail, tracks
 * selected positions that darken a row, and filters by title prefix. The filter searches
 * originalItems and publishes its result by replacing items, which every bind and count reads;
 * until the first filter, both fields refer to the list passed in.
 */
package com.app.dominhni.videodownloaderforfacebook.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.dominhni.videodownloaderforfacebook.R;
import com.app.dominhni.videodownloaderforfacebook.utility.SavedVideo;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FavouriteAdapter extends RecyclerView.Adapter<FavouriteAdapter.FavouriteViewHolder> implements Filterable{
	/**
	 * Replaced by filter results, so it is the caller's list only until the first filter
	 * publishes.
	 */
	List<SavedVideo> items;
	Context context;
	private SparseBooleanArray selectedItems;
	private Filter filter;
	private List<SavedVideo> originalItems;
	public FavouriteAdapter(Context context, List<SavedVideo> items) {
		this.items = items;
		this.context = context;
		selectedItems = new SparseBooleanArray();
		// The whole list, which the filter searches and hands back when the filter text is empty.
		originalItems = items;
	}

	@Override
	public FavouriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflated against the parent with attach false, so the row gets the parent's layout
		// params and RecyclerView attaches it itself.
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.favourite_row,parent,false);
		return new FavouriteViewHolder(v);
	}

	@Override
	public void onBindViewHolder(FavouriteViewHolder holder, int i) {
		SavedVideo savedVideo = items.get(i);
		holder.titleView.setText(savedVideo.getTitle());
		holder.sizeView.setText(savedVideo.getSize());
		holder.durationView.setText(savedVideo.getDuration());
		File f = new File(savedVideo.getThumbPath());
		LinearLayout container = holder.container;
		// Both colors are set on each bind because holders are reused across positions.
		if (selectedItems.get(i))
        	container.setBackgroundColor(Color.parseColor("#000000"));
        else
        	container.setBackgroundColor(Color.parseColor("#FAFAFA"));
		// When the thumbnail file is missing, a load of the text "error" is requested instead,
		// with default_thumb as placeholder while it runs.
		if (f.exists())
			Picasso.with(context).load(f).placeholder(R.drawable.default_thumb).into(holder.thumbView);
		else
			Picasso.with(context).load("error").placeholder(R.drawable.default_thumb).into(holder.thumbView);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public SavedVideo getItemAt(int position) {
		return items.get(position);
	}

	public void toggleSelection(int position) {
		setSelected(position, !selectedItems.get(position));
	}

	/**
	 * Before any filter, items and originalItems are one list, so removal also drops the video
	 * from filter searches; after a filter, only the shown list changes.
	 */
	public void removeItem(SavedVideo v) {items.remove(v); notifyDataSetChanged();}

	/**
	 * For callers that changed the shared list themselves.
	 */
	public void refreshList() {
		notifyDataSetChanged();
	}

	public void clearSelection() {
		// Swaps in a new map, so one held from getSelectedItems keeps the old positions.
		selectedItems = new SparseBooleanArray();
		notifyDataSetChanged();
	}

	public void setSelected(int position, boolean selected){
		if(selected) {
			selectedItems.put(position, selected);
		} else {
			// Deleting keeps getSelectedCount equal to the number of selected rows.
			selectedItems.delete(position);
		}
		notifyDataSetChanged();

	}

	public int getSelectedCount() {
		return selectedItems.size();
	}

	public SparseBooleanArray getSelectedItems() {
		return selectedItems;
	}

	@Override
	public Filter getFilter() {
		if (filter == null){
			filter = new FavouriteFilter();
		}
		return filter;
	}

	public static class FavouriteViewHolder extends RecyclerView.ViewHolder {
		public TextView  titleView;
		public TextView sizeView;
		public TextView durationView;
		public ImageView thumbView;
		public LinearLayout container;

		public FavouriteViewHolder(View v) {
			super(v);
			container = (LinearLayout) v.findViewById(R.id.ll_container);
			titleView = (TextView) v.findViewById(R.id.video_title);
			sizeView = (TextView) v.findViewById(R.id.video_size);
			durationView = (TextView) v.findViewById(R.id.video_duration);
			thumbView = (ImageView) v.findViewById(R.id.video_thumb);
		}
	}

    public class FavouriteFilter extends Filter {
         @SuppressLint("DefaultLocale")
		@Override
		public FilterResults performFiltering(CharSequence constraint) {
			 FilterResults results = new FilterResults();
			 if (TextUtils.isEmpty(constraint)) {
				 results.values = originalItems;
				 results.count = originalItems.size();
			 } else {
				 List<SavedVideo> filteredList = new ArrayList<>();
				 // Filtering runs over the whole list, so a shorter text finds rows hidden before.
				 for (SavedVideo wp : originalItems) {
					 // Case-insensitive prefix test: "hol" matches "Holiday clip" but not "My
					 // holiday".
					 if (wp.getTitle().toUpperCase().startsWith(constraint.toString().toUpperCase())) {
						 filteredList.add(wp);
					 }
				 }
				 results.values = filteredList;
				 results.count = filteredList.size();
			 }
			 return results;
		 }

        @SuppressWarnings("unchecked")
        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
        	// Positions in selectedItems are kept and now index the new list.
        	items = (List<SavedVideo>) results.values;
			notifyDataSetChanged();
        }
    }	

}
