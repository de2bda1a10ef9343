/*
 * A CompoundButton that draws an on/off switch at its right edge: a track with a sliding thumb
 * that shows textOn or textOff. onMeasure sizes the switch from the wider label and the track
 * padding, onLayout places it by vertical gravity and snaps the thumb to the checked side, and
 * onDraw paints track, thumb and label from those cached values. A touch near the thumb becomes a
 * drag once it passes the touch slop; on release a fast fling, or else the half the thumb rests
 * in, decides the new checked state. getCompoundPaddingRight reserves room so the button's own
 * text stays left of the switch.
 */
package mobi.talbevik.swipepad.android.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.CompoundButton;

import mobi.talbevik.swipepad.android.R;
import mobi.talbevik.swipepad.android.StyleAttributes;

public class Switch
    extends CompoundButton
{
    /**
     * State merged into the drawable state while checked, in onCreateDrawableState.
     */
    private static final int[] CHECKED_STATE_SET =
    {
        16842912
    };

    private final Drawable thumbDrawable;
    /**
     * Room added on each side of the label inside the thumb.
     */
    private final int thumbSpacing;
    /**
     * Set in onLayout to the whole switch rectangle in view coordinates, not just the thumb; the
     * hit test and onDraw add the thumb offset themselves.
     */
    private int thumbLeft;
    private int thumbTop;
    private int thumbRight;
    private int thumbBottom;
    /**
     * Set in onMeasure to the wider label plus twice thumbSpacing.
     */
    private int thumbWidth;

    private final Drawable trackDrawable;
    /**
     * Thumb offset in pixels from the track's inner left edge: 0 when off and
     * getThumbScrollRange() when on, with any value between while dragging.
     */
    private float thumbPosition;

    /**
     * Scratch Rect shared by the track's and the thumb's padding; each use reloads it first,
     * because whichever getPadding ran last decides what it holds.
     */
    private final Rect thumbPadding = new Rect();

    private final int switchMinWidth;
    /**
     * Gap between the button text and the switch, reserved only when there is text.
     */
    private final int switchPadding;
    /**
     * Set in onMeasure and read by layout, drawing and the scroll range.
     */
    private int switchWidth;
    private int switchHeight;

    private CharSequence textOn;
    private CharSequence textOff;
    private final TextPaint textPaint;
    /**
     * Built in onMeasure when null; the text setters clear them so they are rebuilt.
     */
    private Layout textOnLayout;
    private Layout textOffLayout;
    private ColorStateList textColors;

    /**
     * 0 idle, 1 pressed on the thumb but not yet past the slop, 2 dragging.
     */
    private int touchMode;
    /**
     * Obtained once for the view and fed every touch event; cleared when a gesture ends without a
     * drag.
     */
    private final VelocityTracker velocityTracker = VelocityTracker.obtain();
    private final int touchSlop;
    private float touchDownX;
    private float touchDownY;
    private final int minFlingVelocity;

    public Switch(Context context)
    {
        this(context, null);
    }

    public Switch(Context context, AttributeSet attrs)
    {
        this(context, attrs, R.attr.switchStyle);
    }

    /**
     * Reads the Switch style by index: 0 thumb, 1 track, 2 and 3 the on and off texts, 4 thumb
     * spacing, 6 minimum width, 7 padding, and 5 a text appearance whose colour, size, typeface
     * and style are applied to textPaint.
     */
    public Switch(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.density = getResources().getDisplayMetrics().density;

        TypedArray a =
            context.obtainStyledAttributes(attrs, StyleAttributes.Switch, defStyle, 0);
        thumbDrawable = a.getDrawable(0);
        trackDrawable = a.getDrawable(1);
        textOn = a.getText(2);
        textOff = a.getText(3);
        thumbSpacing = a.getDimensionPixelSize(4, 0);
        switchMinWidth = a.getDimensionPixelSize(6, 0);
        switchPadding = a.getDimensionPixelSize(7, 0);

        final int appearance = a.getResourceId(5, 0);
        // With no appearance, textColors stays null and onDraw leaves the paint colour unchanged.
        if (appearance != 0)
        {
            TypedArray appearanceAttrs =
                context.obtainStyledAttributes(appearance, StyleAttributes.Android);
            final ColorStateList textColor =
                appearanceAttrs.getColorStateList(3);

            if (textColor != null)
            {
                textColors = textColor;
            }
            else
            {
                // If no color set, use the standard parent text color.
                textColors = getTextColors();
            }

            final int textSize =
                appearanceAttrs.getDimensionPixelSize(0, 0);
            if (textSize != 0)
            {
                // A layout is requested only when the size actually changes.
                if (textSize != textPaint.getTextSize())
                {
                    textPaint.setTextSize(textSize);
                    requestLayout();
                }
            }

            final int typefaceIndex =
                appearanceAttrs.getInt(1, -1);
            final int styleIndex =
                appearanceAttrs.getInt(2, -1);

            Typeface tf = null;

            // Values 1 to 3 pick a family; any other value leaves tf null, the default face.
            switch (typefaceIndex)
            {
                case 1:
                    tf = Typeface.SANS_SERIF;
                    break;
                case 2:
                    tf = Typeface.SERIF;
                    break;
                case 3:
                    tf = Typeface.MONOSPACE;
                    break;
            }

            if (styleIndex > 0)
            {
                if (tf == null)
                {
                    tf = Typeface.defaultFromStyle(styleIndex);
                }
                else
                {
                    tf = Typeface.create(tf, styleIndex);
                }

                setSwitchTypeface(tf);
                // now compute what (if any) algorithmic styling is needed
                final int typefaceStyle = tf != null ? tf.getStyle() : 0;
                // Style bits asked for but missing from the face are faked: a bold italic request,
                // 3, on a face whose style is bold, 1, leaves need 2, so only the skew is applied.
                final int need = styleIndex & ~typefaceStyle;
                textPaint.setFakeBoldText((need & Typeface.BOLD) != 0);
                textPaint.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0f);
            }
            else
            {
                // No style requested: both fakes are reset so an earlier one does not linger.
                textPaint.setFakeBoldText(false);
                textPaint.setTextSkewX(0f);
                setSwitchTypeface(tf);
            }

            appearanceAttrs.recycle();
        }

        a.recycle();

        final ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();

        // Refresh display with current params
        refreshDrawableState();
        // Runs the overridden setChecked to place the thumb; switchWidth is still 0 here, so
        // onLayout places it again after measuring.
        setChecked(isChecked());
    }

    /**
     * Sets the typeface in which the text on the switch is drawn.
     */
    public void setSwitchTypeface(Typeface tf)
    {
        // Compared by reference, so passing the same Typeface object again does no work.
        if (textPaint.getTypeface() != tf)
        {
            textPaint.setTypeface(tf);

            requestLayout();
            invalidate();
        }
    }

    /**
     * Returns the text displayed when the button is in the checked state.
     */
    public CharSequence getTextOn()
    {
        return textOn;
    }

    /**
     * Sets the text displayed when the button is in the checked state.
     */
    public void setTextOn(CharSequence textOn)
    {
        this.textOn = textOn;
        // The next onMeasure rebuilds the layout from the new text.
        textOnLayout = null;
        requestLayout();
    }

    /**
     * Returns the text displayed when the button is not in the checked state.
     */
    public CharSequence getTextOff()
    {
        return textOff;
    }

    /**
     * Sets the text displayed when the button is not in the checked state.
     */
    public void setTextOff(CharSequence textOff)
    {
        this.textOff = textOff;
        textOffLayout = null;
        requestLayout();
    }

    /**
     * Example: labels 40 and 30 px wide, thumbSpacing 4 and track padding 3 on each side give
     * switchWidth max(min, 80 + 16 + 6) = 102 and thumbWidth 48.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int widthMode =
            MeasureSpec.getMode(widthMeasureSpec);
        int heightMode =
            MeasureSpec.getMode(heightMeasureSpec);
        int widthSize =
            MeasureSpec.getSize(widthMeasureSpec);
        int heightSize =
            MeasureSpec.getSize(heightMeasureSpec);

        // Layouts are built at the first measure and again after the text changes.
        if (textOnLayout == null)
        {
            textOnLayout = makeLayout(textOn);
        }

        if (textOffLayout == null)
        {
            textOffLayout = makeLayout(textOff);
        }

        // Loads the track padding into the shared Rect for the width below.
        trackDrawable.getPadding(thumbPadding);

        int maxTextWidth =
            Math.max(textOnLayout.getWidth(), textOffLayout.getWidth());
        final int switchWidth = Math.max(switchMinWidth, maxTextWidth * 2
            + thumbSpacing * 4 + thumbPadding.left + thumbPadding.right);
        final int switchHeight = trackDrawable.getIntrinsicHeight();

        thumbWidth = maxTextWidth + thumbSpacing * 2;

        switch (widthMode)
        {
            case MeasureSpec.AT_MOST:
                widthSize = Math.min(widthSize, switchWidth);
                break;
        }

        switch (heightMode)
        {
            case MeasureSpec.AT_MOST:
                heightSize = Math.min(heightSize, switchHeight);
                break;
        }

        // Stored before super.onMeasure, because getCompoundPaddingRight reads switchWidth while
        // the button measures itself.
        this.switchWidth = switchWidth;
        this.switchHeight = switchHeight;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The measured height is raised to the track's intrinsic height if the button came out
        // shorter.
        if (getMeasuredHeight() < switchHeight)
        {
            setMeasuredDimension(getMeasuredWidth(), switchHeight);
        }
    }

    private Layout makeLayout(CharSequence text)
    {
        // A single layout exactly as wide as the text needs, rounded up, with normal line spacing.
        return new StaticLayout(text, textPaint,
            (int)Math.ceil(Layout.getDesiredWidth(text, textPaint)),
            Layout.Alignment.ALIGN_NORMAL, 1.f, 0, true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        velocityTracker.addMovement(ev);
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                float x = ev.getX();
                float y = ev.getY();
                if (isEnabled())
                {
                    // The thumb padding widens the hit box; this overwrites the track padding held
                    // in the shared Rect.
                    thumbDrawable.getPadding(thumbPadding);

                    // The hit box spans the track's height and, horizontally, the thumb at its
                    // rounded offset, each edge pushed out by touchSlop.
                    int thumbTop = this.thumbTop - touchSlop;
                    int thumbLeft = this.thumbLeft + (int)(thumbPosition + 0.5f) - touchSlop;
                    int thumbRight = thumbLeft + thumbWidth + thumbPadding.left + thumbPadding.right
                        + touchSlop;
                    int thumbBottom = this.thumbBottom + touchSlop;

                    // A press outside leaves touchMode 0, so the gesture is handled by the button
                    // as usual.
                    if (x > thumbLeft && x < thumbRight && y > thumbTop && y < thumbBottom)
                    {
                        touchMode = 1;
                        touchDownX = x;
                        touchDownY = y;
                    }
                }
                break;
            }

            case MotionEvent.ACTION_MOVE:
                switch (touchMode)
                {
                    case 0:
                        break;

                    case 1:
                    {
                        float x = ev.getX();
                        float y = ev.getY();
                        if (Math.abs(x - touchDownX) > touchSlop
                            || Math.abs(y - touchDownY) > touchSlop)
                        {
                            // Past the slop on either axis the press becomes a drag: the parent is
                            // told not to intercept, and the down point is reset so only motion
                            // from here moves the thumb.
                            touchMode = 2;
                            getParent().requestDisallowInterceptTouchEvent(true);
                            touchDownX = x;
                            touchDownY = y;
                            return true;
                        }
                        break;
                    }
                        
                    case 2:
                    {
                        float x = ev.getX();
                        // Example: range 48, thumbPosition 40 and a finger 12 px further right
                        // give 52, clamped to 48.
                        int thumbScrollRange = getThumbScrollRange();
                        float thumbScrollOffset = x - touchDownX;
                        float thumbPos = Math.max(0, Math.min(thumbPosition + thumbScrollOffset, thumbScrollRange));
                        if (thumbPos != thumbPosition)
                        {
                            thumbPosition = thumbPos;
                            // touchDownX advances only when the thumb moves, so motion past an end
                            // stays in the offset and the finger must come back before the thumb
                            // follows.
                            touchDownX = x;
                            invalidate();
                        }
                        return true;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchMode == 2)
                {
                    touchMode = 0;

                    // A cancel or a disabled view leaves the checked state as it was and snaps the
                    // thumb back to its side.
                    final boolean commitChange =
                        ev.getAction() == MotionEvent.ACTION_UP && isEnabled();

                    // Cancel the press state in the superclass
                    final MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();

                    if (commitChange)
                    {
                        boolean newState;
                        // Velocity in pixels per second; a fling faster than the system minimum
                        // decides by direction, rightward meaning on, otherwise the thumb's half
                        // decides.
                        velocityTracker.computeCurrentVelocity(1000);
                        float xVel = velocityTracker.getXVelocity();
                        if (Math.abs(xVel) > minFlingVelocity)
                        {
                            newState = xVel > 0;
                        }
                        else
                        {
                            newState = getTargetCheckedState();
                        }
                        setChecked(newState);
                    }
                    else
                    {
                        setChecked(isChecked());
                    }
                    return true;
                }
                else
                {
                    // No drag took place: the state is reset and the event goes to the button, so
                    // a tap is handled as a normal click.
                    touchMode = 0;
                    velocityTracker.clear();
                }
                break;
        }

        return super.onTouchEvent(ev);
    }

    private boolean getTargetCheckedState()
    {
        // Integer halving: with range 48 the thumb reads as on from 24 px.
        return thumbPosition >= getThumbScrollRange() / 2;
    }

    @Override
    public void setChecked(boolean checked)
    {
        super.setChecked(checked);

        // Snaps the thumb to its end with no animation; the constructor and the release handling
        // in onTouchEvent both rely on this.
        thumbPosition = checked ? getThumbScrollRange() : 0f;

        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);

        // Re-snaps the thumb, since the scroll range is known only after measuring.
        thumbPosition = isChecked() ? getThumbScrollRange() : 0f;

        // The switch is aligned to the right padding edge. Example with CENTER_VERTICAL: padding
        // 0, height 60 and switchHeight 30 give top 15 and bottom 45.
        int switchRight = getWidth() - getPaddingRight();
        int switchLeft = switchRight - switchWidth;

        int switchTop = 0;
        int switchBottom = 0;
        switch (getGravity() & Gravity.VERTICAL_GRAVITY_MASK)
        {
            // Any vertical gravity other than center or bottom uses the top.
            default:
            case Gravity.TOP:
                switchTop = getPaddingTop();
                switchBottom = switchTop + switchHeight;
                break;

            case Gravity.CENTER_VERTICAL:
                switchTop =
                    (getPaddingTop() + getHeight() - getPaddingBottom()) / 2 - switchHeight / 2;
                switchBottom = switchTop + switchHeight;
                break;

            case Gravity.BOTTOM:
                switchBottom = getHeight() - getPaddingBottom();
                switchTop = switchBottom - switchHeight;
                break;
        }

        thumbLeft = switchLeft;
        thumbTop = switchTop;
        thumbBottom = switchBottom;
        thumbRight = switchRight;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        final int left = thumbLeft;
        final int top = thumbTop;
        final int right = thumbRight;
        final int bottom = thumbBottom;

        trackDrawable.setBounds(left, top, right, bottom);
        trackDrawable.draw(canvas);

        canvas.save();

        // Track padding marks the inner area the thumb slides in; the clip confines it
        // horizontally while top and bottom stay full height.
        trackDrawable.getPadding(thumbPadding);

        final int switchInnerLeft = left + thumbPadding.left;
        final int switchInnerTop = top + thumbPadding.top;
        final int switchInnerRight = right - thumbPadding.right;
        final int switchInnerBottom = bottom - thumbPadding.bottom;
        canvas.clipRect(switchInnerLeft, top, switchInnerRight, bottom);

        // The thumb's left padding is taken off so its content, not its padding, starts at the
        // offset.
        thumbDrawable.getPadding(thumbPadding);

        final int thumbPos = (int)(thumbPosition + 0.5f);
        // Example: inner left 3, thumb padding 2, offset 48 and thumbWidth 48 put the thumb from
        // 49 to 101.
        final int thumbLeft = switchInnerLeft - thumbPadding.left + thumbPos;
        final int thumbRight = switchInnerLeft + thumbPos + thumbWidth + thumbPadding.right;

        thumbDrawable.setBounds(thumbLeft, top, thumbRight, bottom);
        thumbDrawable.draw(canvas);

        if (textColors != null)
        {
            // Text colour follows the drawable state, falling back to the list's default colour.
            textPaint.setColor(textColors.getColorForState(getDrawableState(),
                textColors.getDefaultColor()));
        }
        textPaint.drawableState = getDrawableState();

        // The label follows the half the thumb is in, so it flips mid-drag before the checked
        // state changes.
        Layout switchText = getTargetCheckedState() ? textOnLayout : textOffLayout;

        // Centres the label on the thumb horizontally and on the track's inner area vertically.
        canvas.translate((thumbLeft + thumbRight) / 2 - switchText.getWidth() / 2,
            (switchInnerTop + switchInnerBottom) / 2 - switchText.getHeight() / 2);
        switchText.draw(canvas);

        canvas.restore();
    }

    @Override
    public int getCompoundPaddingRight()
    {
        // Reserves the switch width on the right, plus switchPadding when there is text, so the
        // button lays its text out left of the switch.
        int padding = super.getCompoundPaddingRight() + switchWidth;
        if (!TextUtils.isEmpty(getText()))
        {
            padding += switchPadding;
        }
        return padding;
    }

    private int getThumbScrollRange()
    {
        // Returns 0 when there is no track drawable.
        if (trackDrawable == null)
        {
            return 0;
        }
        // Reloads the track padding, as the shared Rect may hold the thumb's. With the onMeasure
        // example, 102 - 48 - 6 = 48.
        trackDrawable.getPadding(thumbPadding);
        return switchWidth - thumbWidth
            - thumbPadding.left - thumbPadding.right;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace)
    {
        // One extra slot is requested so the checked state can be merged in.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked())
        {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    protected void drawableStateChanged()
    {
        super.drawableStateChanged();

        int[] myDrawableState = getDrawableState();

        // Both drawables get the new state so their state-dependent images follow the view, then
        // the view redraws.
        if (thumbDrawable != null)
        {
            thumbDrawable.setState(myDrawableState);
        }
        if (trackDrawable != null)
        {
            trackDrawable.setState(myDrawableState);
        }

        invalidate();
    }

    @Override
    protected boolean verifyDrawable(Drawable who)
    {
        // Accepts the thumb and track as this view's own drawables, which are not its background.
        return super.verifyDrawable(who) || (who == thumbDrawable)
            || (who == trackDrawable);
    }
}
