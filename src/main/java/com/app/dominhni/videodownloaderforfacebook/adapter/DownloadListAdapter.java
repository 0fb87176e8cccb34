/*
 * Shows download records as list rows with title, size, duration, progress bar and thumbnail,
 * keeps a set of selected positions that changes a row's background, and filters rows by file-name
 * prefix. The filter reads a copy of the list made at construction and publishes its result by
 * replacing the list that getView and getCount read, so after filtering the adapter no longer
 * shows the list passed in. Selection is keyed by position in whichever list is currently shown.
 */
package com.app.dominhni.videodownloaderforfacebook.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.dominhni.videodownloaderforfacebook.R;
import com.app.dominhni.videodownloaderforfacebook.utility.YTD;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadListAdapter  extends ArrayAdapter implements Filterable{
	private Context context;
	/**
	 * Replaced by each filter result; getCount, getItem and getView all read this field rather
	 * than the list given to the superclass.
	 */
	private List<DownloadInfo> items;
	private SparseBooleanArray selectedItems;
	private Filter filter;
	/**
	 * Copy taken once in the constructor, so records added to the caller's list later are not
	 * searched by the filter.
	 */
	private List<DownloadInfo> originalItems;
	
	public DownloadListAdapter(List<DownloadInfo> items, Context context) {
		super(context, R.layout.activity_downloaded_list_item, items);
		this.context = context;
		this.items =  items;
		selectedItems = new SparseBooleanArray();
		originalItems = new ArrayList<DownloadInfo>(items);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}	
	
	public DownloadInfo getItemAt(int position) {
		return items.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh holder is made on every call but is swapped for the tagged one when a row is
		// recycled.
		DownloadViewHolder holder = new DownloadViewHolder();
		DownloadInfo rowItem = items.get(position);
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.activity_downloaded_list_item, null);
			holder.container = (LinearLayout) convertView.findViewById(R.id.ll_container);
			holder.durationView = (TextView) convertView.findViewById(R.id.video_duration);
			TextView titleViewD = (TextView) convertView.findViewById(R.id.filename_D);
			TextView titleViewL = (TextView) convertView.findViewById(R.id.filename_L);
			// The theme is read only when a row is inflated, so a recycled row keeps the title
			// view chosen at that time; "D" is also used when the setting is absent.
			String choose_theme = YTD.settings.getString("choose_theme", "D");
			if(choose_theme.equals("D")){
				titleViewL.setVisibility(View.GONE);
				holder.titleView = titleViewD;
			}
			else{
				titleViewD.setVisibility(View.GONE);
				holder.titleView = titleViewL;
			}
			ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.pb);
			ImageView thumbView = (ImageView) convertView.findViewById(R.id.thumb);
			holder.sizeView = (TextView) convertView.findViewById(R.id.size);
			holder.progressBar = progressBar;
			holder.thumbView = thumbView;
			convertView.setTag(holder);
		} else {
			holder = (DownloadViewHolder) convertView.getTag();
		}
		holder.durationView.setText(rowItem.getDuration());
		LinearLayout container = holder.container;
		// Both branches set a color because a recycled row may carry the other state.
		if (selectedItems.get(position)) {
			container.setBackgroundColor(Color.parseColor("#000000"));
        }else {
        	container.setBackgroundColor(Color.parseColor("#FAFAFA"));
        }

		holder.titleView.setText(rowItem.getFileName());
		holder.sizeView.setText(rowItem.getSize());
		// Example: 100 hides the bar, -1 shows it spinning, and 42 fills it to 42 of its maximum.
		if(rowItem.getProgress()==100) {
			holder.progressBar.setVisibility(View.GONE);
		}
		else if (rowItem.getProgress() == -1) {
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressBar.setIndeterminate(true);
		} else {
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressBar.setIndeterminate(false);
			holder.progressBar.setProgress(rowItem.getProgress());
		}
		// The thumbnail is loaded from its saved file, with default_thumb used until
		// it loads or if it fails.
		Picasso.with(context).load(new File(rowItem.getThumbPath())).placeholder(R.drawable.default_thumb).into(holder.thumbView);
	return convertView;
	}	
	
	public void toggleSelection(int position) {
		setSelected(position, !selectedItems.get(position));
	}
	
	public void clearSelection() {
		// A new map replaces the old one, so a map obtained earlier from getSelectedItems keeps
		// its old contents.
		selectedItems = new SparseBooleanArray();
		notifyDataSetChanged();
	}
	
	public void setSelected(int position, boolean selected){
		if(selected) {
			selectedItems.put(position, selected);
		} else {
			// Deleting rather than storing false keeps getSelectedCount equal to the number of
			// selected rows.
			selectedItems.delete(position);
		}	
		notifyDataSetChanged();		
	}
	
	public int getSelectedCount() {
		return selectedItems.size();
	}

	public SparseBooleanArray getSelectedItems() {
		// Returns the live map, so later selection changes show through it until clearSelection
		// swaps it out.
		return selectedItems;
	}
	
	@Override
	public Filter getFilter() {
		if (filter == null){
			filter = new DownloadFilter();
		}
		return filter;
	}
	
	private static class DownloadViewHolder  {
		public TextView durationView,titleView;
		public LinearLayout container;
		public ProgressBar progressBar;
		public TextView sizeView;
		public ImageView thumbView;
		}	

	
	public class DownloadFilter extends Filter {
		@SuppressLint("DefaultLocale")
		@Override
		public FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// Null or empty text publishes the snapshot list itself, which then becomes items.
			if (TextUtils.isEmpty(constraint)) {
				results.values = originalItems;
				results.count = originalItems.size();
			} else {
				List<DownloadInfo> filteredList = new ArrayList<DownloadInfo>();
				// Matching runs over the snapshot, so a shorter text finds rows hidden before.
				for (DownloadInfo wp : originalItems) {
					// Case-insensitive prefix test in the default locale: "cat" matches "Cats.mp4"
					// but not "MyCat.mp4".
					if (wp.getFileName().toUpperCase().startsWith(constraint.toString().toUpperCase()))
						filteredList.add(wp);
				}
				results.values = filteredList;
				results.count = filteredList.size();
			}
			return results;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public void publishResults(CharSequence constraint, FilterResults results) {
			// Selected positions are kept as they are and now refer to rows of the new list.
			items = (List<DownloadInfo>) results.values;
			notifyDataSetChanged();
		}
	}	

}
