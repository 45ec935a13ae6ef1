/*
 * Maps a channel to an Android drawable resource id for its logo, trying several keys in turn and
 * ending with a placeholder. Rules loaded from a raw JSON resource are held in one shared static
 * list, each pairing a lowercased URL fragment with a drawable name. drawableResId calls warmUp
 * itself and then tries, in order, the URL rules, the slug of the tvg id, a stream slug taken from
 * the URL and the slug of the channel name. The first key whose resource exists wins.
 */
package com.telrarel.vietplaytv.recommendations;

import android.content.Context;
import android.content.res.Resources;

import com.telrarel.vietplaytv.R;
import com.telrarel.vietplaytv.model.Channel;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.text.Normalizer;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.io.ConstantsKt;
import kotlin.io.CloseableKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class ChannelLogoResolver {
    public static final ChannelLogoResolver INSTANCE = new ChannelLogoResolver();
    /**
     * find() takes the first run of letters and digits right before "_vhls", ignoring case, so
     * ".../ABC1_vhls/..." gives "ABC1", which is then lowercased.
     */
    private static final Pattern urlSlugPattern = Pattern.compile("([a-z0-9]+)_vhls", Pattern.CASE_INSENSITIVE);
    /**
     * Empty until warmUp loads it; emptiness is also the signal that loading is still needed, so a
     * map with no entries or a failed load is read again on every later warmUp call.
     */
    private static List<Pair<String, String>> urlContainsRules = CollectionsKt.emptyList();

    private ChannelLogoResolver() {
    }

    /**
     * Turns free text into a resource-name-style key: lowercase with Locale.ROOT, 'đ' mapped to
     * 'd' since NFKD does not split it, combining marks stripped after NFKD, each run of other
     * characters turned into one underscore, then edge underscores trimmed. For example "VTV 1 HD"
     * gives "vtv_1_hd" and "Đài Hà Nội" gives "dai_ha_noi".
     */
    private final String slugify(String str) {
        String lowerCase = str.toLowerCase(Locale.ROOT);
        String replace = lowerCase.replace('đ', 'd');
        String normalize = Normalizer.normalize(replace, Normalizer.Form.NFKD);
        Pattern compile = Pattern.compile("\\p{M}+");
        Matcher matcher = compile.matcher(normalize);
        String replaceAll = matcher.replaceAll("");
        Pattern compile2 = Pattern.compile("[^a-z0-9]+");
        Matcher matcher2 = compile2.matcher(replaceAll);
        String replaceAll2 = matcher2.replaceAll("_");
        // Trim leading and trailing underscores.
        int lastIndex = replaceAll2.length() - 1;
        int startIndex = 0;
        char[] cArr = {'_'};
        int endIndex = lastIndex;
        boolean startFound = false;
        // Moves inward from the front until a non-underscore is seen, then from the back; for an
        // empty or all-underscore string the loop ends with startIndex past endIndex, so the
        // subsequence is empty.
        while (startIndex <= endIndex) {
            char charAt = replaceAll2.charAt(!startFound ? startIndex : endIndex);
            int i = 0;
            while (true) {
                if (i >= 1) {
                    i = -1;
                    break;
                } else if (charAt == cArr[i]) {
                    break;
                } else {
                    i++;
                }
            }
            boolean matches = i >= 0;
            if (!startFound) {
                if (!matches) {
                    startFound = true;
                } else {
                    startIndex++;
                }
            } else if (!matches) {
                break;
            } else {
                endIndex--;
            }
        }
        CharSequence subSequence = replaceAll2.subSequence(startIndex, endIndex + 1);
        String obj = subSequence.toString();
        // An empty result goes through null back to "", so callers always get a non-null string
        // and must test its length themselves.
        if (!(obj.length() > 0)) {
            obj = null;
        }
        return obj == null ? "" : obj;
    }

    /**
     * Returns the lowercased capture of the first "_vhls" match, or null when the URL contains
     * none.
     */
    private final String streamSlugFromUrl(String str) {
        Matcher matcher = urlSlugPattern.matcher(str);
        if (matcher.find()) {
            String group = matcher.group(1);
            if (group != null) {
                String lowerCase = group.toLowerCase(Locale.ROOT);
                return lowerCase;
            }
        }
        return null;
    }

    /**
     * getIdentifier returns 0 when no resource of that name exists, which is why each step below
     * treats 0 as a miss and falls through to the next key.
     */
    public final int drawableResId(Context context, Channel channel) {
        warmUp(context);
        String packageName = context.getPackageName();
        Resources resources = context.getResources();
        String lowerCase = channel.getUrl().toLowerCase(Locale.ROOT);
        // Rules are tried in JSON order and matched case-insensitively, since both sides are
        // lowercased; a matching rule whose drawable is missing does not stop the scan, so a later
        // rule can still win.
        for (Pair<String, String> rule : urlContainsRules) {
            String urlPart = rule.getFirst();
            String drawableName = rule.getSecond();
            if (StringsKt.contains(lowerCase, urlPart, false)) {
                int identifier = resources.getIdentifier(drawableName, "drawable", packageName);
                if (identifier != 0) {
                    return identifier;
                }
            }
        }
        String tvgId = channel.getTvgId();
        // A null tvg id skips this step; otherwise it is slugified first, so "VTV1.vn" looks up
        // the drawable "vtv1_vn".
        Number valueOf = tvgId != null ? Integer.valueOf(resources.getIdentifier(INSTANCE.slugify(tvgId), "drawable", packageName)) : null;
        Number number = valueOf;
        if (valueOf != null && valueOf.intValue() == 0) {
            number = null;
        }
        if (number != null) {
            return number.intValue();
        }
        String streamSlugFromUrl = streamSlugFromUrl(channel.getUrl());
        Number valueOf2 = streamSlugFromUrl != null ? Integer.valueOf(resources.getIdentifier(streamSlugFromUrl, "drawable", packageName)) : null;
        Number number2 = valueOf2;
        if (valueOf2 != null && valueOf2.intValue() == 0) {
            number2 = null;
        }
        if (number2 != null) {
            return number2.intValue();
        }
        String slugify = slugify(channel.getName());
        // An empty name slug becomes null so no lookup is made with an empty resource name.
        if (!(slugify.length() > 0)) {
            slugify = null;
        }
        Number valueOf3 = slugify != null ? Integer.valueOf(resources.getIdentifier(slugify, "drawable", packageName)) : null;
        Number number3 = valueOf3;
        if (valueOf3 != null && valueOf3.intValue() == 0) {
            number3 = null;
        }
        if (number3 != null) {
            return number3.intValue();
        }
        // Reached only when every rule and slug lookup missed.
        return R.drawable.channel_logo_placeholder;
    }

    /**
     * Reads the whole raw resource as UTF-8 text, parses the "entries" array of its top-level
     * object and replaces the shared rule list. It returns at once when the list is already
     * filled. Any read or JSON error, including one entry that lacks "urlContains" or "drawable",
     * discards every entry and leaves the list empty.
     */
    public final void warmUp(Context context) {
        if (!urlContainsRules.isEmpty()) {
            return;
        }
        List<Pair<String, String>> list;
        try {
            InputStream openRawResource = context.getResources().openRawResource(R.raw.channel_logo_map);
            InputStreamReader inputStreamReader = new InputStreamReader(openRawResource, Charsets.UTF_8);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader, ConstantsKt.DEFAULT_BUFFER_SIZE);
            String text;
            try {
                StringWriter writer = new StringWriter();
                char[] buffer = new char[ConstantsKt.DEFAULT_BUFFER_SIZE];
                int read = bufferedReader.read(buffer);
                while (read >= 0) {
                    writer.write(buffer, 0, read);
                    read = bufferedReader.read(buffer);
                }
                text = writer.toString();
            } catch (Throwable th) {
                // Closes the reader while keeping the original exception as the one that
                // propagates.
                CloseableKt.closeFinally(bufferedReader, th);
                throw th;
            }
            bufferedReader.close();
            JSONArray jSONArray = new JSONObject(text).getJSONArray("entries");
            List<Pair<String, String>> listBuilder = CollectionsKt.createListBuilder();
            int length = jSONArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                String string = jSONObject.getString("urlContains");
                // Fragments are lowercased here so drawableResId can compare them directly with
                // the lowercased channel URL.
                String lowerCase = string.toLowerCase(Locale.ROOT);
                String string2 = jSONObject.getString("drawable");
                listBuilder.add(new Pair<>(lowerCase, string2));
            }
            list = CollectionsKt.build(listBuilder);
        } catch (Exception e) {
            list = CollectionsKt.emptyList();
        }
        urlContainsRules = list;
    }
}
