/*
 * Draws a page as a vertical flow of CommandVO commands onto a Canvas. renderPage resets the
 * baseline to originY and handles commands in list order. For each one it moves pointY down by
 * lineSpacing plus that kind's font size and then draws at the new baseline, except that an image
 * moves it down by half the page width instead. One Paint is shared by every case: a case that
 * changes size or color restores paraFontSize and fontColor, which the following commands rely on.
 * The setters only update fields, and renderPage reapplies paraFontSize and fontColor to the paint
 * when it starts.
 */
package com.sylanix.apps.tamil.reader.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.sylanix.apps.tamil.reader.data.CommandVO;
import com.sylanix.apps.tamil.reader.data.PageVO;

import java.io.InputStream;
import java.util.List;

public class PageRenderingEngine {
	private Paint paint;
	private float lineSpacing;
	private float titleFontSize;
	private float paraFontSize;
	private float pageHeaderFontSize;
	private float headerFontSize;
	private float pageWidth;
	private int fontColor;
	private int crFontColor;
	/**
	 * pointX is the fixed left margin and pointY is the current baseline. pointY is reset to
	 * originY on each render.
	 */
	private float pointX;
	private float pointY;
	private float originY;
	/**
	 * Chooses between decoding command.script as a file path and drawing the bundled placeholder
	 * asset.
	 */
	private boolean hasImagesDownloaded;

	public PageRenderingEngine(Paint paint, float lineSpacing, float titleFontSize,float headerFontSize, float paraFontSize, float pageHeaderFontSize, float pageWidth, int fontColor,int crFontColor,float pointX, float originY,boolean hasImagesDownloaded) {
		this.paint = paint;
		this.lineSpacing = lineSpacing;
		this.headerFontSize = headerFontSize;
		this.titleFontSize = titleFontSize;
		this.paraFontSize = paraFontSize;
		this.pageHeaderFontSize = pageHeaderFontSize;
		this.pageWidth = pageWidth;
		this.fontColor = fontColor;
		this.crFontColor = crFontColor;
		this.pointX = pointX;
		this.originY = originY;
		this.hasImagesDownloaded =  hasImagesDownloaded;
		// The caller's Paint is configured here and mutated during every render.
		paint.setAntiAlias(true);
		paint.setTextSize(paraFontSize);
		paint.setColor(fontColor);
	}

	public void renderPage(PageVO pageVO,Canvas canvas,Context context,int totalPages,int currentPage) {
		pointY = originY;
		List<CommandVO> commands = pageVO.getCommands();

		paint.setTextSize(paraFontSize);
		paint.setColor(fontColor);
		InputStream inputStream = null;
		for (int i=0; i < commands.size(); i++){
			CommandVO command = commands.get(i);
			switch (command.commandType){
				case CHAPTER_TITLE:     {
					// Example: with pointY 50, lineSpacing 10 and titleFontSize 30, the title
					// baseline is 90.
					pointY += lineSpacing + titleFontSize;
					paint.setTextSize(titleFontSize);
					canvas.drawText(command.script, pointX, pointY, paint);
					paint.setTextSize(paraFontSize);
					break;
				}
				case CHAPTER_PAGE_HEADING: {
					pointY += lineSpacing + pageHeaderFontSize;
					paint.setColor(crFontColor);
					paint.setTextSize(pageHeaderFontSize);
					float width = paint.measureText(command.script);
					// Right-aligns the heading: with pointX 20, pageWidth 300 and width 80, x is
					// 240, so the text ends at 320. The page counter below is drawn at the left
					// margin on the same baseline.
					canvas.drawText(command.script, pointX + (pageWidth-width), pointY, paint);
					canvas.drawText("Page " + currentPage + " of " + totalPages,pointX,pointY,paint);
					paint.setTextSize(paraFontSize);
					paint.setColor(fontColor);
					break;
				}
				case CHAPTER_DESC:      {
					pointY += lineSpacing + paraFontSize;
					paint.setColor(crFontColor);
					// Only one line advance is made, however long the description is. The helper
					// draws on a single baseline.
					drawTextOnASpecifiedArea(command.script,canvas,paint,pageWidth,pointX,pointY);
					paint.setColor(fontColor);
					break;
				}
				case PARAGRAPH:         {
					pointY += lineSpacing + paraFontSize;
					drawTextOnASpecifiedArea(command.script,canvas,paint,pageWidth,pointX,pointY);
					break;
				}
				// All three header levels share headerFontSize.
				case HEADER1:
				case HEADER2:
				case HEADER3:           {
					pointY += lineSpacing + headerFontSize;
					paint.setTextSize(headerFontSize);
					canvas.drawText(command.script, pointX, pointY, paint);
					paint.setTextSize(paraFontSize);
					break;
				}
				case NEW_LINE:          {
					pointY += lineSpacing + paraFontSize;
					break;
				}
				case IMAGE_CR: {
					pointY += lineSpacing + paraFontSize;
					paint.setColor(crFontColor);
					float width = paint.measureText(command.script);
					canvas.drawText(command.script, pointX + (pageWidth-width), pointY, paint);
					paint.setColor(fontColor);
					break;
				}
				// The image is scaled into a box pageWidth wide and half as tall, whose top sits
				// on the current baseline. With pageWidth 300 the box is 150 pixels high, and
				// pointY moves down by 150.
				case IMAGE:             {
					paint.setColor(fontColor);
					Bitmap bitmap = null;
					try{
						if(hasImagesDownloaded)
							bitmap = BitmapFactory.decodeFile(command.script);
						else {
							// The placeholder is read from the app's assets folder,
							// images/noimg.png.
							inputStream = context.getAssets().open("images/noimg.png");
							bitmap = BitmapFactory.decodeStream(inputStream);
						}
						drawTheImageOnASpecifiedArea(bitmap,paint,canvas,pointX,pointY,pointX + pageWidth,pointY + (pageWidth * 0.5F));
						pointY += (pageWidth * 0.5F);
					}catch (Exception e){
						e.printStackTrace();
					} finally {
						try {inputStream.close();inputStream = null;} catch (Exception e1) {}
					}
					break;
				}
				default: {
					break;
				}
			}
		}
	}

