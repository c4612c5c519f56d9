package com.sylanix.apps.tamil.reader.data;

/**
 * One line or picture of a page, drawn by PageRenderingEngine as its commandType says.
 */
public class CommandVO {
    public enum COMMAND_TYPE {
        CHAPTER_TITLE,
        CHAPTER_PAGE_HEADING,
        CHAPTER_DESC,
        PARAGRAPH,
        HEADER1,
        HEADER2,
        HEADER3,
        NEW_LINE,
        IMAGE_CR,
        IMAGE
    }

    public COMMAND_TYPE commandType;
    public String script;

    public CommandVO(COMMAND_TYPE commandType, String script) {
        this.commandType = commandType;
        this.script = script;
    }
}
