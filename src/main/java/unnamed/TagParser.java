/*
 * Strips a small markup of letter-named tags from text and returns the plain text together with
 * Tag objects whose start and end offsets index into that returned text. Each pass matches again
 * from the start of the rewritten string, removes the first tag found, and records it through
 * TagFactory. A self-closing tag is replaced by its replacement text, and a paired tag keeps only
 * its inner text. A tag whose name TagFactory does not know is still removed but not recorded.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TagParser {

    public static ValuePair<String, List<Tag>> parse(String text) {
        // Matches a letter-only name followed either directly by > or />, or by =value and then >
        // or />; group 3 is set only in the first form, and groups 4 and 5 only in the second.
        Pattern pattern = Pattern.compile("<([a-zA-Z]+)\\s*((>|\\/>)|=(.+?)\\s*(>|\\/>))");
        String tempString = text;
        List<Tag> tags = new ArrayList<>();
        if (tempString == null) {
            return new ValuePair<>("", tags);
        }
        // Each pass removes the first tag still in the string, so a later match never starts
        // before an earlier tag's start, and only end offsets ever need shifting.
        while (true) {
            Matcher matcher = pattern.matcher(tempString);
            if (!matcher.find()) {
                break;
            }
            int startIndex = matcher.start();
            int endIndex = matcher.end();
            String tagName = matcher.group(1);
            String value = null;
            if (matcher.group(3) == null) {
                value = matcher.group(4);
            }

            String ending = (matcher.group(3) != null) ? matcher.group(3) :
                    matcher.group(5);

            int removedCount;
            int endCursor;

            boolean isSingle = (ending != null && ending.startsWith("/"));
            if (isSingle) {
                String replacement = TagFactory.getTagReplacement(tagName);
                tempString =
                        tempString.substring(0, startIndex)
                                + replacement
                                + tempString.substring(endIndex);
                // A self-closing tag's recorded range covers just its replacement text: one space
                // for an image, nothing otherwise.
                endCursor = endIndex + replacement.length();
                removedCount = endIndex - startIndex
                        - replacement.length();
            } else {
                // The name is letters only, so it needs no escaping when built into the
                // closing-tag pattern.
                Matcher endMatcher = Pattern.compile("(<\\/" + tagName + "\\s*>)")
                        .matcher(tempString);
                // With no closing tag after the opening one, parsing stops, and that tag and
                // everything after it stay in the returned text unchanged.
                if (!endMatcher.find(endIndex)) {
                    break;
                }
                endCursor = endMatcher.start();
                int endEndCursor = endMatcher.end();
                String original = tempString.substring(endIndex, endCursor);
                tempString =
                        tempString.substring(0, startIndex)
                                + tempString.substring(endIndex, endCursor)
                                + tempString.substring(endEndCursor);
                // For "a<b>xy</b>c" the opening tag spans 1 to 4 and the closing tag 6 to 10. The
                // text becomes "axyc" with 7 characters removed, and the tag gets start 1 and end
                // 6 - 3 = 3, covering "xy".
                removedCount = endIndex - startIndex
                        + endEndCursor - endCursor;
            }

            Tag createdTag = null;
            if (tagName != null) {
                createdTag = TagFactory.createTag(
                        tagName, startIndex, endCursor - (endIndex - startIndex), value);
            }

            // Tags recorded earlier that enclose the new tag's range are shortened by the
            // characters just removed. In "<b><link=u>x</link></b>" the bold tag first ends at 16,
            // then drops to 1 when the link's 15 tag characters go.
            for (Tag t : tags) {
                if (t.start <= startIndex && t.end >= endCursor - (endIndex - startIndex)) {
                    t.end -= removedCount;
                }
            }

            if (createdTag == null) {
                continue;
            }
            tags.add(createdTag);
        }
        
        return new ValuePair<>(tempString, tags);
    }

    static class TagFactory {

        static Tag createTag(String tag, int start, int end, String value) {
            if (tag == null) {
                return null;
            }
            Tag result = null;
            if (tag.equals(BoldTag.tagName)) {
                result = new BoldTag(start, end);
            } else if (tag.equals(LinkTag.tagName)) {
                result = new LinkTag(start, end, value);
            } else if (tag.equals(LinkColorTag.tagName)) {
                result = new LinkColorTag(start, end);
            } else if (tag.equals(HighlightTag.tagName)) {
                result = new HighlightTag(start, end);
            } else if (tag.equals(ImageTag.tagName)) {
                result = new ImageTag(start, end, value);
            }
            return result;
        }

        static String getTagReplacement(String tag) {
            if (tag == null) {
                return "";
            }
            if (tag.equals(ImageTag.tagName)) {
                return " ";
            }
            return "";
        }
    }

    public static abstract class Tag {

        protected final int start;
        /**
         * Not final because an enclosing tag's end shrinks as inner tags are removed during
         * parsing.
         */
        protected int end;

        public Tag(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }

    public static class BoldTag extends Tag {

        public static String tagName = "b";

        public BoldTag(int start, int end) {
            super(start, end);
        }
    }

    public static class HighlightTag extends Tag {

        public static String tagName = "highlight";

        public HighlightTag(int start, int end) {
            super(start, end);
        }
    }

    public static class LinkColorTag extends Tag {

        public static String tagName = "linkColor";

        public LinkColorTag(int start, int end) {
            super(start, end);
        }
    }

    public static class LinkTag extends Tag {

        public static String tagName = "link";
        public final String url;

        public LinkTag(int start, int end, String url) {
            super(start, end);
            this.url = url;
        }
    }

    public static class ImageTag extends Tag {
        public static String tagName = "image";
        public final String altText;

        public ImageTag(int start, int end, String altText) {
            super(start, end);
            this.altText = altText;
        }
    }
}
