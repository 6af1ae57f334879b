/*
 * Manages one 1024×1024 ARGB bitmap split into a 32×32 grid of 32-pixel cells, and finds room for
 * rectangles by first fit. allocate rounds the size up to whole cells, scans top-left positions
 * row by row, and marks the first fully free block as occupied. On success it overwrites the
 * origin and span fields with that block, and callers read them straight after the call.
 */
package com.ralrozo.an.gllibrary.text;

import android.graphics.Bitmap;

public class AtlasPage {
    int pageIndex;
    float originX;
    float originY;
    int textureId;
    Bitmap bitmap;
    int startRow;
    int endRow;
    int startCol;
    int endCol;
    final Cell[][] cells = new Cell[1024 / 32][1024 / 32];
    int kind;

    public AtlasPage() {
        this.init();
    }

    private void init() {
        int i;
        this.bitmap = Bitmap.createBitmap((int)1024, (int)1024, (Bitmap.Config)Bitmap.Config.ARGB_8888);
        for (i = 0; i < 1024 / 32; ++i) {
            for (int j = 0; j < 1024 / 32; ++j) {
                this.cells[i][j] = new Cell();
            }
        }
    }

    /**
     * Example: w 100 and h 40 need 4 columns and 2 rows, so on an empty page it marks rows 0–1 and
     * columns 0–3 and sets the origin to (0, 0). A zero width or height needs no cells and
     * succeeds at (0, 0) without marking any. A size over 1024 on either axis fails.
     */
    public boolean allocate(float w, float h) {
        int rowsNeeded = (int)Math.ceil((float)(h / 32.0f));
        int colsNeeded = (int)Math.ceil((float)(w / 32.0f));
        int startRow = -1;
        int startCol = -1;
        for (int row = 0; row < 1024 / 32; ++row) {
            for (int col = 0; col < 1024 / 32; ++col) {
                if (!this.isRegionFree(row, col, rowsNeeded, colsNeeded)) continue;
                startRow = row;
                startCol = col;
                break;
            }
            // The inner break leaves only the column loop, so this check stops the row scan once a
            // spot is found.
            if (startCol == -1 || startRow == -1) continue;
            break;
        }
        if (startCol != -1 && startRow != -1) {
            for (int row = startRow; row < startRow + rowsNeeded; ++row) {
                for (int col = startCol; col < startCol + colsNeeded; ++col) {
                    this.cells[row][col].occupied = true;
                }
            }
            this.originX = (float)(startCol * 32);
            this.originY = (float)(startRow * 32);
            this.startRow = startRow;
            this.startCol = startCol;
            this.endRow = startRow + rowsNeeded;
            this.endCol = startCol + colsNeeded;
            return true;
        }
        return false;
    }

    private boolean isRegionFree(int startRow, int startCol, int rowsNeeded, int colsNeeded) {
        for (int row = startRow; row < startRow + rowsNeeded; ++row) {
            for (int col = startCol; col < startCol + colsNeeded; ++col) {
                if (!this.inBounds(row, col)) {
                    return false;
                }
                if (!this.cells[row][col].occupied) continue;
                return false;
            }
        }
        return true;
    }

    private boolean inBounds(int row, int col) {
        return row < 1024 / 32 && row >= 0 && col < 1024 / 32 && col >= 0;
    }
}
