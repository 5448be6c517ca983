// Stand-in for Minecraft's class_5250 (MutableText): the one class_2561 implementation; content is a literal or a translation key with arguments.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A text whose string is a literal, or a translated template with %s, %d, %n$ and %% filled from
 * its arguments, followed by its siblings; styled visiting gives the siblings this text's style as
 * parent.
 */
public class class_5250 implements class_2561 {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

    private final String literal;
    private final String key;
    private final Object[] args;
    private class_2583 style = class_2583.field_24360;
    private final List<class_2561> siblings = new ArrayList<>();

    class_5250(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    /** This text's own string, without siblings: the literal, or the translation with its arguments filled in. */
    private String content() {
        if (literal != null) {
            return literal;
        }
        String template = class_2477.getInstance().get(key);
        StringBuilder out = new StringBuilder();
        Matcher m = ARG.matcher(template);
        int next = 0;
        int last = 0;
        while (m.find()) {
            out.append(template, last, m.start());
            last = m.end();
            String kind = m.group(2);
            if (kind.equals("%")) {
                out.append('%');
                continue;
            }
            // Minecraft accepts only %s (and %%) and shows the bare template for any other format,
            // %d included, whereas this stub also fills %d.
            if (!kind.equals("s") && !kind.equals("d")) {
                return template;  // unsupported format: Minecraft shows the translation as it is
            }
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            if (index < 0 || index >= args.length) {
                return template;
            }
            Object arg = args[index];
            out.append(arg instanceof class_2561 text ? text.getString() : String.valueOf(arg));
        }
        out.append(template.substring(last));
        return out.toString();
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(content());
        for (class_2561 sibling : siblings) {
            sb.append(sibling.getString());
        }
        return sb.toString();
    }

    @Override
    public class_5481 method_30937() {
        return visitor -> {
            class_2583 own = style;
            int[] index = {0};
            String text = content();
            for (int i = 0; i < text.length(); ) {
                int cp = text.codePointAt(i);
                if (!visitor.accept(index[0]++, own, cp)) {
                    return false;
                }
                i += Character.charCount(cp);
            }
            for (class_2561 sibling : siblings) {
                boolean more = sibling.method_30937().accept(
                        (i, childStyle, cp) -> visitor.accept(index[0]++, childStyle.withParent(own), cp));
                if (!more) {
                    return false;
                }
            }
            return true;
        };
    }

    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    public class_5250 method_27693(String literal) {
        return method_10852(class_2561.method_43470(literal));
    }

    /** Fills in the given style: its set parts win, the rest stays. */
    public class_5250 method_27696(class_2583 styleOverride) {
        style = styleOverride.withParent(style);
        return this;
    }

    public class_5250 method_27694(UnaryOperator<class_2583> styleUpdater) {
        style = styleUpdater.apply(style);
        return this;
    }

    public class_5250 method_27692(class_124 formatting) {
        style = style.withFormatting(formatting);
        return this;
    }

    public class_5250 method_27695(class_124... formattings) {
        for (class_124 formatting : formattings) {
            style = style.withFormatting(formatting);
        }
        return this;
    }
}
