/*
 * Fits drawables and bitmaps to the system app icon size. Larger images are shrunk with their
 * aspect ratio kept, and smaller ones are centred on a transparent icon-sized bitmap; a bitmap can
 * also be cropped to a circle. The target size is read lazily from android.R.dimen.app_icon_size
 * on the first call of any of these methods and then kept for the process. All drawing goes
 * through one static Canvas, Paint and pair of Rects, so the methods rely on running one call at a
 * time.
 */
package mobi.talbevik.swipepad.android.settings;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;

import mobi.talbevik.swipepad.android.widget.BitmapIconDrawable;

public final class BitmapScaler {
	
	/**
	 * -1 marks the size as not yet read; both fields are set from the same dimension, so the
	 * target is square.
	 */
	private static int targetWidth = -1, targetHeight = -1;
	private static final Paint paint = new Paint();
	private static final Rect dstRect = new Rect();
	private static final Rect srcRect = new Rect();
	private static Canvas canvas = new Canvas();
	static {
		// This filter adds bitmap filtering and removes dithering for draws on the shared canvas.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
	}
	
	//---------------------------------------------------------------------------------------------------------------
	public static Drawable scaleDrawable(Drawable drawable, Context context) {
		if (targetWidth == -1 ) {
			//use system app icon size
			targetWidth = targetHeight = (int) context.getResources().getDimension(
				android.R.dimen.app_icon_size);
		}
		
		// The local copies get shrunk to keep the aspect ratio, while the static fields keep the
		// full output size.
		int targetWidth = BitmapScaler.targetWidth, targetHeight = BitmapScaler.targetHeight;
		if (drawable instanceof PaintDrawable) {
			PaintDrawable painter = (PaintDrawable) drawable;
			// A PaintDrawable is given the target as its intrinsic size, so both size branches
			// below are skipped and it is returned as it is.
			painter.setIntrinsicWidth(targetWidth);
			painter.setIntrinsicHeight(targetHeight);
		} else if (drawable instanceof BitmapDrawable) {
			// Ensure the bitmap has a density.
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			Bitmap bitmap = bitmapDrawable.getBitmap();
			// Setting the display metrics makes the intrinsic size read next follow the display
			// density.
			if (bitmap.getDensity() == Bitmap.DENSITY_NONE) {
				bitmapDrawable.setTargetDensity(context.getResources().getDisplayMetrics());
			}
		}
		float ratio;
		int sourceWidth = drawable.getIntrinsicWidth();
		int sourceHeight = drawable.getIntrinsicHeight();
		if (targetWidth > 0 && targetHeight > 0 ) {
			if ( targetWidth < sourceWidth || targetHeight < sourceHeight) {
				ratio = (float) sourceWidth / sourceHeight;

				// keep the aspect ratio by shrinking the shorter side
				if (sourceWidth > sourceHeight) {
					// Worked example with a 48 target and a 96x64 source: ratio is 1.5, so
					// targetHeight becomes 32 and the image is drawn at (0, 8, 48, 40).
					targetHeight = (int) (targetWidth / ratio);
				} else if (sourceHeight > sourceWidth) {
					targetWidth = (int) (targetHeight * ratio);
				}
	
				// Opaque drawables that fill the bitmap can use RGB_565; letterbox margins need alpha
				// to stay transparent.
				Bitmap.Config c = drawable.getOpacity() != PixelFormat.OPAQUE
						|| targetWidth != BitmapScaler.targetWidth || targetHeight != BitmapScaler.targetHeight ?
						Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
				// The output always has the full target size, with the scaled image centred in it.
				final Bitmap bitmap = Bitmap.createBitmap(BitmapScaler.targetWidth, BitmapScaler.targetHeight, c);
				final Canvas canvas = BitmapScaler.canvas;
				canvas.setBitmap(bitmap);
				srcRect.set(drawable.getBounds());
				int left = (BitmapScaler.targetWidth - targetWidth) / 2;
				int top = (BitmapScaler.targetHeight - targetHeight) / 2;
	
				drawable.setBounds(left, top, left + targetWidth, top + targetHeight);
				drawable.draw(canvas);
				// Restoring the saved bounds leaves the caller's drawable as it was before
				// drawing.
				drawable.setBounds(srcRect);
				drawable = new BitmapIconDrawable(bitmap);
			}
			else if( sourceWidth < targetWidth && sourceHeight < targetHeight ) {
				// Reached only when the source is smaller in both dimensions; it is centred
				// without scaling, so 32x32 in 48x48 lands at (8, 8). A source smaller in just one
				// dimension, such as 48x32, matches neither branch and is returned unchanged.
				Bitmap.Config c = Bitmap.Config.ARGB_8888;
				final Bitmap bitmap = Bitmap.createBitmap(BitmapScaler.targetWidth, BitmapScaler.targetHeight, c);
				final Canvas canvas = BitmapScaler.canvas;
				canvas.setBitmap(bitmap);
				srcRect.set(drawable.getBounds());
				
				int left = (targetWidth - sourceWidth) / 2;
				int top = (targetHeight - sourceHeight) / 2;
	
				drawable.setBounds(left, top, left + sourceWidth, top + sourceHeight);
				drawable.draw(canvas);
				drawable.setBounds(srcRect);
				drawable = new BitmapIconDrawable(bitmap);
			}
		}
		return drawable;
	}

