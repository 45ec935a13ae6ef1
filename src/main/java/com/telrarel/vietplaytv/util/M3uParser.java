/*
 * Turns M3U playlist text into Channel objects and normalizes names for matching. parseFromString
 * trims every line, drops blank ones, then walks the rest in order. An #EXTINF line opens an
 * entry, #KODIPROP and #EXTVLCOPT lines set stream options, and the next line not starting with
 * "#" is the stream URL that closes the entry. Title, logo, group and tvg-id are read from the
 * pending #EXTINF line only when that URL arrives. The pending #EXTINF and the collected options
 * are the only state carried from line to line.
 */
package com.telrarel.vietplaytv.util;

import com.telrarel.vietplaytv.model.Channel;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class M3uParser {
    public static final M3uParser INSTANCE = new M3uParser();

    private M3uParser() {
    }

    /**
     * Example: "VTV1 HD – Thời sự!" lowercases, and NFD splits the tones into combining marks that
     * are then removed. Other characters outside a-z, 0-9 and space become spaces, including
     * letters with no decomposition such as "đ". Runs of whitespace collapse, and trimming gives
     * "vtv1 hd thoi su".
     */
    public final String normalizeForMatch(String name) {
        String nameLower = name.toLowerCase(Locale.ROOT);
        String nameNoTone = Normalizer.normalize(nameLower, Normalizer.Form.NFD);
        Pattern pattern2 = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
        String replaceAll = pattern2.matcher(nameNoTone).replaceAll("");
        Pattern pattern3 = Pattern.compile("[^a-z0-9 ]");
        String replaceAll2 = pattern3.matcher(replaceAll).replaceAll(" ");
        Pattern pattern4 = Pattern.compile("\\s+");
        String cleaned2 = pattern4.matcher(replaceAll2).replaceAll(" ");
        return StringsKt.trim(cleaned2).toString();
    }

    public final List<Channel> parseFromString(String content) {
        // Splits on "\n" only; the trim that follows strips the "\r" that CRLF text leaves.
        List<String> lines = StringsKt.split(content, new String[]{"\n"}, false, 0);
        List<String> trimmed = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(lines, 10));
        for (String line : lines) {
            trimmed.add(StringsKt.trim(line).toString());
        }
        List<String> playlist = new ArrayList<>();
        for (String line : trimmed) {
            if (line.length() > 0) {
                playlist.add(line);
            }
        }
        List<Channel> channels = new ArrayList<>();
        // Matches key="value" pairs. The lazy value ends at its first closing quote, and keys may
        // hold word characters and hyphens.
        Pattern attrRegex = Pattern.compile("([\\w-]+?)=\"(.*?)\"");
        String extInf = null;
        String userAgent = null;
        String referrer = null;
        String manifestType = null;
        String licenseType = null;
        String license = null;
        for (String item : playlist) {
            if (StringsKt.startsWith(item, "#EXTINF", true)) {
                // A new entry starts; options collected so far are dropped.
                extInf = item;
                // A pending #EXTINF that never got a URL is overwritten here and yields no
                // channel.
                userAgent = null;
                referrer = null;
                manifestType = null;
                licenseType = null;
                license = null;
            } else if (StringsKt.startsWith(item, "#KODIPROP", true)) {
                try {
                    // Takes the text after the first ":" (or the whole line if there is none) and
                    // splits it on the first "=" only. "#KODIPROP:k=a=b" therefore gives key k and
                    // value "a=b". A line without "=" is skipped.
                    List<String> parts = StringsKt.split(StringsKt.substringAfter(item, ":", item), new String[]{"="}, false, 2);
                    if (parts.size() != 2) {
                        continue;
                    }
                    String key = StringsKt.trim(parts.get(0)).toString();
                    String value = StringsKt.trim(parts.get(1)).toString();
                    // These keys are compared case-sensitively, unlike #EXTVLCOPT keys, and any
                    // other key is ignored.
                    if (Intrinsics.areEqual(key, "inputstream.adaptive.manifest_type")) {
                        manifestType = value;
                    } else if (Intrinsics.areEqual(key, "inputstream.adaptive.license_type")) {
                        licenseType = value;
                    } else if (Intrinsics.areEqual(key, "inputstream.adaptive.license_key")) {
                        license = value;
                    }
                } catch (Exception e) {
                    // malformed property line is skipped
                }
            } else if (StringsKt.startsWith(item, "#EXTVLCOPT", true)) {
                try {
                    List<String> parts = StringsKt.split(StringsKt.substringAfter(item, ":", item), new String[]{"="}, false, 2);
                    if (parts.size() != 2) {
                        continue;
                    }
                    String key = StringsKt.trim(parts.get(0)).toString();
                    // Option names are matched case-insensitively, and options other than user
                    // agent and referrer are ignored.
                    String lowerCase = key.toLowerCase(Locale.ROOT);
                    if (lowerCase.equals("http-user-agent")) {
                        userAgent = StringsKt.trim(parts.get(1)).toString();
                    } else if (lowerCase.equals("http-referrer")) {
                        referrer = StringsKt.trim(parts.get(1)).toString();
                    }
                } catch (Exception e) {
                    // malformed option line is skipped
                }
            } else if (!StringsKt.startsWith(item, "#", false) && extInf != null) {
                // The search for the comma starts at index 6, inside the #EXTINF prefix. For
                // #EXTINF:-1 tvg-id="x",News the title is "News". A missing comma, or nothing
                // after it, gives "Unknown".
                int commaIndex = StringsKt.indexOf(extInf, ",", 6, false);
                String title = commaIndex != -1 ? commaIndex + 1 < extInf.length() ? StringsKt.trim(extInf.substring(commaIndex + 1)).toString() : "Unknown" : "Unknown";
                Matcher matcher = attrRegex.matcher(extInf);
                String logo = null;
                String group = null;
                String tvgId = null;
                // Scans the whole #EXTINF line. Keys are lowercased, and when an attribute
                // repeats, the last value wins.
                while (matcher.find()) {
                    String attribute = matcher.group(1);
                    String key = attribute != null ? attribute.toLowerCase(Locale.ROOT) : null;
                    if (key == null) {
                        continue;
                    }
                    switch (key) {
                        case "tvg-id":
                            tvgId = matcher.group(2);
                            break;
                        case "group-title":
                            group = matcher.group(2);
                            break;
                        case "tvg-logo":
                            logo = matcher.group(2);
                            break;
                        default:
                            break;
                    }
                }
                // The URL line itself is stored, together with the options collected since the
                // last #EXTINF.
                channels.add(new Channel(title, item, logo, tvgId, group, userAgent, referrer, manifestType, licenseType, license));
                // Clearing the pending line makes later URL lines be ignored until the next
                // #EXTINF. The options are not cleared here; the next #EXTINF resets them.
                extInf = null;
            }
        }
        return channels;
    }
}
