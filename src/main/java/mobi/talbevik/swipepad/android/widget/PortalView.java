/*
 * A RelativeLayout for one pad portal that keeps its child views by id as they are added and
 * styles them through ThemeManager. setStatus sets the selected state and the hover, hold or
 * resting backgrounds, setEmpty swaps the ring image and rectangle for the empty or filled look,
 * and setLabelPosition rewrites layout rules to move or hide the label. Children are stored only
 * in addView, so they must be added before the other methods run.
 */
package mobi.talbevik.swipepad.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mobi.talbevik.swipepad.android.R;
import mobi.talbevik.swipepad.android.theme.ThemeManager;

public final class PortalView extends RelativeLayout {
	public final TextView getPortalText() {
		return portalText;
	}

	public final ImageView getPortalIconView() {
		return iconPortal;
	}

	public final ImageView getWidgetIndicator() {
		return widgetIndicator;
	}

	/**
	 * Each child is also kept in the field matching its id; a child with any other id is added but
	 * not kept, and each getter returns null until its child arrives.
	 */
	@Override
	public final void addView(View view, int index, ViewGroup.LayoutParams params) {
		super.addView(view, index, params);
		if (view.getId() == R.id.textPortal) {
			portalText = (TextView) view;
		} else if (view.getId() == R.id.indicatorWidget) {
			widgetIndicator = (ImageView) view;
		} else if (view.getId() == R.id.iconPortal) {
			iconPortal = (ImageView) view;
		} else if (view.getId() == R.id.portalBackground) {
			portalBackground = (ImageView) view;
		}
	}

	/**
	 * Only a change of status does anything. Status 0 clears the selected state and any other
	 * value sets it. While hidden, both backgrounds are cleared and 0 is stored; otherwise 1 shows
	 * hover drawables, 2 hold drawables, and any other value the resting look, stored as 0.
	 * Example: setStatus(5) selects the view, shows the resting rectangle and stores 0, so a
	 * second setStatus(5) runs again.
	 */
	public final void setStatus(int status) {
		if (this.status != status) {
			switch (status) {
			case 0:
				if (isSelected()) {
					setSelected(false);
				}
				break;
			default:
				if (!isSelected()) {
					setSelected(true);
				}
			}
			if (hidden) {
				portalBackground.setBackgroundResource(0);
				setBackgroundResource(0);
				status = 0;
			} else {
				switch (status) {
				case 1:
					portalBackground.setBackgroundDrawable(ThemeManager
							.getInstance(getContext()).getDrawable(
									getContext(),
									"swipepad_portal_ring_hover",
									R.drawable.portal_oval_hover));
					setBackgroundDrawable(ThemeManager.getInstance(getContext())
							.getDrawable(getContext(),
									"swipepad_portal_rect_hover", 0));
					break;
				case 2:
					portalBackground.setBackgroundDrawable(ThemeManager
							.getInstance(getContext()).getDrawable(
									getContext(), "swipepad_portal_ring_hold",
									R.drawable.portal_oval_hold));
					setBackgroundDrawable(ThemeManager.getInstance(getContext())
							.getDrawable(getContext(),
									"swipepad_portal_rect_hold", 0));
					break;
				default:
					portalBackground.setBackgroundDrawable(null);
					// The resting rectangle depends on the flag kept by setEmpty.
					if (empty) {
						setBackgroundDrawable(ThemeManager.getInstance(
								getContext()).portalRectEmpty(getContext()));
					} else {
						setBackgroundDrawable(ThemeManager.getInstance(
								getContext()).portalRect(getContext()));
					}
					status = 0;
				}
			}
			this.status = status;
		}
	}

	/**
	 * Sets a new Drawable built from the background's constant state, not the instance passed in;
	 * a null background clears the view's background and a null view is skipped.
	 */
	public static void applyDrawable(View view, Drawable background) {
		if (view != null) {
			view.setBackgroundDrawable(background != null ? background
					.getConstantState().newDrawable() : background);
		}
	}

