/*
 * Builds a ColorStateList from a selector XML document, where each item element adds one state
 * spec and one color. inflate moves the parser to the root start tag and hands off to
 * createFromXml. createFromXml walks the direct item children and resolves each item's color,
 * inflating a referenced color-list resource with this same class when the reference is not a
 * plain color. It then applies an optional alpha multiplier and an optional CIE L* target, and
 * collects state and color pairs into growing arrays. An L* target runs a nested binary search
 * over CAM16 chroma and lightness, using fromJch to build candidates at the original hue.
 */
package app.color;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;
import android.util.Xml;

import com.talrino.nourish.R;

import java.io.IOException;
import java.lang.reflect.Array;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import androidx.core.math.MathUtils;

import com.google.android.material.color.utilities.Cam16;
import com.google.android.material.color.utilities.ColorUtils;
import com.google.android.material.color.utilities.ViewingConditions;

public abstract class ColorStateListInflater {

    // Typed value object to reuse between calls.
    public static final ThreadLocal<TypedValue> typedValueCache = new ThreadLocal<>();

    /**
     * Advances past everything before the first start tag; a document with no start tag throws.
     * The parser is left on that tag, which createFromXml needs.
     */
    public static ColorStateList inflate(Resources resources,
                                         XmlResourceParser parser,
                                         Resources.Theme theme) throws IOException, XmlPullParserException {
        final AttributeSet attrs = Xml.asAttributeSet(parser);

        int type;
        while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
            // Empty loop
        }
        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }

        return createFromXml(resources, parser, attrs, theme);
    }


    /**
     * Expects the parser on the selector start tag and reads until that element's end tag or the
     * end of the document. Only item tags one level below the selector are used, and deeper
     * elements are skipped. Items keep document order, which matters because ColorStateList uses
     * the first spec that matches.
     */
    public static ColorStateList createFromXml(Resources r,
                                               XmlResourceParser parser,
                                               AttributeSet attrs,
                                               Resources.Theme theme) throws IOException, XmlPullParserException {
        final int innerDepth = parser.getDepth()+1;
        int depth;
        final String name = parser.getName();

        if (!name.equals("selector")) {
            throw new XmlPullParserException(parser.getPositionDescription() + ": invalid color state list tag " + name);
        }

        // Room for 20 items to start with; colorList always has the same length as stateList here.
        int[][] stateList = new int[20][];
        int[] colorList = new int[stateList.length];
        int listSize = 0;

        // Stops at END_DOCUMENT or at an END_TAG shallower than the item level, which is the
        // selector's own end tag.
        for (int type; (type = parser.next()) != XmlPullParser.END_DOCUMENT
                && ((depth = parser.getDepth()) >= innerDepth || type != XmlPullParser.END_TAG);) {

            if (type == XmlPullParser.START_TAG && depth <= innerDepth && parser.getName().equals("item")) {

                TypedArray a;

                // With a theme, theme attribute references in the item resolve; without one, only
                // plain resource values do.
                if (theme == null) {
                    a = r.obtainAttributes(attrs, R.styleable.ColorStateListItem);
                } else {
                    a = theme.obtainStyledAttributes(attrs, R.styleable.ColorStateListItem, 0, 0);
                }

                // An item with no color at index 0 ends up magenta.
                int baseColor = Color.MAGENTA;
                int colorRes = a.getResourceId(0, -1);
                // A color given as a resource reference is looked up first, to tell a plain color
                // from an XML color-list file.
                if (colorRes != -1) {

                    final ThreadLocal<TypedValue> cachedTypedValue = typedValueCache;
                    TypedValue value = cachedTypedValue.get();
                    if (value == null) {
                        value = new TypedValue();
                        cachedTypedValue.set(value);
                    }
                    // Passing true resolves references, so value.type describes the final value
                    // rather than the reference.
                    r.getValue(colorRes, value, true);

                    if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                        baseColor = a.getColor(0, baseColor);
                    } else {
                        // A referenced color-list resource is inflated recursively, and only its
                        // default color is kept; any failure, including a resource that is not
                        // XML, falls back to TypedArray.getColor.
                        try (XmlResourceParser nestedParser = r.getXml(colorRes)) {
                            baseColor = inflate(r, nestedParser, theme).getDefaultColor();
                        } catch (Exception ignored) {
                            baseColor = a.getColor(0, baseColor);
                        }
                    }
                } else {
                    baseColor = a.getColor(0, baseColor);
                }

                // The multiplier comes from index 1, or from index 3 when index 1 is absent; 1.0
                // means no change.
                float alphaMod = 1.0f;
                if (a.hasValue(1)) {
                    alphaMod = a.getFloat(1, alphaMod);
                } else if (a.hasValue(3)) {
                    alphaMod = a.getFloat(3, alphaMod);
                }
                // On API 31 and up, index 2 wins when present; otherwise index 4 is read. The
                // default of -1 lies outside 0..100 and so turns the L* step off.
                float lStar = -1.0f;
                if (Build.VERSION.SDK_INT >= 31 && a.hasValue(2)) {
                    lStar = a.getFloat(2, lStar);
                } else {
                    lStar = a.getFloat(4, lStar);
                }

                // Recycled after the last read from a; the state loop below reads attrs directly.
                a.recycle();

                // Every attribute other than the color, alpha and lStar ones becomes a state. True
                // stores the attribute id, and false stores its negation, which ColorStateList
                // reads as "state must be absent"; for example, state_pressed="false" gives
                // -android.R.attr.state_pressed.
                int numAttrs = attrs.getAttributeCount();
                int[] stateSpec = new int[numAttrs];
                int i = 0;
                for (int j = 0; j < numAttrs; j++) {
                    final int stateResId = attrs.getAttributeNameResource(j);
                    if (stateResId != android.R.attr.color && stateResId != android.R.attr.alpha && stateResId != R.attr.alpha && stateResId != R.attr.lStar) {
                        final boolean hasState = attrs.getAttributeBooleanValue(j, false);
                        stateSpec[i++] = hasState ? stateResId : -stateResId;
                    }
                }
                // Cuts the array down to the i entries actually filled.
                stateSpec = StateSet.trimStateSet(stateSpec, i);

                boolean hasLstar = lStar >= 0 && lStar <= 100.0;
                // The color is rebuilt only when alpha or L* changes it; otherwise baseColor is
                // used as resolved.
                if (alphaMod != 1.0f || hasLstar) {

                    final int modColor;

                    int baseAlpha = Color.alpha(baseColor);
                    // Rounded and clamped: alpha 255 with multiplier 0.5 gives (int)(127.5 + 0.5)
                    // = 128.
                    int alpha = MathUtils.clamp((int) (baseAlpha * alphaMod + 0.5f), 0, 255);

                    if (hasLstar) {

                        Cam16 appearance = Cam16.fromInt(baseColor);
                        // Near-grey colors, or an L* that rounds to 0 or 100, skip the hue search
                        // and take the color from argbFromLstar directly.
                        boolean chromaCriterionMet = appearance.getChroma() < 1.0 || Math.round(lStar) <= 0.0 || Math.round(lStar) >= 100.0;

                        if (chromaCriterionMet) {
                            modColor = ColorUtils.argbFromLstar(lStar);
                        } else {

                            // The hue, clamped to 0..360, stays fixed for every candidate.
                            float minHue = (float) (appearance.getHue() < 0 ? 0 : Math.min(360, appearance.getHue()));

                            // Binary search on chroma for the closest color with the requested L* and hue.
                            float low = 0.0f;
                            // mid starts at the original chroma, so the first pass tries the
                            // full-chroma color at the target L*.
                            float high = (float) appearance.getChroma();
                            float mid = high;
                            boolean isFirstIteration = true;
                            Cam16 firstMatchCam = null;
                            Cam16 lastClosestHighCam = null;
                            // Narrows the chroma interval until it is under 0.4 wide.
                            while (Math.abs(low - high) >= 0.4f) {

                                float closestLstarDiff = 1000f;
                                float lowJ = 0.0f;
                                float highJ = 100.0f;
                                float closestDeltaE = 1000f;
                                Cam16 closestCam = null;

                                // Binary search on lightness J for the requested L*.
                                while (Math.abs(lowJ - highJ) > 0.01f) {

                                    // Each step tests the midpoint lightness J at the current
                                    // chroma and hue.
                                    float j = (highJ - lowJ) / 2f + lowJ;
                                    int color = fromJch(j, mid, minHue).toInt();

                                    // Relative luminance Y, scaled to 0..1, is converted to L*
                                    // with the CIE formula: linear below the 0.008856 threshold,
                                    // cube root above it.
                                    float y = (float) ColorUtils.xyzFromArgb(color)[1] / 100.0f;
                                    float currentLstar;
                                    if (y <= 0.008856452f) {
                                        currentLstar = y * 903.2963f;
                                    } else {
                                        currentLstar = (float) Math.cbrt(y) * 116.0f - 16.0f;
                                    }
                                    float lStarDiff = Math.abs(lStar - currentLstar);

                                    // A candidate within 0.2 of the target L* is accepted only if
                                    // its round-tripped appearance is within a color difference of
                                    // 1.0 of the same J and chroma at the requested hue.
                                    if (lStarDiff < 0.2f) {
                                        Cam16 cam = Cam16.fromInt(color);
                                        Cam16 cam2 = fromJch(cam.getJ(), cam.getChroma(), minHue);
                                        float dJ = (float) (cam.getJstar() - cam2.getJstar());
                                        float dA = (float) (cam.getAstar() - cam2.getAstar());
                                        float dB = (float) (cam.getBstar() - cam2.getBstar());

                                        // CAM16-UCS color difference, 1.41 times the Euclidean J*,
                                        // a*, b* distance raised to 0.63.
                                        float dE = (float) (Math.pow(Math.sqrt(dB * dB + (dA * dA + dJ * dJ)), 0.63) * 1.41);

                                        if (dE <= 1.0f) {
                                            closestDeltaE = dE;
                                            closestCam = cam;
                                            closestLstarDiff = lStarDiff;
                                        }
                                    }
                                    // An exact match ends the lightness search early.
                                    if (closestLstarDiff == 0 && closestDeltaE == 0) {
                                        break;
                                    }

                                    // The search assumes L* rises with J: a candidate that is too
                                    // dark moves lowJ up, and any other moves highJ down.
                                    if (currentLstar < lStar) {
                                        lowJ = j;
                                    } else {
                                        highJ = j;
                                    }
                                }

                                // A match at full chroma ends the search at once; otherwise the
                                // loop goes on to bisect 0..chroma, starting from the midpoint.
                                if (isFirstIteration) {
                                    if (closestCam != null) {
                                        firstMatchCam = closestCam;
                                        break;
                                    }
                                    mid = low + (high - low) / 2f;
                                    isFirstIteration = false;
                                } else {
                                    // No match at this chroma lowers the upper bound; a match is
                                    // kept and raises the lower bound, so the last kept match has
                                    // the highest chroma found. For chroma 40: try 40, then 20
                                    // (match, low 20), then 30 (no match, high 30), then 25, and
                                    // so on.
                                    if (closestCam == null) {
                                        high = mid;
                                    } else {
                                        lastClosestHighCam = closestCam;
                                        low = mid;
                                    }
                                    mid = low + (high - low) / 2f;
                                }
                            }

                            // Preference order: a match at full chroma, then the last match from
                            // bisection, then argbFromLstar alone.
                            if (firstMatchCam != null) {
                                modColor = firstMatchCam.toInt();
                            } else if (lastClosestHighCam == null) {
                                modColor = ColorUtils.argbFromLstar(lStar);
                            } else {
                                modColor = lastClosestHighCam.toInt();
                            }
                        }
                    } else {
                        modColor = baseColor;
                    }
                    // The computed alpha replaces modColor's own alpha: alpha 128 with modColor
                    // 0xFF336699 gives 0x80336699.
                    baseColor = (alpha << 24) | (modColor & 0xFFFFFF);
                }

                // Grow the backing arrays as items are added.
                if (listSize + 1 > colorList.length) {
                    int[] grownColors = new int[listSize <= 4 ? 8 : listSize * 2];
                    System.arraycopy(colorList, 0, grownColors, 0, listSize);
                    colorList = grownColors;
                }
                colorList[listSize] = baseColor;
                if (listSize + 1 > stateList.length) {
                    // Array.newInstance with the component type int[] creates an int[][] of the
                    // new length.
                    int[][] grownStates = (int[][]) Array.newInstance(stateList.getClass().getComponentType(),
                            listSize <= 4 ? 8 : listSize * 2);
                    System.arraycopy(stateList, 0, grownStates, 0, listSize);
                    stateList = grownStates;
                }
                stateList[listSize] = stateSpec;
                listSize++;
            }
        }

        // Copies into exact-size arrays; a selector with no items gives an empty list.
        int[] colors = new int[listSize];
        int[][] states = new int[listSize][];
        System.arraycopy(colorList, 0, colors, 0, listSize);
        System.arraycopy(stateList, 0, states, 0, listSize);
        return new ColorStateList(states, colors);
    }

    /**
     * The color appearance with lightness J, the given chroma and hue in the default viewing
     * conditions. Cam16's own fromJch is not public, so it is reached through the CAM16-UCS
     * coordinates that fromUcs takes.
     */
    private static Cam16 fromJch(double j, double chroma, double hue) {
        // M* = ln(1 + 0.0228·M)/0.0228, with M being chroma times getFlRoot; J* = 1.7·J/(1 +
        // 0.007·J); a* and b* are M* projected along the hue angle.
        double mstar = Math.log1p(0.0228 * chroma * ViewingConditions.DEFAULT.getFlRoot()) / 0.0228;
        double hueRadians = Math.toRadians(hue);
        return Cam16.fromUcs((1.0 + 100.0 * 0.007) * j / (1.0 + 0.007 * j),
                mstar * Math.cos(hueRadians), mstar * Math.sin(hueRadians));
    }
}
