/*
 * Loads color state lists and drawables by resource id. On API 23 and later, color lists come
 * straight from the context. Below that, loadColorStateList first checks a per-context cache, then
 * inflates the XML itself with the context theme and caches the result with the configuration it
 * was built under, and finally falls back to ContextCompat. Cache reads and writes share one lock,
 * and a cached entry counts only while the context's current configuration still equals the stored
 * one.
 */
package app.colors;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.appcompat.widget.ResourceManagerInternal;

import java.util.WeakHashMap;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ColorStateListInflaterCompat;

@SuppressLint("RestrictedAPI")
public final class ColorResources {
    /**
     * One reusable TypedValue per thread, handed out by obtainTypedValue so that isColorResource
     * does not allocate a new one on each lookup.
     */
    private static final ThreadLocal<TypedValue> typedValues =
            new ThreadLocal<>();
    /**
     * Keyed weakly by context, so a context's cached lists can be dropped once that context is
     * garbage collected; each SparseArray maps a resource id to its cached entry.
     */
    private static final WeakHashMap<Context, SparseArray<CachedColorState>>
            colorStateCache =
            new WeakHashMap<>(0);
    private static final Object cacheLock = new Object();
    /**
     * Pairs an inflated list with the configuration in effect when it was cached, so a later
     * lookup can tell whether the entry is stale.
     */
    private static class CachedColorState {
        final ColorStateList colors;
        final Configuration configuration;

        CachedColorState(ColorStateList colors, Configuration configuration) {
            this.colors = colors;
            this.configuration = configuration;
        }
    }

    private static void cacheColorStateList(
            Context context,
            int resId,
            ColorStateList colorStateList) {
        synchronized (cacheLock) {
            SparseArray<CachedColorState> entries =
                    colorStateCache.get(context);
            if (entries == null) {
                entries = new SparseArray<>();
                colorStateCache.put(context, entries);
            }
            // Any earlier entry for the same id is replaced, and the configuration current at
            // caching time is stored with the new one.
            entries.append(resId, new CachedColorState(
                    colorStateList,
                    context.getResources().getConfiguration()));
        }
    }

    private static ColorStateList getCachedColorStateList(
            Context context,
            int resId) {
        synchronized (cacheLock) {
            SparseArray<CachedColorState> entries =
                    colorStateCache.get(context);
            if (entries == null || entries.size() <= 0) return null;
            CachedColorState entry = entries.get(resId);
            if (entry == null) return null;
            // A changed configuration, for example after a night mode or orientation change, fails
            // this equals check; the stale entry is then removed and null is returned so the
            // caller inflates a fresh list.
            if (entry.configuration.equals(
                    context.getResources().getConfiguration())) {
                return entry.colors;
            }
            entries.remove(resId);
            return null;
        }
    }
    public static ColorStateList loadColorStateList(
            Context context,
            int resId) {
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getColorStateList(resId);
        }
        ColorStateList colorStateList =
                getCachedColorStateList(context, resId);
        if (colorStateList != null) return colorStateList;
        // Returns null when the id resolves to a plain color value or when inflation fails; only a
        // non-null result is cached.
        colorStateList = inflateColorStateList(context, resId);
        if (colorStateList != null) {
            cacheColorStateList(context, resId, colorStateList);
            return colorStateList;
        }
        return ContextCompat.getColorStateList(context, resId);
    }

    public static Drawable loadDrawable(Context context, int resId) {
        return ResourceManagerInternal.get().getDrawable(context, resId);
    }

    private static TypedValue obtainTypedValue() {
        TypedValue tv = typedValues.get();
        if (tv == null) {
            tv = new TypedValue();
            typedValues.set(tv);
        }
        return tv;
    }

    private static ColorStateList inflateColorStateList(
            Context context,
            int resId) {
        // XML inflation applies only to ids that do not resolve to a color integer; plain colors
        // return null here and are handled by ContextCompat in loadColorStateList.
        if (!isColorResource(context, resId)) {
            Resources r = context.getResources();
            XmlResourceParser parser =
                    r.getXml(resId);
            try {
                return ColorStateListInflaterCompat.createFromXml(r, parser, context.getTheme());
            }
            catch (Exception e) {
                Log.e("AppCompatResources",
                        "Failed to inflate ColorStateList, leaving it to the framework",
                        e);
            }
            finally {
                // Closes the parser on both the success path and the logged-failure path.
                parser.close();
            }
        }
        return null;
    }
    private static boolean isColorResource(Context context, int resId) {
        Resources r = context.getResources();
        TypedValue value = obtainTypedValue();
        // Passing true resolves references, so an alias that points to a color value is also
        // reported as a color type.
        r.getValue(resId, value, true);
        return value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
    }
}
