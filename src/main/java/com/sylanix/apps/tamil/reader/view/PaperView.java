/*
 * Draws one reader page. Its owner sets the rendering engine, the page, the page count and the
 * current index, and onDraw passes all of them to PageRenderingEngine.renderPage. The setters only
 * store values and request no redraw, so a caller that changes the page must invalidate the view
 * itself.
 */
package com.sylanix.apps.tamil.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.sylanix.apps.tamil.reader.data.PageVO;
import com.sylanix.apps.tamil.reader.engine.PageRenderingEngine;

/**
 * A page of the reader: hands its page to the rendering engine to draw.
 */
public class PaperView extends View {
    private PageRenderingEngine renderingEngine;
    private PageVO pageVO;
    private int totalPages;
    private int currentPage;

    public PaperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRenderingEngine(PageRenderingEngine renderingEngine) {
        this.renderingEngine = renderingEngine;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setPageVO(PageVO pageVO) {
        this.pageVO = pageVO;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Until both the engine and the page are set, no page content is drawn.
        if (renderingEngine != null && pageVO != null) {
            renderingEngine.renderPage(pageVO, canvas, getContext(), totalPages, currentPage);
        }
    }
}
