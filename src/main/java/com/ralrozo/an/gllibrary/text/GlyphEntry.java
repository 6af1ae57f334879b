/*
 * Holds one cached string's texture, size, UV rectangle, cell span and last-use stamp.
 */
package com.ralrozo.an.gllibrary.text;

class GlyphEntry {
    int texture;
    float width;
    float height;
    float u0;
    float v0;
    float u1;
    float v1;
    int page;
    int pinned;
    int row;
    int col;
    int endRow;
    int endCol;
    long lastUsed;
}