	// Pushes the last word of an over-wide line to the right edge
	private void drawTextOnASpecifiedArea(String paraString,Canvas canvas,Paint textPaint,float drawingWidth,float posX,float posY) {
		// A line wider than 95% of the width is split at its last space when that space is past
		// index 0. The tail keeps its leading space and is drawn so it ends at posX +
		// drawingWidth. Example: with a width of 300 the limit is 285, so a 290-wide line is
		// split.
		if(textPaint.measureText(paraString) > 0.95F * drawingWidth){
			int indexOfLastSpace = paraString.lastIndexOf(' ');
			// A line with no space, or with its only space at index 0, is drawn unchanged.
			if(indexOfLastSpace > 0) {
				String extractedValue = paraString.substring(indexOfLastSpace);
				paraString = paraString.substring(0,indexOfLastSpace);
				canvas.drawText(paraString,posX,posY,textPaint);
				canvas.drawText(extractedValue,posX + drawingWidth - textPaint.measureText(extractedValue),posY,textPaint);
			}else{
				canvas.drawText(paraString,posX,posY,textPaint);
			}
		}else{
			canvas.drawText(paraString,posX,posY,textPaint);

		}
	}

	/**
	 * The float corners are truncated to ints, and the whole bitmap is scaled to fill the
	 * rectangle.
	 */
	private void drawTheImageOnASpecifiedArea(Bitmap bitmap,Paint paint,Canvas canvas,float lhsX,float lhsY, float rhsX,float rhsY){
		canvas.drawBitmap(bitmap,null,new Rect((int)lhsX,(int)lhsY,(int)rhsX,(int)rhsY),paint);
	}

	/**
	 * Takes effect at the next renderPage, which reapplies fontColor at its start.
	 */
	public void setFontColor(int fontColor,int crFontColor) {
		this.fontColor = fontColor;
		this.crFontColor = crFontColor;
	}

	/**
	 * New sizes apply to the next renderPage.
	 */
	public void setFontSizes(float titleFontSize,float headerFontSize,float paraFontSize,float pageHeaderFontSize) {
		this.titleFontSize = titleFontSize;
		this.headerFontSize = headerFontSize;
		this.paraFontSize = paraFontSize;
		this.pageHeaderFontSize = pageHeaderFontSize;
	}

	public void setLineSpacing(float lineSpacing) {
		this.lineSpacing = lineSpacing;
	}
}
