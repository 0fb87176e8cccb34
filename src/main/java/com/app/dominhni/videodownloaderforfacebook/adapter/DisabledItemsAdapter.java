/*
 * Serves the text items of a string-array resource as list rows, and marks the rows at chosen
 * positions as disabled both in how they are drawn and in what the list is told about them.
 */
package com.app.dominhni.videodownloaderforfacebook.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class DisabledItemsAdapter extends ArrayAdapter<CharSequence> {

	/**
	 * Positions shown and reported as disabled; null disables none.
	 */
	private final int[] disabledPositions;

	private DisabledItemsAdapter(Context context, int resource, CharSequence[] objects, int[] disabledPositions) {
		super(context, resource, objects);
		this.disabledPositions = disabledPositions;
	}

	public static DisabledItemsAdapter create(Context context, int arrayResource, int textViewResource , int[] disabledPositions){
		// The array is read once here; textViewResource is the row layout that ArrayAdapter
		// inflates for each item.
		return new DisabledItemsAdapter(context, textViewResource, context.getResources().getTextArray(arrayResource), disabledPositions);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		// Set on every bind, because a recycled row may last have shown a disabled position.
		row.setEnabled(isEnabled(position));
		return row;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list ask isEnabled for each row instead of treating all rows
		// as clickable.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		boolean enabled = true;
		if(disabledPositions != null){
			// Linear scan; with {0, 3}, position 3 gives false and position 1 stays true.
			for(int disabledPosition : disabledPositions){
				if(position == disabledPosition){  
					enabled = false;
					break;
				}
			}
		}
		return enabled;
	}

}
