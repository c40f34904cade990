/*
 * Turns horizontal drags on ListView rows into dismiss gestures. onTouch follows one gesture at a
 * time, from down to up or cancel. The pressed row, its start point and a velocity tracker live in
 * fields that endGesture clears. A row the callbacks refuse is never tracked. On release the row
 * either animates out and its position goes to onDismiss, or it animates back. The listener from
 * makeScrollListener shares the paused flag with onTouch, so it must be set on the same list.
 */
package com.dalbetia.squawk.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Lets the rows of a ListView be swiped away. A horizontal drag past the touch slop moves the row
 * with the finger; let go beyond half the list's width, or flung fast enough, the row slides out
 * and the callbacks get its position, otherwise it slides back. Rows that the callbacks refuse do
 * not move, and swiping pauses while the list scrolls.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

	public interface DismissCallbacks {
		/**
		 * Asked once per touch-down; returning false leaves that row unmovable for the whole
		 * gesture.
		 */
		boolean canDismiss(int position);

		/**
		 * Called after the slide-out animation ends, always with a one-element array.
		 */
		void onDismiss(ListView listView, int[] reverseSortedPositions);
	}

	private final ListView listView;
	private final DismissCallbacks callbacks;
	private final int slop;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;
	private final long animationTime;

	private boolean paused;
	private boolean swiping;
	private float downX;
	private float downY;
	private int downPosition;
	private View downView;
	private VelocityTracker velocityTracker;

	public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
		this.listView = listView;
		this.callbacks = callbacks;
		ViewConfiguration configuration = ViewConfiguration.get(listView.getContext());
		slop = configuration.getScaledTouchSlop();
		// A fling needs sixteen times the platform minimum speed, so a slow release short of half
		// the width slides back instead of dismissing.
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 16;
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		animationTime = listView.getContext().getResources()
				.getInteger(android.R.integer.config_shortAnimTime);
	}

	/**
	 * Pauses swiping while the user scrolls the list.
	 */
	public AbsListView.OnScrollListener makeScrollListener() {
		return new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				paused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		};
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downView = null;
			if (paused)
				return false;
			// pointToPosition takes list-local coordinates, while raw screen coordinates are
			// stored below because they stay steady as the row itself moves.
			downPosition = listView.pointToPosition((int) event.getX(), (int) event.getY());
			if (downPosition != ListView.INVALID_POSITION && callbacks.canDismiss(downPosition)) {
				// Adapter position minus the first visible position gives the child index.
				downView = listView.getChildAt(downPosition - listView.getFirstVisiblePosition());
				downX = event.getRawX();
				downY = event.getRawY();
				velocityTracker = VelocityTracker.obtain();
				velocityTracker.addMovement(event);
			}
			// Returning false lets the list keep its own press and scroll handling until a swipe
			// is recognised.
			return false;

		case MotionEvent.ACTION_MOVE:
			if (downView == null || paused)
				return false;
			velocityTracker.addMovement(event);
			float deltaX = event.getRawX() - downX;
			// Swiping starts only once the drag passes the slop and the vertical drift is under
			// half the horizontal one: dx 40 with dy 15 qualifies, dy 25 does not.
			if (!swiping && Math.abs(deltaX) > slop
					&& Math.abs(event.getRawY() - downY) < Math.abs(deltaX) / 2) {
				swiping = true;
				listView.requestDisallowInterceptTouchEvent(true);
				// The list must drop its own press and scroll handling of this gesture.
				MotionEvent cancelEvent = MotionEvent.obtain(event);
				cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
				listView.onTouchEvent(cancelEvent);
				cancelEvent.recycle();
			}
			if (swiping) {
				downView.setTranslationX(deltaX);
				// Fades linearly to fully transparent at half the list width: with a 720 px wide
				// list, dx 180 gives alpha 0.5.
				downView.setAlpha(Math.max(0f, 1f - 2f * Math.abs(deltaX) / listView.getWidth()));
				return true;
			}
			return false;

		case MotionEvent.ACTION_UP:
			if (downView == null)
				return false;
			velocityTracker.addMovement(event);
			// Velocities are in pixels per second.
			velocityTracker.computeCurrentVelocity(1000);
			float upDeltaX = event.getRawX() - downX;
			float velocityX = velocityTracker.getXVelocity();
			float absVelocityX = Math.abs(velocityX);
			// A fling must also be mostly horizontal and in the same direction as the drag.
			boolean flung = absVelocityX >= minFlingVelocity && absVelocityX <= maxFlingVelocity
					&& absVelocityX > Math.abs(velocityTracker.getYVelocity())
					&& (velocityX < 0) == (upDeltaX < 0);
			// endGesture clears swiping, so the value is captured first; the event counts as
			// consumed only if a row actually moved.
			boolean wasSwiping = swiping;
			if (swiping && (Math.abs(upDeltaX) > listView.getWidth() / 2 || flung))
				slideOut(downView, downPosition, upDeltaX < 0 ? -listView.getWidth() : listView.getWidth());
			else if (swiping)
				slideBack(downView);
			endGesture();
			return wasSwiping;

		case MotionEvent.ACTION_CANCEL:
			if (downView != null && swiping)
				slideBack(downView);
			endGesture();
			return false;

		default:
			return false;
		}
	}

	private void slideOut(final View rowView, final int position, float targetX) {
		rowView.animate().translationX(targetX).alpha(0f).setDuration(animationTime)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// The animator keeps its listener for later animations of the same view,
						// so it is removed before onDismiss.
						rowView.animate().setListener(null);
						callbacks.onDismiss(listView, new int[] { position });
						// The row view is recycled by the rebuilt list, so it is shown again.
						rowView.setTranslationX(0f);
						rowView.setAlpha(1f);
					}
				});
	}

	private void slideBack(View rowView) {
		// Clearing the listener keeps a slide-out listener left on this view from firing onDismiss
		// for a row that only slid back.
		rowView.animate().translationX(0f).alpha(1f).setDuration(animationTime).setListener(null);
	}

	private void endGesture() {
		// A gesture that began on a refused row or while paused never obtained a tracker.
		if (velocityTracker != null)
			velocityTracker.recycle();
		velocityTracker = null;
		downView = null;
		swiping = false;
	}
}
