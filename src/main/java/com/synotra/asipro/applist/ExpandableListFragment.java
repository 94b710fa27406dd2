/*
 * Hosts an ExpandableListView, either built in code by onCreateView or found under
 * android.R.id.list in a subclass's own view, and toggles a progress container until an adapter is
 * set. ensureList binds the list lazily once the view exists and registers this fragment for item
 * clicks, child clicks and group expand or collapse. onDestroyView drops the list reference so the
 * next view gets bound again. setListAdapter may be called before or after the view exists; an
 * adapter set early is attached when ensureList runs. The callbacks are empty hooks for
 * subclasses.
 */
package com.synotra.asipro.applist;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.synotra.asipro.Refreshable;

public class ExpandableListFragment extends Fragment implements
		View.OnCreateContextMenuListener,
		ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupCollapseListener,
		ExpandableListView.OnGroupExpandListener, Refreshable {

	/**
	 * Fixed ids given to the views made in onCreateView, so ensureList can find them again with
	 * findViewById.
	 */
	private final static int INTERNAL_EMPTY_ID = 0x00ff0001;
	private final static int INTERNAL_PROGRESS_CONTAINER_ID = 0x00ff0003;

	private final Handler handler = new Handler();

	/**
	 * Posted from ensureList so the focus call runs after the current message; onDestroyView
	 * removes it before the list reference is cleared.
	 */
	private final Runnable focusRunnable = new Runnable() {
		@Override
		public void run() {
			listView.focusableViewAvailable(listView);
		}
	};

	/**
	 * Passes plain item clicks on to onListItemClick.
	 */
	private final ListView.OnItemClickListener itemClickListener = new ListView.OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view,
				final int position, final long id) {
			onListItemClick((ListView) parent, view, position, id);
		}
	};

	ExpandableListAdapter adapter;
	ExpandableListView listView;
	View progressContainer;
	TextView emptyText;
	View emptyView;
	/**
	 * Tracks the visibility last set on progressContainer by setListShown; true means the
	 * container was made VISIBLE.
	 */
	boolean listShown;

	boolean wasShown = false;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ensureList();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Returning false reports the child click as not handled.
		return false;

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

	}

	/**
	 * Returns at once while a list is bound, so repeated calls are cheap. It throws if called
	 * before onCreateView has returned a view. The android.R.id.empty view is looked up only when
	 * the internal empty TextView is missing.
	 */
	private void ensureList() {
		if (listView != null) {
			return;
		}
		View root = getView();
		if (root == null) {
			throw new IllegalStateException("Content view not yet created");
		}
		if (root instanceof ExpandableListView) {
			listView = (ExpandableListView) root;
		} else {
			emptyText = (TextView) root.findViewById(INTERNAL_EMPTY_ID);
			if (emptyText == null) {
				emptyView = root.findViewById(android.R.id.empty);
			}
			progressContainer = root
					.findViewById(INTERNAL_PROGRESS_CONTAINER_ID);
			View rawListView = root.findViewById(android.R.id.list);
			if (!(rawListView instanceof ExpandableListView)) {
				if (rawListView == null) {
					throw new RuntimeException(
							"Your content must have a ExpandableListView whose id attribute is 'android.R.id.list'");
				}
				throw new RuntimeException(
						"Content has view with id attribute 'android.R.id.list' "
								+ "that is not a ExpandableListView class");
			}
			listView = (ExpandableListView) rawListView;
			if (emptyView != null) {
				listView.setEmptyView(emptyView);
			}
		}
		// Set to true first so that setListShown(false, false) below sees a change; otherwise its
		// equality check would return without hiding anything.
		listShown = true;
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnChildClickListener(this);
		listView.setOnGroupExpandListener(this);
		listView.setOnGroupCollapseListener(this);
		// Re-applies an adapter that was set before the view existed.
		if (adapter != null) {
			setListAdapter(adapter);
		} else {
			// We are starting without an adapter, so assume we
			// won't
			// have our data right away and start with the
			// progress indicator.
			setListShown(false, false);
		}
		handler.post(focusRunnable);
	}

	private void setListShown(final boolean shown, final boolean animate) {
		// The nested ensureList returns at once when called from ensureList itself, because
		// listView is already assigned by then, so there is no recursion.
		ensureList();
		if (listShown == shown) {
			return;
		}
		listShown = shown;
		if (progressContainer != null) {
			if (shown) {
				if (animate) {
					progressContainer.startAnimation(AnimationUtils
							.loadAnimation(getActivity(),
									android.R.anim.fade_in));
				}
				progressContainer.setVisibility(View.VISIBLE);
			} else {
				if (animate) {
					progressContainer.startAnimation(AnimationUtils
							.loadAnimation(getActivity(),
									android.R.anim.fade_out));
				}
				progressContainer.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sets the adapter for the list view.
	 */
	public void setListAdapter(final ExpandableListAdapter adapter) {
		// Checked before the field is overwritten, so showing the list happens only on the first
		// adapter.
		final boolean hadAdapter = this.adapter != null;
		this.adapter = adapter;
		if (listView != null) {
			listView.setAdapter(adapter);
			// Animates only when the view is attached to a window, that is, when it has a window
			// token, such as when data arrives after the fragment is on screen.
			if (!listShown && !hadAdapter) {
				// The list was hidden, and previously didn't
				// have an
				// adapter. It is now time to show it.
				setListShown(true,
						getView().getWindowToken() != null ? true : false);
			}
		}
	}

	/**
	 * The bound list view.
	 */
	public ExpandableListView getExpandableListView() {
		// Throws IllegalStateException if called before the view is created.
		ensureList();
		return listView;
	}

	@Override
	public void onDestroyView() {
		// Callbacks are removed before listView is nulled, so a pending focusRunnable cannot run
		// against a null list.
		handler.removeCallbacks(focusRunnable);
		listView = null;
		super.onDestroyView();
	}

	public void onGroupCollapse(final int groupPosition) {

	}

	public void onGroupExpand(final int groupPosition) {

	}

	public void onListItemClick(final ListView l, final View v,
			final int position, final long id) {

	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// Layout is root, then the progress frame, then the empty text and the list. All sizes are MATCH_PARENT.
		final FrameLayout root = new FrameLayout(getActivity());
		final FrameLayout frame = new FrameLayout(getActivity());
		// This id lets ensureList pick the frame up as progressContainer; the empty text and list
		// both sit inside it, so toggling it shows or hides them together.
		frame.setId(INTERNAL_PROGRESS_CONTAINER_ID);
		final TextView emptyText = new TextView(getActivity());
		// Because ensureList finds this TextView, it skips the android.R.id.empty lookup and sets
		// no empty view on the list.
		emptyText.setId(INTERNAL_EMPTY_ID);
		emptyText.setGravity(Gravity.CENTER);
		frame.addView(emptyText, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		final ExpandableListView lv = new ExpandableListView(getActivity());
		// ensureList requires this id and this view type, and throws otherwise.
		lv.setId(android.R.id.list);
		lv.setDrawSelectorOnTop(false);
		// the list shares the progress container with the empty text
		frame.addView(lv, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		root.addView(frame, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		root.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return root;
	}

	@Override
	public void refresh() {

	}

}
