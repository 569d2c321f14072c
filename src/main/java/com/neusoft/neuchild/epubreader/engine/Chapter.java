/*
 * Represents one EPUB chapter whose page count stays -1 until something sets it, plus a
 * ChapterPosition cursor that steps page by page across chapters. The cursor reads the chapter
 * list from the EpubKernel singleton on every step, so moving forward needs the current chapter's
 * page count to be set first. goNext and goPre change the cursor in place, while getNextPosition
 * and getPrePosition return a new position, or null at either end.
 */
package com.neusoft.neuchild.epubreader.engine;

import com.neusoft.neuchild.epubreader.util.NeuLog;

import java.util.List;

public class Chapter {
    /**
     * -1 means not yet counted; resetPageData restores it, after which getNextPosition returns
     * null from this chapter.
     */
    private int pageCount = -1; // 总共记录的页面个数
    private String spinePath;
    private String name;
    private String href;


    public Chapter(String sp, String n, String href) {
        spinePath = sp;
        name = n;
        this.href = href;

    }

    public String getName() {
        return name;
    }

    public String getSpinePath() {
        return spinePath;
    }

    public String getHref() {
        return href;
    }

    public void resetPageData() {
        pageCount = -1;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    /**
     * Zero-based chapter and page indices; isSuccess reports whether a backward step landed on a
     * chapter with a known page count.
     */
    public static class ChapterPosition {
        public int chapterIndex = 0;
        public int pageIndex = 0;
        public boolean isSuccess = true;

        public ChapterPosition() {

        }

        public ChapterPosition(int chapterIndex, int pageIndex) {
            this.chapterIndex = chapterIndex;
            this.pageIndex = pageIndex;
        }

        public boolean isFirstPage() {
            return chapterIndex == 0 && pageIndex == 0;
        }

        public boolean isLastPage() {
            // Only the last chapter can hold the last page; there the answer comes from
            // getNextPosition, which also returns null while that chapter's count is unknown.
            final int ChapterNum = EpubKernel.getInstance().getTotalChapter();
            if (chapterIndex < ChapterNum - 1)
                return false;
            return getNextPosition() == null;

        }

        /**
         * Copies only the two indices, so isSuccess on this object is never updated; callers
         * needing it must use getPrePosition.
         */
        public boolean goPre() {
            ChapterPosition position = getPrePosition();
            if (position != null) {
                NeuLog.d("isdore", "goPre ch:" + chapterIndex + " page:" + pageIndex + " ----> ch:" + position.chapterIndex + " page:" + position.pageIndex);
                chapterIndex = position.chapterIndex;
                pageIndex = position.pageIndex;
                return true;
            } else {
                return false;
            }
        }
        public boolean goNext() {
            ChapterPosition position = getNextPosition();
            if (position != null) {
                NeuLog.d("isdore", "goNext ch:" + chapterIndex + " page:" + pageIndex + " ----> ch:" + position.chapterIndex + " page:" + position.pageIndex);
                chapterIndex = position.chapterIndex;
                pageIndex = position.pageIndex;
                return true;
            } else {
                return false;
            }
        }

        public ChapterPosition getNextPosition() {
            List<Chapter> chapterList = EpubKernel.getInstance().getChapterList();
            // An out-of-range index, including a negative one, yields null rather than an
            // exception.
            if (chapterIndex < 0 || chapterIndex >= chapterList.size()) {
                return null;
            }
            ChapterPosition position = new ChapterPosition();
            int pageCount = chapterList.get(chapterIndex).getPageCount();
            // A chapter with count -1 or 0 blocks forward movement.
            if (pageCount <= 0) {
                return null;
            }
            // With pageCount 5, page 3 becomes page 4, while page 4 or beyond moves to page 0 of
            // the next chapter, or returns null in the last chapter.
            if (pageIndex >= pageCount - 1) {
                if (chapterIndex < chapterList.size() - 1) {
                    position.chapterIndex = chapterIndex + 1;
                    position.pageIndex = 0;
                } else {
                    return null;
                }
            } else {
                position.chapterIndex = chapterIndex;
                position.pageIndex = pageIndex + 1;
            }
            return position;
        }

        public ChapterPosition getPrePosition() {
            List<Chapter> chapterList = EpubKernel.getInstance().getChapterList();
            if (chapterIndex < 0 || chapterIndex >= chapterList.size()) {
                return null;
            }
            ChapterPosition position = new ChapterPosition();
            // The current chapter's own page count is not consulted when stepping back.
            if (pageIndex == 0) {
                if (chapterIndex > 0) {
                    position.chapterIndex = chapterIndex - 1;
                    position.pageIndex = 0;
                    int pageCount = chapterList.get(position.chapterIndex).getPageCount();
                    // An unknown previous count (-1) falls back to page 0 with isSuccess false; a
                    // count of 0 gives page 0 with isSuccess true; a count of 7 gives page 6.
                    if(pageCount <= 0) {
                        if(pageCount == -1){
                            position.isSuccess = false;
                        }else{
                            position.isSuccess = true;
                        }
                        position.pageIndex = 0;
                    } else {
                        position.pageIndex = pageCount - 1;
                    }
                } else {
                    return null;
                }
            } else {
                position.chapterIndex = chapterIndex;
                position.pageIndex = pageIndex - 1;
            }
            return position;
        }
    }
}