	//---------------------------------------------------------------------------------------------------------------
	public static Bitmap scaleBitmap( Bitmap bitmap, Context context ) {
		if (targetWidth == -1 ) {
			//use system app icon size
			targetWidth = targetHeight = (int) context.getResources().getDimension(android.R.dimen.app_icon_size);
		}
		
		int targetWidth = BitmapScaler.targetWidth, targetHeight = BitmapScaler.targetHeight;
		float ratio;
		int sourceWidth = bitmap.getWidth();
		int sourceHeight = bitmap.getHeight();
		if (targetWidth > 0 && targetHeight > 0 ) {
			if ( targetWidth < sourceWidth || targetHeight < sourceHeight ) {
				ratio = (float) sourceWidth / sourceHeight;

				// keep the aspect ratio by shrinking the shorter side
				if (sourceWidth > sourceHeight) {
					targetHeight = (int) (targetWidth / ratio);
				} else if (sourceHeight > sourceWidth) {
					targetWidth = (int) (targetHeight * ratio);
				}
				// A result that fills the square keeps the source's config; letterboxed output
				// needs ARGB_8888 so that its margins stay transparent.
				Bitmap.Config c = (targetWidth == BitmapScaler.targetWidth && targetHeight == BitmapScaler.targetHeight)
						? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
				final Bitmap b = Bitmap.createBitmap(BitmapScaler.targetWidth, BitmapScaler.targetHeight, c);
				final Canvas canvas = BitmapScaler.canvas;
				final Paint paint = BitmapScaler.paint;
				canvas.setBitmap(b);
				paint.setDither(false);
				paint.setFilterBitmap(true);
				int left = (BitmapScaler.targetWidth - targetWidth) / 2;
				int top = (BitmapScaler.targetHeight - targetHeight) / 2;
				dstRect.set(left, top, left + targetWidth, top + targetHeight);
				srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
	
				// Draws the whole source into the centred destination rectangle with filtering on,
				// so the downscale is smoothed.
				canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
				bitmap = b;
			}
			else if( sourceWidth < targetWidth || sourceHeight < targetHeight ) {
				// Unlike scaleDrawable, this branch needs only one dimension to be smaller: a
				// 48x32 bitmap is padded into 48x48 with top 8. A source already at the target
				// size is returned unchanged.
				Bitmap.Config c =  Bitmap.Config.ARGB_8888;
				final Bitmap b = Bitmap.createBitmap(BitmapScaler.targetWidth, BitmapScaler.targetHeight, c);
				final Canvas canvas = BitmapScaler.canvas;
				final Paint paint = BitmapScaler.paint;
				canvas.setBitmap(b);
				paint.setDither(false);
				paint.setFilterBitmap(true);
				int left = (targetWidth - sourceWidth) / 2;
				int top = (targetHeight - sourceHeight) / 2;
				canvas.drawBitmap(bitmap, left, top, paint);
				bitmap = b;
			}
		}
		return bitmap;
	}

	//---------------------------------------------------------------------------------------------------------------
	static Bitmap circleMask = null;

	public static Bitmap toCircle( Bitmap bitmap, Context context ) {
		if (targetWidth == -1 ) {
			//use system app icon size
			targetWidth = targetHeight = (int) context.getResources().getDimension(android.R.dimen.app_icon_size);
		}

		// The mask is built once, at the size in effect on first use, and every later call reuses
		// it.
		if ( circleMask == null ) {
			int w = targetWidth, h = targetHeight;
			Bitmap mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas maskCanvas = new Canvas(mask);
			Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			maskCanvas.drawOval(new RectF(0.0f, 0.0f, w, h), maskPaint);
			circleMask = mask;
		}

		// The source is stretched to fill the whole square, without keeping its aspect ratio,
		// before the mask is applied.
		Bitmap circle = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
		final Canvas canvas = BitmapScaler.canvas;
		canvas.setBitmap(circle);

		// draw the source bitmap at icon size
		canvas.drawBitmap(bitmap, null, new Rect(0, 0, targetWidth, targetHeight), null);

		// keep only the part inside the oval mask
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(Color.WHITE);
		// DST_IN keeps the pixels already drawn only where the mask is opaque, so everything
		// outside the oval becomes transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(circleMask, 0, 0, paint);

		bitmap = circle;
		return bitmap;
	}

	//---------------------------------------------------------------------------------------------------------------
	public static Uri resourceUri(String pkg, int resId) {
		StringBuilder builder = new StringBuilder();
		builder.append( ContentResolver.SCHEME_ANDROID_RESOURCE);
		builder.append( "://" );
		builder.append( pkg );
		builder.append( '/' );
		builder.append( String.valueOf(resId) );
		return Uri.parse( builder.toString() );
	}
}
