/*
 * Loads chapter 1 of a BookML file through BookMLReader on a fixed 300 by 450 page and checks the
 * page cutting. The chapter must span more than one page, and each page must open with the same
 * page heading. The first page must hold the title and description, each paragraph must fit the
 * width at size 18, and the estimated heights of each page must stay within 450. NATIVE graphics
 * mode makes Paint.measureText use real font metrics.
 */
package com.sylanix.apps.tamil.reader.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;

import com.sylanix.apps.tamil.reader.data.ChapterVO;
import com.sylanix.apps.tamil.reader.data.CommandVO;
import com.sylanix.apps.tamil.reader.data.CommandVO.COMMAND_TYPE;
import com.sylanix.apps.tamil.reader.data.PageVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookMLReaderTest {
    private static final float WIDTH = 300;
    private static final float HEIGHT = 450;
    private final Paint paint = new Paint();

    @Test
    public void aChapterIsCutIntoPagesThatFit() throws Exception {
        ChapterVO chapter = load("section1.bml", 1);
        assertTrue(chapter.getPages().size() > 1);
        // Index 0 holds the page heading, so the title sits at 1 and the description at 2.
        assertEquals(COMMAND_TYPE.CHAPTER_TITLE, chapter.getPages().get(0).getCommands().get(1).commandType);
        assertEquals(COMMAND_TYPE.CHAPTER_DESC, chapter.getPages().get(0).getCommands().get(2).commandType);
        for (PageVO page : chapter.getPages()) {
            List<CommandVO> commands = page.getCommands();
            assertEquals(COMMAND_TYPE.CHAPTER_PAGE_HEADING, commands.get(0).commandType);
            assertEquals("ஆற்றங்கரை", commands.get(0).script);
            float height = 0;
            for (CommandVO command : commands) {
                height += heightOf(command);
                if (command.commandType == COMMAND_TYPE.PARAGRAPH) {
                    // The same Paint is handed to loadChapter, so the body size of 18 is set right
                    // before each measurement.
                    paint.setTextSize(18);
                    // The paragraph text serves as the failure message, so an overlong line shows
                    // what it was.
                    assertTrue(command.script, paint.measureText(command.script) <= WIDTH);
                }
            }
            // For example, a heading (22.5), a title (36) and ten paragraphs (270) sum to 328.5,
            // which passes.
            assertTrue(height <= HEIGHT);
        }
    }

    @Test
    public void aPictureOfADownloadedBookPointsIntoItsFolder() throws Exception {
        // A path under stubs points at folder 1101; load passes no AssetManager for it.
        List<CommandVO> commands = load("stubs/store/files/books/1101/section1.bml", 1).getPages().get(0).getCommands();
        for (int i = 0; i < commands.size(); i++) {
            if (commands.get(i).commandType == COMMAND_TYPE.IMAGE) {
                assertEquals("stubs/store/files/books/1101/boat.png", commands.get(i).script);
                // The command right after the picture holds its caption.
                assertEquals("மீனவர் படகு", commands.get(i + 1).script);
                return;
            }
        }
        // Reached only when the first page holds no IMAGE command.
        throw new AssertionError("no picture");
    }

    private ChapterVO load(String path, int chapterId) throws Exception {
        BookMLReader reader = new BookMLReader();
        reader.init(path);
        // heightOf reuses these sizes: 27 for titles, 22.5 for headers, 18 for body text, 13.5 for
        // the page heading, each plus 9.
        return reader.loadChapter(chapterId, path.startsWith("stubs") ? null : RuntimeEnvironment.getApplication().getAssets(),
                paint, WIDTH, HEIGHT, 27, 22.5f, 18, 13.5f, 9, "/");
    }

    /**
     * Estimates the height a command takes. A picture counts as half the width, 150, and every
     * other type as its size plus 9.
     */
    private static float heightOf(CommandVO command) {
        switch (command.commandType) {
            case CHAPTER_PAGE_HEADING:
                return 9 + 13.5f;
            case CHAPTER_TITLE:
                return 9 + 27;
            case HEADER1:
            case HEADER2:
            case HEADER3:
                return 9 + 22.5f;
            case IMAGE:
                return WIDTH / 2;
            default:
                return 9 + 18;
        }
    }
}
