/*
 * Hands out rectangles on two shared 1024-pixel atlas pages and frees them again. Callers of
 * allocate get back the page object itself. Its origin and cell-span fields describe only the
 * latest successful allocation, so they must be read before the next call. When space runs out, it
 * calls back into TextRenderer to evict cached strings, first stale unpinned ones and then all of
 * page 1, and retries after each step.
 */
package com.ralrozo.an.gllibrary.text;

import android.graphics.Bitmap;

class AtlasManager {
    /**
     * Index 0 is used only by kind 1 requests, and index 1 serves every kind. Pages are created on
     * first use.
     */
    public static final AtlasPage[] pages = new AtlasPage[2];

    /**
     * Returns null when even a cleared page 1 cannot fit the request, for example when either size
     * is above 1024.
     */
    static AtlasPage allocate(float w, float h, int kind) {
        if (kind == 1) {
            if (pages[0] == null) {
                AtlasManager.pages[0] = new AtlasPage();
            }
            pages[0].kind = kind;
            if (pages[0].allocate(w, h)) {
                pages[0].pageIndex = 0;
                return pages[0];
            }
            if (pages[1] == null) {
                AtlasManager.pages[1] = new AtlasPage();
            }
            pages[1].kind = kind;
            if (pages[1].allocate(w, h)) {
                pages[1].pageIndex = 1;
                return pages[1];
            }
            TextRenderer.evictStale();
            pages[1].kind = kind;
            if (pages[1].allocate(w, h)) {
                pages[1].pageIndex = 1;
                return pages[1];
            }
            // Last resort: drops every unpinned entry and every entry on page 1, then frees page
            // 1's cells.
            TextRenderer.evictPage(1);
            if (pages[1].allocate(w, h)) {
                pages[1].pageIndex = 1;
                return pages[1];
            }
        } else {
            if (pages[1] == null) {
                AtlasManager.pages[1] = new AtlasPage();
            }
            pages[1].kind = kind;
            if (pages[1].allocate(w, h)) {
                pages[1].pageIndex = 1;
                return pages[1];
            }
            TextRenderer.evictStale();
            pages[1].kind = kind;
            if (pages[1].allocate(w, h)) {
                pages[1].pageIndex = 1;
                return pages[1];
            }
            TextRenderer.evictPage(1);
            if (pages[1].allocate(w, h)) {
                pages[1].pageIndex = 1;
                return pages[1];
            }
        }
        return null;
    }

    static Bitmap getBitmap(int page) {
        if (pages[page] != null) {
            return pages[page].bitmap;
        }
        return null;
    }

    static void recycleAll() {
        for (AtlasPage atlasPage : pages) {
            if (atlasPage != null && atlasPage.bitmap != null) {
                atlasPage.bitmap.recycle();
                atlasPage.bitmap = null;
            }
        }
    }

    /**
     * End row and column are exclusive and are not bounds-checked, and the page must already
     * exist.
     */
    static void clearRegion(int page, int startRow, int startCol, int endRow, int endCol) {
        for (int i = startRow; i < endRow; ++i) {
            for (int j = startCol; j < endCol; ++j) {
                pages[page].cells[i][j].occupied = false;
            }
        }
    }
}
