/*
 * Speech bubble that wraps text into a bordered box drawn above a point, with a tail beneath it. A
 * single-text bubble counts down a frame budget in advance(), which returns true when the budget
 * runs out. A paged bubble shows each page for frameDelay units of now(); after the last page it
 * hides during a pause and then restarts at page 0. layout() recomputes the lines and box size for
 * each page, and paint() draws from them.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import unnamed.GameCanvas;

 public final class SpeechBubble {
     private int remainingFrames;
     private int pauseFrames;
     private int frameDelay = 0;
     private long startTime;
     private long pauseStart;
     private int textX;
     private int textY;
     private int boxHeight;
     private int boxWidth;
     private String[] lines;
     private String[] pages;
     public static Image frameSprite;
     public static Image tailSprite;
     private byte pageIndex;
     private byte repeatCount;
     public boolean useSmallFont;
 
     public SpeechBubble() {
     }
 
     public SpeechBubble(int duration, String text) {
         this.layout(duration, text);
     }
 
     /**
      * A repeatCount of -1 makes the pages loop instead of ending; pageIndex 1 points at the page
      * after the one laid out here.
      */
     public SpeechBubble(int delay, String[] pages, int pause) {
         this.pauseFrames = pause;
         this.frameDelay = delay;
         this.pages = pages;
         this.layout(delay, pages[0]);
         this.pageIndex = 1;
         this.repeatCount = -1;
     }
 
     public final void setPosition(int x, int y) {
         // The box is centred 5 px right of x, with its bottom edge at y.
         this.textX = x + 5;
         this.textY = y;
     }
 
     public final boolean advance() {
         if (this.pages == null) {
             if (this.remainingFrames > 0) {
                 --this.remainingFrames;
             }
 
             // With a duration of 0 the bubble reports finished on the first call.
             if (this.remainingFrames == 0) {
                 return true;
             }
         } else if (main.GameScreen.now() - this.startTime > this.frameDelay) {
             if (this.pageIndex >= this.pages.length) {
                 if (this.repeatCount != -1) {
                     return true;
                 }
 
                 // The pause starts on the first call after the last page's delay and lasts
                 // pauseFrames units of now(); paint hides the bubble meanwhile.
                 if (this.pauseStart == 0L) {
                     this.pauseStart = main.GameScreen.now();
                 }
 
                 if (main.GameScreen.now() - this.pauseStart <= this.pauseFrames) {
                     return false;
                 }
 
                 this.pageIndex = 0;
                 this.pauseStart = 0L;
             }
 
             // Laying out with duration 0 resets startTime, so each page's delay counts from the
             // moment it appears.
             this.layout(0, this.pages[this.pageIndex]);
             this.pageIndex++;
         }
 
         return false;
     }
 
     private void layout(int duration, String text) {
         this.boxWidth = 80;
         // Text wraps to 55 px; the box is the line count times the font height, plus 4 px of
         // margin at the top and at the bottom.
         this.lines = Fonts.textFont.wrap(text, this.boxWidth - 25);
         this.boxHeight = Fonts.textFont.getHeight() * this.lines.length + 4 + 4;
         if (this.boxHeight < 0) {
             this.boxHeight = 0;
         }
 
         // A single line shrinks the box to its text width plus 20, so 40 px of text gives 60; a
         // box is never narrower than 30 px.
         if (this.lines.length == 1) {
             this.boxWidth = Fonts.textFont.stringWidth(this.lines[0]) + 20;
         }
 
         if (this.boxWidth < 30) {
             this.boxWidth = 30;
         }
 
         this.remainingFrames = duration;
         this.startTime = main.GameScreen.now();
     }
 
     public final void paint(ScaledGraphics graphics) {
         if (this.pauseStart == 0L || main.GameScreen.now() - this.pauseStart > this.pauseFrames) {
             int boxLeft = this.textX - this.boxWidth / 2;
             int boxTop = this.textY - this.boxHeight;
             int height = this.boxHeight;
             int width = this.boxWidth;
             int top = boxTop;
             int left = boxLeft;
             ScaledGraphics g = graphics;
             // The corners are the 3x3 cells at y 0, 3, 6 and 9 of frameSprite; 1 px black edges
             // and a white fill cover the rest.
             graphics.drawRegion(frameSprite, 0, 0, 3, 3, 0, boxLeft, boxTop, 0);
             g.drawRegion(frameSprite, 0, 3, 3, 3, 0, left + width - 3, top, 0);
             g.drawRegion(frameSprite, 0, 6, 3, 3, 0, left + width - 3, top + height - 3, 0);
             g.drawRegion(frameSprite, 0, 9, 3, 3, 0, left, top + height - 3, 0);
             g.setColor(0);
             g.fillRect(left + 3, top, width - 6, 1);
             g.fillRect(left + 3, top + height - 1, width - 6, 1);
             g.fillRect(left, top + 3, 1, height - 6);
             g.fillRect(left + width - 1, top + 3, 1, height - 6);
             g.setColor(-1);
             g.fillRect(left + 3, top + 1, width - 6, 2);
             g.fillRect(left + 3, top + height - 3, width - 6, 2);
             g.fillRect(left + 1, top + 3, width - 2, height - 6);
             graphics.drawImage(tailSprite, this.textX, this.textY - 1, 17);
             // Lines are spaced by the title font height and centred as a block on the middle of
             // the box, whichever bubble font draws them.
             int lineHeight = Fonts.titleFont.getHeight();
 
             for(int i = 0; i < this.lines.length; ++i) {
                 if (this.useSmallFont) {
                     Fonts.bubblePlainFont.drawString(graphics, this.lines[i], this.textX - this.boxWidth / 2 + this.boxWidth / 2, this.textY - this.boxHeight / 2 + i * lineHeight - this.lines.length * lineHeight / 2, 2);
                 } else {
                     Fonts.bubbleFont.drawString(graphics, this.lines[i], this.textX - this.boxWidth / 2 + this.boxWidth / 2, this.textY - this.boxHeight / 2 + i * lineHeight - this.lines.length * lineHeight / 2, 2);
                 }
             }
         }
     }
 }
