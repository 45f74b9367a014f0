/*
 * Serves several unrelated roles through the same three mutable fields, chosen by constructor and
 * by kind. inflate parses a gradient or selector XML resource into an instance that holds either a
 * Shader in value or a ColorStateList in target, with state tracking the current color for
 * updateState. As an ApiCallback, onSuccess and onError treat target as an activity, a history
 * view or a today fragment depending on kind. In that role, value and state carry the request
 * context. The int-only constructor makes either an Object array for put (kind 5) or a
 * synchronized map of LifecycleCallbacks by tag, shared by addCallback, restoreState and
 * saveState.
 */
package app.color;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Xml;
import android.widget.Toast;

import com.talrino.nourish.AiRequestsActivity;
import com.talrino.nourish.R;
import com.google.android.material.button.MaterialButton;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import a4.DoseSchedule;
import api.ApiCallback;
import api.NourishApi;
import com.google.android.gms.common.api.internal.LifecycleCallback;
import androidx.collection.ArrayMap;
import app.training.HistoryView;
import app.ui.TodayFragment;
import app.dispatch3.CallbackDispatcher;
import app.callbacks.MultiCallback;
import androidx.core.content.res.TypedArrayUtils;
import android.os.Handler;
import androidx.core.content.res.ColorStateListInflaterCompat;

public final class ComplexColor implements ApiCallback{

    /**
     * Picks the branch in onSuccess and onError, and picks the container in the int-only
     * constructor.
     */
    public final int kind;

    /**
     * Holds a Shader, a request payload, a key/value array or the callback map, depending on role.
     */
    public Object value;
    /**
     * Holds the current color, a string resource id, a request counter, a pair count or a restored
     * flag, depending on role.
     */
    public int state;
    /**
     * Holds a ColorStateList, the callback receiver or the restored Bundle, depending on role.
     */
    public Object target;

    /**
     * Callback form: targetId is stored in state and payload in value.
     */
    public ComplexColor(Object target,
                    int targetId,
                    Serializable payload,
                    int kind) {
        this.kind = kind;
        this.target = target;
        this.state = targetId;
        this.value = payload;
    }

    public ComplexColor(Object value, Object target, int state, int kind) {
        this.kind = kind;
        this.value = value;
        this.target = target;
        this.state = state;
    }

    /**
     * Kind 5 gets an 8-slot array for put, which holds 4 pairs before it grows; any other kind
     * gets a synchronized ArrayMap. state starts at 0 in both cases.
     */
    public ComplexColor(int kind) {
        this.kind = kind;
        if (kind != 5) {
            value = Collections.synchronizedMap(new ArrayMap());
            state = 0;
        } else {
            value = new Object[8];
            state = 0;
        }
    }

