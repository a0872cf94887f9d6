/*
 * Wearable recycler view that shows either itself or a separate empty view, depending on whether
 * the adapter has any rows. A single data observer follows whichever adapter is current, and its
 * registration moves when the adapter is replaced. Visibility is re-checked after data changes,
 * inserts and removals, after an adapter swap, and when the empty view is set. Nothing is toggled
 * until both an adapter and an empty view exist.
 */
package org.codechimp.qrwear;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.wear.widget.WearableRecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class EmptyWearableRecyclerView extends WearableRecyclerView {

	private View emptyView;

	/**
	 * Only callbacks that can change the item count trigger a re-check; range changes and moves
	 * leave visibility as it is.
	 */
	final private RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {

		@Override
		public void onChanged() {
			checkIfEmpty();
		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			checkIfEmpty();
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount) {
			checkIfEmpty();
		}

	};

	public EmptyWearableRecyclerView(Context context) {
		super(context);
	}

	public EmptyWearableRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmptyWearableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	void checkIfEmpty() {
		if (emptyView != null && getAdapter() != null) {
			// The list and the empty view are always set to opposite visibilities. The watch's adapter
			// has no footer row, so empty means no rows at all.
			final boolean emptyViewVisible = getAdapter().getItemCount() == 0;
			emptyView.setVisibility(emptyViewVisible ? VISIBLE : GONE);
			setVisibility(emptyViewVisible ? GONE : VISIBLE);
		}
	}

	@Override
	public void setAdapter(RecyclerView.Adapter adapter) {
		// The observer is removed from the old adapter first, so later changes to that adapter can
		// no longer toggle this view.
		final RecyclerView.Adapter oldAdapter = getAdapter();
		if (oldAdapter != null) {
			oldAdapter.unregisterAdapterDataObserver(observer);
		}
		super.setAdapter(adapter);
		if (adapter != null) {
			adapter.registerAdapterDataObserver(observer);
		}

		// This runs even for a null adapter; checkIfEmpty then does nothing and the current
		// visibility stays.
		checkIfEmpty();
	}

	public void setEmptyView(View emptyView) {
		this.emptyView = emptyView;
		// Setting the empty view after the adapter applies the correct visibility immediately.
		checkIfEmpty();
	}
}
