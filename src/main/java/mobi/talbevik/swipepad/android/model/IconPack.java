/*
 * Loads an installed icon pack's resources and parses its appfilter XML once, in the constructor,
 * into lookup maps keyed by component string plus back images, upon images, an optional mask
 * bitmap and a scale factor. The XML comes from the pack's res/xml "appfilter" resource when one
 * exists, otherwise from assets/appfilter.xml. Later calls only read that parsed state.
 * loadIconInto and getIconDrawable use the pack's own drawable when the component is mapped, and
 * otherwise take the activity's icon and run it through applyIconMask, directly or via
 * IconTransformation inside a Picasso request. hasIconPack is a static check that needs no
 * instance.
 */
package mobi.talbevik.swipepad.android.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import debug.log.DebugLog;
import mobi.talbevik.swipepad.android.settings.BitmapScaler;

/**
 * Representation of an installed icon pack and all possible metadata that comes
 * with such a pack. Parsing occurs only during the class construction.
 *
 */
public final class IconPack {
    /**
     * Package of the icon pack itself, used to resolve drawable names and to build the resource
     * URI handed to Picasso.
     */
    public String packageName = null;
    /**
     * Resources of the icon pack package, not of the caller; every getIdentifier and getDrawable
     * lookup in the parser goes through it.
     */
    public final Resources resources;
    /**
     * Key is the text between '{' and the last character of an item's component attribute, e.g.
     * "ComponentInfo{com.a/com.a.Main}" gives "com.a/com.a.Main"; value is a drawable id above 0.
     * Lookups use exact string equality with the caller's componentName, and a later item for the
     * same component overwrites an earlier one.
     */
    public final HashMap<String, Integer> componentIcons = new HashMap<String, Integer>();
    public final HashMap<String, String> componentDrawableNames = new HashMap<String, String>();
    /**
     * Reverse of componentIcons' values: drawable id to the drawable name it was resolved from.
     */
    public final SparseArray<String> drawableNamesById = new SparseArray<String>();

    /**
     * Stays null when there is no iconmask tag or its drawable is not a BitmapDrawable; then
     * applyIconMask erases nothing.
     */
    private BitmapDrawable maskDrawable = null;
    /**
     * One back image and one upon image are picked per component by hashing its name, so several
     * img attributes give variety across apps.
     */
    private ArrayList<Drawable> backImages = new ArrayList<Drawable>();
    private ArrayList<Drawable> uponImages = new ArrayList<Drawable>();
    /**
     * 1 draws the icon at full size; smaller values shrink it inside the square, see the inset in
     * applyIconMask.
     */
    private float scaleFactor = 1F;

    /**
     * Platform app icon size in pixels; every bitmap and bound produced here is a square of this
     * side.
     */
    int iconSize;

    /**
     * Throws NameNotFoundException when the pack is not installed; IO and XML errors raised while
     * parsing propagate to the caller.
     */
    public IconPack(final Context context, final String packageName) throws PackageManager.NameNotFoundException, IOException, XmlPullParserException {
        this.packageName = packageName;
        this.iconSize = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);

        resources = context.getPackageManager().getResourcesForApplication(packageName);

        // getIdentifier returns 0 when no such resource exists, hence the test for a positive id.
        final int resId = resources.getIdentifier("appfilter", "xml", packageName);
        final XmlPullParser parser;

        // first xml resource by getxml
        if (resId > 0) {
            parser = resources.getXml(resId);
        } else {
            // then raw xml resource from assets folder
            parser = parseAppFilterXml(packageName);
        }