    /**
     * Skips to the root start tag and branches on its name; any tag other than gradient or
     * selector throws.
     */
    public static ComplexColor inflate(Resources r,
                                       int resid,
                                       Resources.Theme theme) throws IOException, XmlPullParserException {
        final XmlResourceParser parser = r.getXml(resid);
        final AttributeSet attrs = Xml.asAttributeSet(parser);

        int type;
        while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
            // Empty loop
        }
        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }

        final String name = parser.getName();

        switch (name) {

            case "gradient":{
                Shader shader;

                final String grady = parser.getName();

                if (!grady.equals("gradient")) {
                    throw new XmlPullParserException(parser.getPositionDescription() + ": invalid gradient color tag "
                                    + grady);
                }

                TypedArray a = TypedArrayUtils.obtainAttributes(r,theme, attrs,
                                androidx.core.R.styleable.GradientColor);

                // Each attribute is read only if the tag carries it by name; an absent one reads
                // as 0, which for colors is fully transparent.
                float startX = TypedArrayUtils.hasAttribute(parser, "startX") ? a.getFloat(8, 0) : 0;
                float startY = TypedArrayUtils.hasAttribute(parser, "startY") ? a.getFloat(9, 0) : 0;
                float endX = TypedArrayUtils.hasAttribute(parser, "endX") ? a.getFloat(10, 0) : 0;
                float endY = TypedArrayUtils.hasAttribute(parser, "endY") ? a.getFloat(11, 0) : 0;
                float centerX = TypedArrayUtils.hasAttribute(parser, "centerX") ? a.getFloat(3, 0) : 0;
                float centerY = TypedArrayUtils.hasAttribute(parser, "centerY") ? a.getFloat(4, 0) : 0;
                int type2 = TypedArrayUtils.hasAttribute(parser, "type") ? a.getInt(2, 0) : 0;
                int startColor = TypedArrayUtils.hasAttribute(parser, "startColor") ? a.getColor(0, 0) : 0;
                boolean hasCenterColor = TypedArrayUtils.hasAttribute(parser, "centerColor");
                int centerColor = TypedArrayUtils.hasAttribute(parser, "centerColor") ? a.getColor(7, 0) : 0;
                int endColor = TypedArrayUtils.hasAttribute(parser, "endColor") ? a.getColor(1, 0) : 0;
                int tileMode = TypedArrayUtils.hasAttribute(parser, "tileMode") ? a.getInt(6, 0) : 0;
                float gradientRadius = TypedArrayUtils.hasAttribute(parser, "gradientRadius") ? a.getFloat(5, 0) : 0;

                a.recycle();

                // Same depth walk as for a selector: only item tags one level below gradient are
                // read, up to its end tag.
                int depth = parser.getDepth() + 1;

                ArrayList<Float> pos1 = new ArrayList<>(20);

                CallbackDispatcher pos = null;

                ArrayList<Integer> colorsData = new ArrayList<>(20);

                int innerDepth;

                for (int type1;
                     (type1 = parser.next()) != XmlPullParser.END_DOCUMENT
                         && ((innerDepth = parser.getDepth()) >= depth || type1 != XmlPullParser.END_TAG);) {
                    if (type1 == XmlPullParser.START_TAG && innerDepth <= depth && parser.getName().equals("item")) {
                        a = TypedArrayUtils.obtainAttributes(r,theme, attrs,
                                        androidx.core.R.styleable.GradientColorItem);

                        // Every item needs both color and offset, or the whole inflation throws.
                        boolean hasColor = a.hasValue(0);
                        boolean hasOffset = a.hasValue(1);
                        if (!hasColor || !hasOffset) {
                            throw new XmlPullParserException(parser.getPositionDescription() + ": <item> tag requires a 'color' attribute and a 'offset' attribute!");
                        }

                        int color = a.getColor(0, 0);
                        float offset = a.getFloat(1, 0);

                        a.recycle();

                        colorsData.add(color);
                        pos1.add(offset);
                    }
                }

                // Items, when present, replace the start, center and end colors. With no items, a
                // center color, if given, makes three stops; otherwise there are two.
                if (colorsData.size() > 0) {
                    pos = new CallbackDispatcher(colorsData, pos1);
                }

                if (pos == null) {
                    if (hasCenterColor) {
                        pos = new CallbackDispatcher(startColor, centerColor, endColor);
                    } else {
                        pos = new CallbackDispatcher(startColor, endColor);
                    }
                }

                // Type 1 is radial and needs a positive gradientRadius, type 2 is sweep and
                // ignores tileMode, and anything else is linear. Tile mode 1 maps to REPEAT, 2 to
                // MIRROR, and all others to CLAMP. pos.target supplies the colors and pos.source
                // the positions.
                switch (type2) {
                    case 1:
                        if (gradientRadius <= 0) {
                            throw new XmlPullParserException("<gradient> tag requires 'gradientRadius' "
                                    + "attribute with radial type");
                        }
                        shader = new RadialGradient(centerX, centerY, gradientRadius, (int[])pos.target,
                                        (float[])pos.source,
                                tileMode != 1 ? tileMode != 2 ? TileMode.CLAMP : TileMode.MIRROR
                                        : TileMode.REPEAT);
                        break;
                    case 2:
                        shader = new SweepGradient(centerX, centerY, (int[])pos.target,
                                        (float[])pos.source);
                        break;

                    default:
                        shader = new LinearGradient(startX, startY, endX, endY, (int[])pos.target,
                                        (float[])pos.source,
                                tileMode != 1 ? tileMode != 2 ? TileMode.CLAMP : TileMode.MIRROR
                                        : TileMode.REPEAT);
                        break;
                }

                // Shader in value, no ColorStateList, state 0.
                return new ComplexColor((Object)shader, null, 0,0);
            }

            case "selector":{
                // state starts at the list's default color, so updateState can tell when the color
                // changes.
                ColorStateList csl = ColorStateListInflaterCompat.createFromXmlInner(r, parser, attrs,
                                theme);

                return new ComplexColor(null, csl, csl.getDefaultColor(),0);
            }

        }

        throw new XmlPullParserException(parser.getPositionDescription()
                        + ": unsupported complex color tag " + name);
    }

    /**
     * Kind 1 reports success and reloads the request list while the activity is not finishing.
     * Kind 2 reruns the view's refresh only if HistoryView.isCurrent accepts state and value. Any
     * other kind updates the day coach card.
     */
    @Override
    public final void onSuccess(JSONObject body) {
        switch (kind) {
            case 1: {
                if (!((AiRequestsActivity)target).isFinishing()) {
                    DoseSchedule.hide(((AiRequestsActivity)target).loadingIndicator);
                    // state is a string resource id here and is shown as the message.
                    Toast.makeText((AiRequestsActivity)target, state, Toast.LENGTH_LONG).show();
                    AiRequestsActivity activity = (AiRequestsActivity)target;
                    NourishApi.getInstance(activity).getRequest(new MultiCallback(activity, 11), "/api/admin/ai-plan/requests");
                }

                break;
            }

            case 2: {
                if (HistoryView.isCurrent((HistoryView)target, state, (String)value)) {
                    ((HistoryView)target).refreshTask.run();
                }

                break;
            }

            default: {
                // The response is dropped unless the fragment is added, its binding exists, state
                // still equals its requestCounter and value still equals the current hashed token.
                // A response from an older request or another token is therefore ignored.
                if (((TodayFragment)target).isAdded() && ((TodayFragment)target).binding != null && state == ((TodayFragment)target).requestCounter && Objects.equals((String)value, NourishApi.getInstance(((TodayFragment)target).requireContext()).getHashedToken())) {
                    ((TodayFragment)target).dayCoach = body;
                    ((TodayFragment)target).binding.dayCoachTitle.setText(body.optString("headline"));
                    ((TodayFragment)target).binding.dayCoachAdvice.setText(body.optString("recommendation"));
                    // Rebinds the workout card from the stored dashboard once the coach data is
                    // set.
                    TodayFragment.bindWorkoutCard((TodayFragment)target, ((TodayFragment)target).dashboard);
                }
            }
        }

    }

    /**
     * Follows onSuccess per kind: kind 1 re-enables the buttons held in value and shows the
     * message, and kind 2 shows it only for the current view. Other kinds replace the advice text
     * with a fixed string whenever the binding exists, with no counter or token check.
     */
    @Override
    public final void onError(String message) {
        switch (kind) {
            case 1:
                if (!((AiRequestsActivity)target).isFinishing()) {
                    for (MaterialButton button : (MaterialButton[])value) {
                        button.setEnabled(true);
                    }

                    Toast.makeText((AiRequestsActivity)target, message, Toast.LENGTH_LONG).show();
                }
                break;
            case 2:
                if (HistoryView.isCurrent((HistoryView)target, state, (String)value)) {
                    Toast.makeText(((HistoryView)target).getContext(), message, Toast.LENGTH_LONG).show();
                }
                break;
            default: {
                if (((TodayFragment)target).binding != null) {
                    ((TodayFragment)target).binding.dayCoachAdvice.setText(R.string.day_unavailable);
                }

            }
        }

    }

    /**
     * True only for a selector-based instance: no shader and a stateful ColorStateList.
     */
    public final boolean isStateful() {
        return (Shader)value == null
               && (ColorStateList)target != null
               && ((ColorStateList)target).isStateful();
    }

    /**
     * Returns true only when the color for stateSet differs from the one last stored in state.
     * Gradient and non-stateful instances always return false.
     */
    public final boolean updateState(int[] stateSet) {
        if (this.isStateful()) {
            ColorStateList colors = (ColorStateList)target;
            int color = colors.getColorForState(stateSet, colors.getDefaultColor());
            if (color != state) {
                state = color;
                return true;
            }
        }

        return false;
    }

    // Entries are stored as alternating key/value pairs.
    public final void put(String key, Object savedValue) {
        // state counts pairs, and pair n sits at indices 2n and 2n+1; repeated keys are not
        // checked and simply add another pair. Growth is length plus half plus one, or, if that is
        // still short, the smallest power of two at or above the need. For example, length 4
        // needing 10 gives 7, too small, so 16; the initial 8 slots needing 10 grow to 13.
        int newSize = state + 1;
        Object[] entries = (Object[])this.value;
        int length = entries.length;
        int required = newSize + newSize;
        if (required > length) {
            // A negative value means 2·(state+1) overflowed int.
            if (required < 0) {
                throw new AssertionError("cannot store more than MAX_VALUE elements");
            }

            int capacity = length + (length >> 1) + 1;
            if (capacity < required) {
                required--;
                int highestOneBit = Integer.highestOneBit(required);
                capacity = highestOneBit + highestOneBit;
            }

            // A capacity that overflowed is capped at Integer.MAX_VALUE.
            value = Arrays.copyOf(entries, capacity < 0 ? Integer.MAX_VALUE : capacity);
        }

        Object[] current = (Object[])this.value;
        int size = state;
        int index = size + size;
        current[index] = key;
        current[index + 1] = savedValue;
        state = size + 1;
    }

    /**
     * Tags must be unique; adding a tag a second time throws.
     */
    public final void addCallback(String tag, LifecycleCallback callback) {
        if (((Map)value).containsKey(tag)) {
            int length = tag.length();
            // Presized for the tag plus the 59 characters of fixed text.
            StringBuilder message = new StringBuilder(length + 59);
            message.append("LifecycleCallback with tag ").append(tag).append(" already added to this fragment.");
            throw new IllegalArgumentException(message.toString());
        } else {
            ((Map)value).put(tag, callback);
            // state becomes 1 in restoreState. A callback added after that is passed to
            // a main-looper task that restores it instead of waiting for a restoreState call.
            if (state > 0) {
                (new Handler(Looper.getMainLooper())).post(() -> callback.onCreate(target != null ? ((Bundle)target).getBundle(tag) : null));
            }

        }
    }

    /**
     * Marks the holder as restored and keeps the bundle before notifying, so callbacks added later
     * take their state from the same bundle. Each registered callback gets the sub-bundle under
     * its tag, or null when there is none or bundle is null.
     */
    public final void restoreState(Bundle bundle) {
        state = 1;
        target = bundle;
        Iterator iterator = ((Map)value).entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            LifecycleCallback callback = (LifecycleCallback)entry.getValue();
            Bundle saved;
            if (bundle != null) {
                saved = bundle.getBundle((String)entry.getKey());
            } else {
                saved = null;
            }

            callback.onCreate(saved);
        }

    }

    /**
     * Gives each callback a fresh Bundle to fill and stores it under the callback's tag, the same
     * key restoreState reads. A null bundle saves nothing.
     */
    public final void saveState(Bundle bundle) {
        if (bundle != null) {
            Iterator iterator = ((Map)value).entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry entry = (Map.Entry)iterator.next();
                Bundle saved = new Bundle();
                ((LifecycleCallback)entry.getValue()).onSaveInstanceState(saved);
                bundle.putBundle((String)entry.getKey(), saved);
            }
        }

    }

}
