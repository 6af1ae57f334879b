/*
 * Marks whether one 32-pixel square of an atlas page is taken.
 */
package com.ralrozo.an.gllibrary.text;

class Cell {
    boolean occupied;
}