        // A null parser means the asset could not be opened, so all maps and lists stay empty and
        // scaleFactor stays 1.
        if (parser != null) {
            parseAppFilter(parser, packageName);
            if (parser instanceof XmlResourceParser) {
                ((XmlResourceParser) parser).close();
            }
        }
    }

    /**
     * DO NOT USE DIRECTLY. For parsing of appfilter.xml in assets folder
     */
    private XmlPullParser parseAppFilterXml(final String packageName) {
        // Opens assets/appfilter.xml from the pack's resources and wraps it in a namespace-aware
        // pull parser reading UTF-8. If opening the asset fails, the error is logged and null is
        // returned.
        InputStream appfilterStream = null;
        XmlPullParser parser = null;
        try {
            appfilterStream = resources.getAssets().open("appfilter.xml");
            final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            parser = factory.newPullParser();
            parser.setInput(appfilterStream, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parser;
    }

    /**
     * DO NOT USE DIRECTLY. For parsing of appfilter.xml either in /res/xml/ or assets folder
     */
    private void parseAppFilter(final XmlPullParser parser, final String packageName)
            throws IOException, XmlPullParserException {
        int id;
        int eventType = parser.getEventType();
        // Walks every event up to END_DOCUMENT but acts only on start tags; tags other than item,
        // iconback, iconmask, iconupon and scale are ignored.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                final String name = parser.getName();
                if (TextUtils.equals(name, "item")) {
                    final String component = parser.getAttributeValue(null, "component");
                    final String drawableName = parser.getAttributeValue(null, "drawable");

                    // Items lacking either attribute are skipped.
                    if (component != null && drawableName != null) {
                        final String componentName = component.substring(
                                component.indexOf('{') + 1,
                                component.length() - 1);
                        // Drawable names the pack does not contain resolve to 0 and are dropped
                        // without an error.
                        id = resources.getIdentifier(drawableName, "drawable", packageName);
                        if (id > 0) {
                            componentIcons.put(componentName, id);
                            componentDrawableNames.put(componentName, drawableName);
                            drawableNamesById.put(id, drawableName);
                        }
                    }
                } else if (TextUtils.equals(name, "iconback")) {
                    // Every attribute whose name starts with "img" counts, visited last to first,
                    // so the list holds them in reverse attribute order; repeated iconback tags
                    // keep appending.
                    for (int i=parser.getAttributeCount()-1; i>=0; i--) {
                        if (parser.getAttributeName(i).startsWith("img")) {
                            id = resources.getIdentifier(
                                    parser.getAttributeValue(i),
                                    "drawable",
                                    packageName);
                            if (id > 0) {
                                backImages.add(resources.getDrawable(id));
                            }
                        }
                    }
                } else if (TextUtils.equals(name, "iconmask")) {
                    // "img" is preferred and "img1" is the fallback; a later iconmask tag replaces
                    // an earlier mask.
                    String drawableName = parser.getAttributeValue(null, "img");
                    if (drawableName == null) {
                        drawableName = parser.getAttributeValue(null, "img1");
                    }
                    if (drawableName != null) {
                        id = resources.getIdentifier(drawableName, "drawable", packageName);
                        if (id > 0) {
                            try {
                                // A drawable that is not a BitmapDrawable fails the cast; the
                                // exception is logged and the previous mask is kept.
                                maskDrawable = (BitmapDrawable) resources.getDrawable(id);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else if (TextUtils.equals(name, "iconupon")) {
                    for (int i=parser.getAttributeCount()-1; i>=0; i--) {
                        if (parser.getAttributeName(i).startsWith("img")) {
                            id = resources.getIdentifier(
                                    parser.getAttributeValue(i),
                                    "drawable",
                                    packageName);
                            if (id > 0) {
                                uponImages.add(resources.getDrawable(id));
                            }
                        }
                    }
                } else if (TextUtils.equals(name, "scale")) {
                    try {
                        // A missing or non-numeric factor throws inside the try and leaves
                        // scaleFactor unchanged.
                        scaleFactor = Float.parseFloat(parser.getAttributeValue(null, "factor"));
                    } catch (Exception ignored) {}
                }
            }
            eventType = parser.next();
        }
    }

    /**
     * Load the icon into the specified imageview
     *
     * @return true if icon has a specific resource within this icon pack
     */
    public final boolean loadIconInto(
            final Context context,
            final String componentName,
            final ImageView imageView) {
        // check if we have a specific icon
        final Integer iconId = componentIcons.get(componentName);
        // Mapped component: Picasso loads the pack's drawable as is, without masking or resizing.
        if (iconId != null && iconId > 0) {
            Picasso.with(context)
                    .load(BitmapScaler.resourceUri(packageName, iconId))
                    .into(imageView, null);
            return true;
        } else {
            // we need to apply some masking
            final ComponentName compName = ComponentName.unflattenFromString(componentName);
            try {
                // An activity whose icon resource is 0 has no icon of its own, so the method falls
                // through and returns false.
                final int iconResource = context.getPackageManager().getActivityInfo(compName, 0).getIconResource();
                DebugLog.log(componentName + ":" + iconResource);
                if (iconResource != 0) {
                    final RequestCreator requestCreator = Picasso.with(context)
                            .load(BitmapScaler.resourceUri(compName.getPackageName(), iconResource))
                            .resize(iconSize, iconSize);
                    // The transformation's key mixes this pack with the component, so Picasso
                    // caches masked results separately per component.
                    final Transformation transformation = new IconTransformation(this, compName);
                    // The added transformation makes the request draw with the masked icon.
                    requestCreator.transform(transformation);
                    requestCreator.into(imageView, null);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached when the component has no mapped icon and either the activity has no icon
        // resource or the lookup threw.
        return false;
    }

    /**
     * Apply the icon mask for the given component to bitmap
     */
    public final Bitmap applyIconMask(final Bitmap icon, final String componentName) {
        final Drawable backImage;
        if (backImages.isEmpty()) {
            backImage = null;
        } else {
            // Deterministic choice from the component name: a hash of 10 with 3 back images picks
            // index 10 % 3 = 1, so the same app always gets the same back image.
            backImage = backImages.get(Math.abs(componentName.hashCode()) % backImages.size());
        }
        final Drawable uponImage;
        if (uponImages.isEmpty()) {
            uponImage = null;
        } else {
            uponImage = uponImages.get(Math.abs(componentName.hashCode()) % uponImages.size());
        }

        try {
            final int width = iconSize;
            final int height = iconSize;
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);

            Bitmap replacementBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            final Canvas replacementCanvas = new Canvas(replacementBitmap);

            // draw the icon scaled by the pack's scale factor
            final Rect inRect = new Rect(0, 0, icon.getWidth(), icon.getHeight());
            // Worked case: iconSize 48 and scaleFactor 0.8 give (int)(48 * 0.2) = 9, halved by
            // integer division to 4, so the icon is drawn into (4,4)-(44,44); a factor of 1 gives
            // inset 0.
            final int inset = (int)(width * (1F - scaleFactor)) / 2;
            final Rect outRect = new Rect(inset, inset, width - inset, height - inset);
            replacementCanvas.drawBitmap(icon, inRect, outRect, paint);

            if (maskDrawable != null) {
                // DST_OUT keeps the destination only where the mask is transparent, so opaque
                // parts of the mask cut away the icon.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                replacementCanvas.drawBitmap(maskDrawable.getBitmap(), null, new Rect(0, 0, width, height), paint);
            }

            // Layers are composed bottom to top: back image, masked icon, then upon image.
            Bitmap decoratedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas decoratedCanvas = new Canvas(decoratedBitmap);

            if (backImage != null) {
                backImage.setBounds(0, 0, width, height);
                backImage.draw(decoratedCanvas);
            }

            decoratedCanvas.drawBitmap(replacementBitmap, 0, 0, null);
            // The intermediate bitmap has been copied onto decoratedBitmap and is not used again.
            replacementBitmap.recycle();

            if (uponImage != null) {
                uponImage.setBounds(0, 0, width, height);
                uponImage.draw(decoratedCanvas);
            }

            // On success the input bitmap is recycled, so callers must not use the bitmap they
            // passed in; a new bitmap is returned in its place.
            icon.recycle();

            // finally return the completed bitmap
            return decoratedBitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when drawing threw; the input bitmap is then returned unchanged and not
        // recycled.
        return icon;
    }

    /**
     * Get the icondrawable for the specified component
     */
    public final Drawable getIconDrawable(final Context context, final String componentName) {
        Drawable drawable;
        // check if we have a specific icon
        final Integer iconId = componentIcons.get(componentName);
        if (iconId != null && iconId > 0) {
            // The pack's own drawable is used without masking, bounded to the icon size.
            drawable = resources.getDrawable(iconId);
            drawable.setBounds(0, 0, iconSize, iconSize);
        } else {
            // we need to load an icon, and then apply some masking
            final ComponentName compName;
            final PackageManager manager;
            try {
                compName = ComponentName.unflattenFromString(componentName);
                manager = context.getPackageManager();
                final ActivityInfo actInfo = manager.getActivityInfo(compName, 0);
                // Decodes the activity's icon from its own package's resources, then masks and
                // wraps it at iconSize.
                Bitmap icon = BitmapFactory.decodeResource(
                        manager.getResourcesForApplication(compName.getPackageName()),
                        actInfo.getIconResource());
                icon = applyIconMask(icon, componentName);
                drawable = new BitmapDrawable(context.getResources(), icon);
                drawable.setBounds(0, 0, iconSize, iconSize);
            } catch (PackageManager.NameNotFoundException e) {
                drawable = null;
                e.printStackTrace();
            }
        }
        return drawable;
    }

    /**
     * @return true if package can be loaded as icon pack
     */
    public static boolean hasIconPack(PackageManager pm, PackageInfo info) {
        try {
            final ApplicationInfo applicationInfo = info.applicationInfo;
            // System apps and updated system apps are never treated as icon packs.
            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) return false;
            if ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) return false;

            final Resources resources = pm.getResourcesForApplication(info.packageName);
            int id = resources.getIdentifier("appfilter", "xml", info.packageName);
            // A res/xml appfilter is enough; otherwise the assets folder is tried.
            if (id > 0) return true;

            // open throws when the asset is missing, which the catch turns into false.
            final InputStream appfilterStream = resources.getAssets().open("appfilter.xml");
            if (appfilterStream != null) {
                appfilterStream.close();
                return true;
            }
        } catch (Exception e1) {
            return false;
        }
        return false;
    }
}
