package com.velsatro.vmobile.util.dynamicgrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * GridView whose cells can be dragged to new places. startEditMode (e.g. from a long click) picks up
 * a cell; while in edit mode touching any cell picks it up. The picked cell follows the finger, and
 * each time it passes over another cell the adapter (a DynamicGridAdapterInterface) moves it there
 * and the OnDragListener is told. stopEditMode ends editing.
 */
public class DynamicGridView extends GridView {

	public interface OnDragListener {
		void onDragStarted(int position);

		void onDragPositionsChanged(int oldPosition, int newPosition);
	}

	private OnDragListener onDragListener;
	private boolean editMode = false;

	/** Adapter position of the cell being dragged, or INVALID_POSITION. */
	private int dragPosition = INVALID_POSITION;
	/** The cell view hidden while its item is dragged (the hover cell is drawn instead). */
	private View hiddenCell;
	private BitmapDrawable hoverCell;
	private Rect hoverCellOriginalBounds;
	private int downX, downY, lastX, lastY;

	public DynamicGridView(Context context) {
		super(context);
	}

	public DynamicGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnDragListener(OnDragListener listener) {
		this.onDragListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter instanceof DynamicGridAdapterInterface) {
			setNumColumns(((DynamicGridAdapterInterface) adapter).getColumnCount());
		}
	}

	public boolean isEditMode() {
		return editMode;
	}

	/**
	 * Enters edit mode and picks up the cell at position (INVALID_POSITION picks up none).
	 */
	public void startEditMode(int position) {
		editMode = true;
		if (position != INVALID_POSITION) {
			startDrag(position);
		}
	}

	public void stopEditMode() {
		editMode = false;
		endDrag();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// In edit mode, a press on a cell is taken from the children so that it starts a drag
		// rather than a click.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && editMode
				&& pointToPosition((int) event.getX(), (int) event.getY()) != INVALID_POSITION) {
			return true;
		}
		// During a drag every event comes to onTouchEvent.
		if (dragPosition != INVALID_POSITION) {
			return true;
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = (int) event.getX();
				lastY = (int) event.getY();
				if (editMode && isEnabled()) {
					int position = pointToPosition(lastX, lastY);
					if (position != INVALID_POSITION) {
						startDrag(position);
						return true;
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				lastX = (int) event.getX();
				lastY = (int) event.getY();
				// The image follows the finger first. The item is then reordered if the finger is
				// over another cell.
				if (dragPosition != INVALID_POSITION) {
					moveHoverCell();
					moveDraggedItem();
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// CANCEL ends the drag too, so a gesture taken away never leaves a cell hidden.
				if (dragPosition != INVALID_POSITION) {
					endDrag();
					return true;
				}
				break;
		}
		return super.onTouchEvent(event);
	}

	private void startDrag(int position) {
		// getChildAt counts only the children on screen, hence the offset. An off-screen position
		// gives null, and then no drag starts.
		View cell = getChildAt(position - getFirstVisiblePosition());
		if (cell == null) {
			return;
		}
		dragPosition = position;
		// The finger's offset is measured from the last press. startEditMode from a long click
		// relies on the ACTION_DOWN that preceded it.
		downX = lastX;
		downY = lastY;
		hoverCellOriginalBounds = new Rect(cell.getLeft(), cell.getTop(), cell.getRight(), cell.getBottom());
		hoverCell = null;
		// Bitmap.createBitmap throws for a zero width or height, so a cell not yet laid out is
		// dragged with no image.
		if (cell.getWidth() > 0 && cell.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
			cell.draw(new Canvas(bitmap));
			hoverCell = new BitmapDrawable(getResources(), bitmap);
			// 200 of 255: the image is slightly see-through over the grid.
			hoverCell.setAlpha(200);
			hoverCell.setBounds(hoverCellOriginalBounds);
		}
		hideCell(cell);
		if (getParent() != null) {
			// Keeps a scrolling parent from taking the move events away during the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (onDragListener != null) {
			onDragListener.onDragStarted(position);
		}
		invalidate();
	}

	private void moveHoverCell() {
		if (hoverCell != null) {
			Rect bounds = new Rect(hoverCellOriginalBounds);
			// The image moves by the finger's offset from the press: a press at (100, 50), now at
			// (130, 20), draws it 30 px right and 30 px up.
			bounds.offset(lastX - downX, lastY - downY);
			hoverCell.setBounds(bounds);
			invalidate();
		}
	}

	/**
	 * When the finger is over another cell, the dragged item is moved to that cell's position.
	 */
	private void moveDraggedItem() {
		int target = pointToPosition(lastX, lastY);
		// Nothing moves between cells, past the last cell, or while the finger is still over the
		// dragged cell.
		if (target == INVALID_POSITION || target == dragPosition || !(getAdapter() instanceof DynamicGridAdapterInterface)) {
			return;
		}
		DynamicGridAdapterInterface adapter = (DynamicGridAdapterInterface) getAdapter();
		if (!adapter.canReorder(dragPosition) || !adapter.canReorder(target)) {
			return;
		}
		int oldPosition = dragPosition;
		adapter.reorderItems(oldPosition, target);
		// dragPosition follows the item, so the next move is counted from its new place.
		dragPosition = target;
		if (onDragListener != null) {
			onDragListener.onDragPositionsChanged(oldPosition, target);
		}
	}

	private void endDrag() {
		// stopEditMode outside a drag has nothing to end.
		if (dragPosition == INVALID_POSITION) {
			return;
		}
		// The hidden cell is shown again before the image is dropped.
		hideCell(null);
		dragPosition = INVALID_POSITION;
		hoverCell = null;
		invalidate();
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// Cells are reused after a move, so the hidden one is chosen again by position.
		if (dragPosition != INVALID_POSITION) {
			hideCell(getChildAt(dragPosition - getFirstVisiblePosition()));
		}
	}

	/** Shows the cell hidden before, and hides cell (if not null). */
	private void hideCell(View cell) {
		// At most one cell is hidden at a time; hiding one shows the one before.
		if (hiddenCell != null) {
			hiddenCell.setVisibility(View.VISIBLE);
		}
		hiddenCell = cell;
		if (cell != null) {
			cell.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after the children, so the image lies over the cells.
		if (hoverCell != null) {
			hoverCell.draw(canvas);
		}
	}
}
