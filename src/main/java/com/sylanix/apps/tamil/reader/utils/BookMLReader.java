package com.sylanix.apps.tamil.reader.utils;

import android.content.res.AssetManager;
import android.graphics.Paint;
import android.util.Xml;

import com.sylanix.apps.tamil.reader.data.ChapterVO;
import com.sylanix.apps.tamil.reader.data.CommandVO;
import com.sylanix.apps.tamil.reader.data.CommandVO.COMMAND_TYPE;
import com.sylanix.apps.tamil.reader.data.PageVO;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Reads a chapter of a section file (.bml) and cuts it into pages.
 * <p>
 * A section file is XML: {@code <section><chapter id="1" title=".." desc="..">} holding
 * {@code h1}, {@code h2}, {@code h3}, {@code p}, {@code br} and {@code img src=".." cr=".."}.
 */
public class BookMLReader {
    private String path;
    private ChapterVO chapterVO;
    private PageVO page;
    private float pointY;
    private float pageHeight;
    private float lineSpacing;
    private String chapterTitle;
    private float pageHeadingFontSize;

    public void init(String path) {
        this.path = path;
    }

    /**
     * Reads the file from assets when given, else from the path; the pages follow
     * PageRenderingEngine: each command takes lineSpacing plus its font size, a picture half the
     * page width, and a command that would pass pageHeight starts a new page.
     */
    public ChapterVO loadChapter(int chapterId, AssetManager assets, Paint paint, float pageWidth,
                                 float pageHeight, float titleFontSize, float headerFontSize,
                                 float paraFontSize, float pageHeadingFontSize, float lineSpacing,
                                 String imagePath) throws Exception {
        this.pageHeight = pageHeight;
        this.lineSpacing = lineSpacing;
        this.pageHeadingFontSize = pageHeadingFontSize;
        chapterVO = new ChapterVO();
        String parent = new File(path).getParent();
        String folder = parent == null ? "" : parent;
        paint.setTextSize(paraFontSize);

        InputStream is = assets != null ? assets.open(path) : new FileInputStream(path);
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, "UTF-8");
            boolean inChapter = false;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                String tag = parser.getName();
                if (event == XmlPullParser.START_TAG && tag.equals("chapter")) {
                    inChapter = String.valueOf(chapterId).equals(parser.getAttributeValue(null, "id"));
                    if (inChapter) {
                        chapterTitle = parser.getAttributeValue(null, "title");
                        newPage();
                        add(COMMAND_TYPE.CHAPTER_TITLE, chapterTitle, titleFontSize);
                        String desc = parser.getAttributeValue(null, "desc");
                        if (desc != null) {
                            addLines(COMMAND_TYPE.CHAPTER_DESC, desc, paint, pageWidth, paraFontSize);
                        }
                    }
                } else if (event == XmlPullParser.END_TAG && tag.equals("chapter") && inChapter) {
                    break;
                } else if (event == XmlPullParser.START_TAG && inChapter) {
                    if (tag.equals("p")) {
                        addLines(COMMAND_TYPE.PARAGRAPH, parser.nextText(), paint, pageWidth, paraFontSize);
                    } else if (tag.equals("h1")) {
                        add(COMMAND_TYPE.HEADER1, parser.nextText().trim(), headerFontSize);
                    } else if (tag.equals("h2")) {
                        add(COMMAND_TYPE.HEADER2, parser.nextText().trim(), headerFontSize);
                    } else if (tag.equals("h3")) {
                        add(COMMAND_TYPE.HEADER3, parser.nextText().trim(), headerFontSize);
                    } else if (tag.equals("br")) {
                        add(COMMAND_TYPE.NEW_LINE, "", paraFontSize);
                    } else if (tag.equals("img")) {
                        // A picture takes half the page width in all, its lineSpacing included.
                        add(COMMAND_TYPE.IMAGE, folder + imagePath + parser.getAttributeValue(null, "src"),
                                pageWidth * 0.5f - lineSpacing);
                        String cr = parser.getAttributeValue(null, "cr");
                        if (cr != null) {
                            add(COMMAND_TYPE.IMAGE_CR, cr, paraFontSize);
                        }
                    }
                }
            }
        } finally {
            is.close();
        }
        return chapterVO;
    }

    private void newPage() {
        page = new PageVO();
        chapterVO.getPages().add(page);
        pointY = 0;
        add(COMMAND_TYPE.CHAPTER_PAGE_HEADING, chapterTitle, pageHeadingFontSize);
    }

    private void add(COMMAND_TYPE type, String script, float fontSize) {
        if (pointY + lineSpacing + fontSize > pageHeight && type != COMMAND_TYPE.CHAPTER_PAGE_HEADING) {
            newPage();
        }
        pointY += lineSpacing + fontSize;
        page.getCommands().add(new CommandVO(type, script));
    }

    /**
     * Cuts the text at spaces into lines that fit pageWidth; a word wider than the page stands
     * alone on its line.
     */
    private void addLines(COMMAND_TYPE type, String text, Paint paint, float pageWidth, float fontSize) {
        String line = "";
        for (String word : text.trim().split("\\s+")) {
            String longer = line.isEmpty() ? word : line + " " + word;
            if (!line.isEmpty() && paint.measureText(longer) > pageWidth) {
                add(type, line, fontSize);
                longer = word;
            }
            line = longer;
        }
        if (!line.isEmpty()) {
            add(type, line, fontSize);
        }
    }
}
