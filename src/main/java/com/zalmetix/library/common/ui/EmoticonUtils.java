/*
 * Replaces textual emoticons with image spans. A static table maps a literal pattern per emoticon
 * to a drawable. addEmoticonSpans runs every pattern over a Spannable and sets an ImageSpan on
 * each match, and createEmoticonSpannable wraps a CharSequence first. Overlaps resolve so that a
 * longer emoticon beats a shorter one inside it, whatever order the patterns run in.
 */
package com.zalmetix.library.common.ui;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.zalmetix.library.LibraryResources.DrawableResources;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmoticonUtils {
    private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();

    /**
     * Keyed by compiled Pattern objects; HashMap iteration order is unspecified, so span placement
     * must not depend on which pattern runs first.
     */
    private static final Map<Pattern, Integer> emoticonImages = new HashMap<Pattern, Integer>();

    static {
        addEmoticon(emoticonImages, ":)", DrawableResources.emo_im_happy);
        addEmoticon(emoticonImages, ":-)", DrawableResources.emo_im_happy);
        addEmoticon(emoticonImages, ";)", DrawableResources.emo_im_winking);
        addEmoticon(emoticonImages, ";-)", DrawableResources.emo_im_winking);
        addEmoticon(emoticonImages, ":(", DrawableResources.emo_im_sad);
        addEmoticon(emoticonImages, ":-(", DrawableResources.emo_im_sad);
        addEmoticon(emoticonImages, ":'(", DrawableResources.emo_im_crying);
        addEmoticon(emoticonImages, ":'-(", DrawableResources.emo_im_crying);
        addEmoticon(emoticonImages, "B)", DrawableResources.emo_im_cool);
        addEmoticon(emoticonImages, "B-)", DrawableResources.emo_im_cool);
        addEmoticon(emoticonImages, ":-*", DrawableResources.emo_im_kissing);
        addEmoticon(emoticonImages, ":*", DrawableResources.emo_im_kissing);
        addEmoticon(emoticonImages, ":P", DrawableResources.emo_im_tongue_sticking_out);
        addEmoticon(emoticonImages, ":-P", DrawableResources.emo_im_tongue_sticking_out);
        addEmoticon(emoticonImages, ":O", DrawableResources.emo_im_yelling);
        addEmoticon(emoticonImages, ":O", DrawableResources.emo_im_yelling);
        addEmoticon(emoticonImages, ":-O", DrawableResources.emo_im_yelling);
        addEmoticon(emoticonImages, ":-O", DrawableResources.emo_im_yelling);
        addEmoticon(emoticonImages, "O:)", DrawableResources.emo_im_angel); // halo
        addEmoticon(emoticonImages, "O:-)", DrawableResources.emo_im_angel); // halo
        addEmoticon(emoticonImages, "0:)", DrawableResources.emo_im_angel); // alt halo
        addEmoticon(emoticonImages, "0:-)", DrawableResources.emo_im_angel); // alt halo
        addEmoticon(emoticonImages, ":-[", DrawableResources.emo_im_embarrassed);
        addEmoticon(emoticonImages, ":[", DrawableResources.emo_im_embarrassed);
        addEmoticon(emoticonImages, ":$", DrawableResources.emo_im_money_mouth);
        addEmoticon(emoticonImages, ":-$", DrawableResources.emo_im_money_mouth);
        addEmoticon(emoticonImages, ":-!", DrawableResources.emo_im_foot_in_mouth);
        addEmoticon(emoticonImages, ":!", DrawableResources.emo_im_foot_in_mouth);
        addEmoticon(emoticonImages, ":/", DrawableResources.emo_im_undecided);
        addEmoticon(emoticonImages, ":-/", DrawableResources.emo_im_undecided);
        addEmoticon(emoticonImages, ":D", DrawableResources.emo_im_laughing);
        addEmoticon(emoticonImages, ":-D", DrawableResources.emo_im_laughing);
        addEmoticon(emoticonImages, "o.O", DrawableResources.emo_im_wtf);
        addEmoticon(emoticonImages, "O.o", DrawableResources.emo_im_wtf);
        addEmoticon(emoticonImages, "o_O", DrawableResources.emo_im_wtf);
        addEmoticon(emoticonImages, "O_o", DrawableResources.emo_im_wtf);
    }

    private static void addEmoticon(Map<Pattern, Integer> map, String text, int resource) {
        // Quoting makes every character literal, so "o.O" matches only itself and not "oxO".
        map.put(Pattern.compile(Pattern.quote(text)), resource);
    }

    /**
     * Adds ImageSpans to a Spannable to replace textual emoticons with graphics
     * emoticons.
     *
     * @param context    Application's context.
     * @param spannable  Spannable to add image spans to.
     * @return true if at least one span was added
     */
    public static boolean addEmoticonSpans(Context context, Spannable spannable) {
        boolean spanAdded = false;

        for (Map.Entry<Pattern, Integer> entry : emoticonImages.entrySet()) {
            Matcher matcher = entry.getKey().matcher(spannable);

            while (matcher.find()) {
                boolean set = true;
                // Image spans touching the match are checked: each lying wholly inside it is
                // removed, and the first reaching outside leaves the match unspanned. If ":)" ran
                // first on "O:)", its 1..3 span gives way to the angel span at 0..3. If "O:)" ran
                // first, the later ":)" match meets the 0..3 span and is skipped.
                for (ImageSpan span : spannable.getSpans(matcher.start(), matcher.end(), ImageSpan.class))
                    if (spannable.getSpanStart(span) >= matcher.start()
                            && spannable.getSpanEnd(span) <= matcher.end()) {
                        spannable.removeSpan(span);
                    } else {
                        set = false;
                        break;
                    }
                if (set) {
                    spanAdded = true;
                    // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the span.
                    // Rerunning on the same text swaps each span for an equal one and still
                    // returns true.
                    spannable.setSpan(new ImageSpan(context, entry.getValue()), matcher.start(), matcher.end(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        return spanAdded;
    }

    /**
     * Creates and returns a Spannable with emoticons from the original CharSequence, replaced by the matching image resource
     *
     * @param text String from which to search for emoticons
     * @return Spannable with emoticons (if any)
     */
    public static Spannable createEmoticonSpannable(Context context, CharSequence text) {
        Spannable spannable = spannableFactory.newSpannable(text);
        // The boolean result is dropped; the Spannable is returned with or without emoticons.
        addEmoticonSpans(context, spannable);
        return spannable;
    }
}
