/*
 * Holds the formatting of one subtitle block, owned by its parent Block, and turns it into three
 * forms: a compact JSON object for saving, inline markup for SRT, HTML, ASS and MicroDVD output,
 * and flags read back from SRT tags in the block's text. getStyle and setStyle round-trip the
 * fields through short JSON keys. StylizeText reads the same fields, the parent's start and end
 * times and global preferences to build tags. decoFormatFromText goes the other way: it only sets
 * flags, then rewrites the parent's text with the tags removed.
 */
package org.daltanix.core;

import com.google.gson.JsonObject;

import org.daltanix.core.ass.ASSColor;
import org.daltanix.preference.Preference;
import org.daltanix.views.Block;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class Style {

    /**
     * Owning block; StylizeText reads its time_start and time_end for ASS fades, and
     * decoFormatFromText reads and rewrites its text, so both need it to be non-null.
     */
    Block parent;

    // 属性
    private boolean isbold = false; // 是否加粗
    private boolean isincline = false; // 是否倾斜
    private boolean isunderline = false; // 是否加下划线
    private boolean isstrikeout = false; // 是否加删除线

    // 颜色
    private boolean customColor = false; // 是否自定义颜色
    /**
     * Six hex digits with no leading '#'; setStyle and setTextcolor strip '#' before storing.
     */
    private String textcolor = "FFFFFF"; // 字幕颜色

    // 对齐
    private int align = 2; // 字幕对齐，1下左，2下中，3下右，4中左，5中中，6中右，7上左，8上中，9上右

    // 特殊效果
    private int fademode = 0; // 0自动，1淡入淡出，2淡入，3淡出

    private String V4Name = ""; // V4字幕的Name域
    private boolean customStyle = false; // 是否使用自定义样式
    /**
     * Compared with the preference's main ASS style in StylizeText; any other name can add a \r
     * override there.
     */
    private String V4Style = "Default"; // V4字幕的样式
    private int V4MarginL = 0;
    private int V4MarginR = 0;
    private int V4MarginV = 0;
    /**
     * Copied into ASS output only when it begins with a backslash.
     */
    private String V4Effect = ""; // V4字幕的Effect域

    public Style(Block myparent) {
        super();
        parent = myparent;
    }

    /**
     * Writes every field under a short key that the non-"1.0" branch of setStyle reads back, so
     * renaming a key here means renaming it there too.
     */
    public JsonObject getStyle() {
        JsonObject f = new JsonObject();
        f.addProperty("IB", isbold);
        f.addProperty("II", isincline);
        f.addProperty("IU", isunderline);
        f.addProperty("IS", isstrikeout);
        f.addProperty("HC", customColor);
        f.addProperty("TC", textcolor);
        f.addProperty("AL", align);
        f.addProperty("FM", fademode);
        f.addProperty("V4N", V4Name);
        f.addProperty("CS", customStyle);
        f.addProperty("V4S", V4Style);
        f.addProperty("V4ML", V4MarginL);
        f.addProperty("V4MR", V4MarginR);
        f.addProperty("V4MV", V4MarginV);
        f.addProperty("V4E", V4Effect);
        return f;
    }

    /**
     * Restores fields either from JSON written by getStyle (any version other than "1.0") or from
     * the older "1.0" layout with long names. In the "1.0" branch, align and all V4 fields keep
     * their current values. Keys read without a has() check must be present, since JsonObject.get
     * returns null for a missing key and the getAs call after it then throws.
     */
    public void setStyle(JsonObject f, String version) {
        if (version.equals("1.0")) {
            isbold = f.get("isbold").getAsBoolean();
            isincline = f.get("isincline").getAsBoolean();
            isunderline = f.get("isunderline").getAsBoolean();
            if(f.has("isstrikeout"))
                isstrikeout = f.get("isstrikeout").getAsBoolean();
            customColor = f.get("havecolor").getAsBoolean();
            // The color may be stored as "#RRGGBB"; the '#' is dropped to match the bare form used
            // everywhere else.
            textcolor = f.get("textcolor").getAsString().replace("#", "");
            if(f.has("fademode"))
                fademode = f.get("fademode").getAsInt();
        } else {
            isbold = f.get("IB").getAsBoolean();
            isincline = f.get("II").getAsBoolean();
            isunderline = f.get("IU").getAsBoolean();
            isstrikeout = f.get("IS").getAsBoolean();
            customColor = f.get("HC").getAsBoolean();
            textcolor = f.get("TC").getAsString().replace("#", "");
            if (f.has("AL"))
                align = f.get("AL").getAsInt();
            fademode = f.get("FM").getAsInt();
            V4Name = f.get("V4N").getAsString();
            // JSON without CS is treated as using a custom style.
            if (f.has("CS"))
                customStyle = f.get("CS").getAsBoolean();
            else
                customStyle = true;//历史兼容性
            V4Style = f.get("V4S").getAsString();
            V4MarginL = f.get("V4ML").getAsInt();
            V4MarginR = f.get("V4MR").getAsInt();
            V4MarginV = f.get("V4MV").getAsInt();
            V4Effect = f.get("V4E").getAsString();
        }
    }

    public Block getParent() {
        return parent;
    }

    public void setParent(Block parent) {
        this.parent = parent;
    }

    /*
     * 用字幕格式给字幕加样式
     */
    public String StylizeText(String content, String format) {
        // Each tag wraps the result of the one before, so color ends up innermost and bold
        // outermost: bold plus italic turns "hi" into "<b><i>hi</i></b>". A non-default alignment
        // is then put in front as {\anN}, e.g. {\an8}; the default, 2, adds nothing.
        if (format.equals("SRT")) {
            if (customColor)
                content = "<font color=\"#" + textcolor + "\">" + content + "</font>";
            if (isstrikeout)
                content = "<s>" + content + "</s>";
            if (isincline)
                content = "<i>" + content + "</i>";
            if (isunderline)
                content = "<u>" + content + "</u>";
            if (isbold)
                content = "<b>" + content + "</b>";

            if (align != 2)
                content = "{\\an" + align + "}" + content;
        } else if (format.equals("HTML")) {
            // Same tags in the same order as SRT, but with no alignment prefix.
            if (customColor)
                content = "<font color=\"#" + textcolor + "\">" + content + "</font>";
            if (isstrikeout)
                content = "<s>" + content + "</s>";
            if (isincline)
                content = "<i>" + content + "</i>";
            if (isunderline)
                content = "<u>" + content + "</u>";
            if (isbold)
                content = "<b>" + content + "</b>";
        } else if (format.equals("ASS")) {
            // format_pre gathers the override tags placed before the text. format_after gathers
            // the resets placed after it, each one prepended so they close in reverse order: color
            // plus bold ends with {\b\c}.
            String format_pre = "";
            String format_after = "";

            if (V4Effect.startsWith("\\"))
                format_pre += V4Effect;

            // Mode 0 follows the global auto-fade preference whatever the length. Modes 1 to 3
            // apply only when time_end minus time_start exceeds 400. Mode 4, which setFademode
            // accepts, matches no case and adds no fade.
            if (fademode == 0) {
                if (Preference.getPreference().isAss_auto_fade()) {
                    format_pre += "\\fad(200,200)";
                }
            } else if (parent.time_end - parent.time_start > 400) {
                switch (fademode) {
                    case 1:
                        format_pre += "\\fad(200,200)";
                        break;
                    case 2:
                        format_pre += "\\fad(200,0)";
                        break;
                    case 3:
                        format_pre += "\\fad(0,200)";
                        break;
                }
            }

            // Alignment goes in front of the effect and fade tags: mode 1 with align 8 on a long
            // enough block gives "\an8\fad(200,200)".
            if (align != 2)
                format_pre = "\\an" + align + format_pre;

            // The \r switch to another named style is added only when the style differs from the
            // main style and the preference's ASS type is "A".
            if (!(V4Style.equals(Preference.getPreference().getAss_main_style())))
                if (Preference.getPreference().getAss_type().equals("A"))
                    format_pre += "\\r" + V4Style;

            if (customColor) {
                format_pre += "\\c" + ASSColor.HTMLColorToASS(textcolor, false);
                format_after = "\\c" + format_after;
            }

            if (isstrikeout) {
                format_pre += "\\s1";
                format_after = "\\s" + format_after;
            }

            if (isincline) {
                format_pre += "\\i1";
                format_after = "\\i" + format_after;
            }

            if (isunderline) {
                format_pre += "\\u1";
                format_after = "\\u" + format_after;
            }

            if (isbold) {
                format_pre += "\\b1";
                format_after = "\\b" + format_after;
            }

            // Each brace block is written only when it has content. The closing block depends only
            // on the five toggles, so a fade or alignment on its own adds no trailing braces.
            if (!format_pre.equals(""))
                content = "{" + format_pre + "}" + content;

            if (customColor || isstrikeout || isincline || isunderline || isbold)
                content += ("{" + format_after + "}");
        } else if (format.equals("MicroDVD")) {
            // Flags are listed in the order b, u, i, s, each followed by a comma, and the
            // substring drops the last comma, so bold plus italic gives "{y:b,i}". With no flags,
            // or for any format not matched above, the content comes back unchanged.
            String mdf = "";
            if (isbold)
                mdf += "b,";
            if (isunderline)
                mdf += "u,";
            if (isincline)
                mdf += "i,";
            if (isstrikeout)
                mdf += "s,";
            if (!mdf.equals(""))
                return "{y:" + mdf.substring(0, mdf.lastIndexOf(",")) + "}" + content;
        }
        return content;
    }

    /**
     * 把字幕文本内的格式转化为工具条格式（格式字符将被去掉）
     */
    public void decoFormatFromText(String format) {
        // Takes the parent's current text and first removes every {\...} override block, matched
        // lazily so each block ends at its first closing brace.
        String t = parent.getText(false, "");
        t = t.replaceAll("\\{\\\\.+?\\}", "");
        // Only SRT is handled; other formats leave both the flags and the text as they were. Flags
        // are only ever set to true here, never cleared. A tag counts only when both its opening
        // and closing forms appear somewhere in the text.
        if (format.equals("SRT")) {
            if (t.contains("<i>") && t.contains("</i>")) {
                isincline = true;
            }
            if (t.contains("<u>") && t.contains("</u>")) {
                isunderline = true;
            }
            if (t.contains("<b>") && t.contains("</b>")) {
                isbold = true;
            }
            if (t.contains("<s>") && t.contains("</s>")) {
                isstrikeout = true;
            }
            if (t.contains("<font color=\"") && t.contains("</font>")) {
                customColor = true;
                // The literal <font color=" is 13 characters long, so offset 14 skips one more
                // character, the expected '#', and takes the next six from the last font tag:
                // <font color="#FF0000">x</font> yields FF0000.
                textcolor = t.substring(t.lastIndexOf("<font color=\"") + 14, t.lastIndexOf("<font color=\"") + 20);
            }
            // Jsoup parses what remains as HTML, and text() returns it with all tags removed; that
            // becomes the block's new text.
            Document d = Jsoup.parse(t);
            parent.setText(d.text());
        }
    }

    public boolean isIsbold() {
        return isbold;
    }

    public void setIsbold(boolean isbold) {
        this.isbold = isbold;
    }

    public boolean isIsincline() {
        return isincline;
    }

    public void setIsincline(boolean isincline) {
        this.isincline = isincline;
    }

    public boolean isIsunderline() {
        return isunderline;
    }

    public void setIsunderline(boolean isunderline) {
        this.isunderline = isunderline;
    }

    public boolean isIsstrikeout() {
        return isstrikeout;
    }

    public void setIsstrikeout(boolean isstrikeout) {
        this.isstrikeout = isstrikeout;
    }

    public boolean isCustomColor() {
        return customColor;
    }

    public void setUseCustomColor(boolean havecolor) {
        this.customColor = havecolor;
    }

    public String getTextcolor() {
        return textcolor;
    }

    /**
     * Takes the color with or without '#'. Anything that is not exactly six characters after
     * stripping falls back to white: "#FFF" becomes FFFFFF.
     */
    public void setTextcolor(String textcolor) {
        if (textcolor.contains("#"))
            textcolor = textcolor.replace("#", "");
        if (textcolor.length() != 6)
            textcolor = "FFFFFF";
        this.textcolor = textcolor;
    }

    public int getFademode() {
        return fademode;
    }

    /**
     * Values outside 0 to 4 are ignored and the old mode is kept.
     */
    public void setFademode(int fademd) {
        if (fademd >= 0 && fademd <= 4)
            fademode = fademd;
    }

    public String getV4Name() {
        return V4Name;
    }

    /**
     * Null becomes the field's default, "" here and "Default" for the style, so StylizeText can
     * call string methods on these fields without checks.
     */
    public void setV4Name(String v4n) {
        if (v4n == null) {
            V4Name = "";
        } else {
            V4Name = v4n;
        }
    }

    public boolean isCustomStyle() {
        return customStyle;
    }

    public void setUseCustomStyle(boolean customStyle) {
        this.customStyle = customStyle;
    }

    public String getV4Style() {
        return V4Style;
    }

    public void setV4Style(String v4s) {
        if (v4s == null) {
            V4Style = "Default";
        } else {
            V4Style = v4s;
        }
    }

    public int getV4MarginL() {
        return V4MarginL;
    }

    public void setV4MarginL(int v4MarginL) {
        V4MarginL = v4MarginL;
    }

    public int getV4MarginR() {
        return V4MarginR;
    }

    public void setV4MarginR(int v4MarginR) {
        V4MarginR = v4MarginR;
    }

    public int getV4MarginV() {
        return V4MarginV;
    }

    public void setV4MarginV(int v4MarginV) {
        V4MarginV = v4MarginV;
    }

    public String getV4Effect() {
        return V4Effect;
    }

    public void setV4Effect(String v4e) {
        if (v4e == null) {
            V4Effect = "";
        } else {
            V4Effect = v4e;
        }
    }

    public int getAlign() {
        return align;
    }

    /**
     * Not range-checked; StylizeText writes any value other than 2 straight into an \an tag.
     */
    public void setAlign(int align) {
        this.align = align;
    }
}