	/**
	 * Sets the ring's image, a layer separate from the ring background that setStatus changes, and
	 * replaces the rectangle whatever the status, so a hover or hold rectangle is lost until the
	 * status changes again.
	 */
	public final void setEmpty(boolean empty) {
		this.empty = empty;
		Context context = getContext();
		if (empty) {
			portalBackground.setImageDrawable(ThemeManager.getInstance(context)
					.getDrawable(context, "swipepad_portal_ring_empty",
							R.drawable.portal_empty_inset));
			setBackgroundDrawable(ThemeManager.getInstance(context)
					.portalRectEmpty(context));
		} else {
			portalBackground.setImageDrawable(ThemeManager.getInstance(context)
					.getDrawable(context, "swipepad_portal_ring",
							R.drawable.portal_ring_inner_holo));
			setBackgroundDrawable(ThemeManager.getInstance(context).portalRect(
					context));
		}
	}

	/**
	 * INVISIBLE keeps the portal's space; the flag reaches the backgrounds only at the next
	 * setStatus call that changes the status.
	 */
	public final void setHidden(boolean hidden) {
		this.hidden = hidden;
		setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
	}

	public final int getStatus() {
		return status;
	}

	public final boolean isHolding() {
		return status == 2;
	}

	public final boolean isAnimating() {
		return getAnimation() != null && !getAnimation().hasEnded();
	}

	/**
	 * Position 1 puts the label at the top with icon and ring below it; any other value puts the
	 * icon at the top and the label under the ring, and 0 hides the label. Margins are in dp: at
	 * density 2, position 1 gives the icon 12 px and the ring -8 px. Passing 0 to addRule turns
	 * that rule off. As labelPosition starts at 1, a first call with 1 does nothing.
	 */
	public final void setLabelPosition(int newPosition) {
		if (labelPosition != newPosition) {
			labelPosition = newPosition;
			RelativeLayout.LayoutParams iconLayout = (RelativeLayout.LayoutParams) iconPortal
					.getLayoutParams();
			RelativeLayout.LayoutParams portalUnderlayLayout = (RelativeLayout.LayoutParams) portalBackground
					.getLayoutParams();
			RelativeLayout.LayoutParams textLayout = (RelativeLayout.LayoutParams) portalText
					.getLayoutParams();
			float scale = getResources().getDisplayMetrics().density;
			if (newPosition == 1) {
				iconLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
				portalUnderlayLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
				iconLayout.addRule(RelativeLayout.BELOW, R.id.textPortal);
				portalUnderlayLayout.addRule(RelativeLayout.BELOW, R.id.textPortal);
				iconLayout.topMargin = (int) (6.0f * scale);
				portalUnderlayLayout.topMargin = (int) (-4.0f * scale);
				textLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				textLayout.addRule(RelativeLayout.BELOW, 0);
				portalText.setVisibility(newPosition == 0 ? View.GONE : View.VISIBLE);
				requestLayout();
			} else {
				iconLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				portalUnderlayLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				iconLayout.addRule(RelativeLayout.BELOW, 0);
				portalUnderlayLayout.addRule(RelativeLayout.BELOW, 0);
				iconLayout.topMargin = (int) (scale * 10.0f);
				portalUnderlayLayout.topMargin = 0;
				textLayout.addRule(RelativeLayout.BELOW, R.id.portalBackground);
				textLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
				portalText.setVisibility(newPosition == 0 ? View.GONE : View.VISIBLE);
				requestLayout();
			}
		}
	}

	public PortalView(Context c, AttributeSet attrs) {
		super(c, attrs);
		ThemeManager tm = ThemeManager.getInstance(getContext());
		// Top and bottom padding come from theme dimensions, the bottom one with a bundled
		// fallback.
		this.setPadding(0, tm.getDimen(this.getContext(), "swipepad_portal_rect_padding_top", 0), 0, tm.getDimen(
				this.getContext(), "swipepad_portal_rect_padding_bottom", R.dimen.portal_rect_padding_bottom));
	}

	private TextView portalText;
	private ImageView widgetIndicator;
	private ImageView iconPortal;

	public ImageView portalBackground;
	public boolean empty = true;

	boolean hidden = false;
	private int labelPosition = 1;
	int status = 0;
}
