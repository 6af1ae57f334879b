/*
 * Finds a hint region on the current board. It copies each Board cell's tile type and enabled flag
 * into a private Cell grid, asks ChainFinder for a start point, then flood-fills from it. Each
 * cell reached is appended to regionPoints and gets showHint set on the Board. The two public
 * entry points differ only in how they pick the start; both first clear the hover and hint flags
 * on every Board cell, so calling either discards any earlier hint.
 */
package com.ralrozo.an.board;

import android.graphics.Point;

import com.ralrozo.tappedgeo.Board;

import java.util.ArrayList;

public class RegionFinder {
	public static Point scratchPoint = new Point();
	private static Cell[][] cells = new Cell[9][9];
	public static ArrayList<Point> regionPoints = new ArrayList<Point>();
	public static void findRegion() {
		ChainFinder.reset();
		for(int row=0;row<9;++row) {
			for(int col=0;col<9;++col) {
				Board.cells[row][col].isHovered=false;
				Board.cells[row][col].hintShown=false;
				Board.cells[row][col].showHint=false;
				// A new Cell each call gives fresh visited flags, so an earlier fill cannot block
				// this one.
				cells[row][col] = new Cell();
				cells[row][col].tileType = Board.cells[row][col].tileType;
				cells[row][col].active = Board.cells[row][col].enabled;
				cells[row][col].visited = false;
			}
		}
		
		Point pt = ChainFinder.findBestTap();
		regionPoints.clear();
		floodFill(pt.x,pt.y);
	}
	public static void findRegionIfValid() {
		ChainFinder.reset();
		for(int row=0;row<9;++row) {
			for(int col=0;col<9;++col) {
				Board.cells[row][col].isHovered=false;
				Board.cells[row][col].hintShown=false;
				Board.cells[row][col].showHint=false;
				cells[row][col] = new Cell();
				cells[row][col].tileType = Board.cells[row][col].tileType;
				cells[row][col].active = Board.cells[row][col].enabled;
				cells[row][col].visited = false;
			}
		}
		
		Point pt = ChainFinder.findChains();
		regionPoints.clear();
		// The fill is skipped only when both coordinates are -1, leaving regionPoints empty after
		// the clear above.
		if(pt.x !=-1 || pt.y !=-1) {
			floodFill(pt.x,pt.y);
		}
	}
	public static void addPoint(int r, int c) {
		regionPoints.add(new Point(r,c));
		Board.cells[r][c].showHint=true;
	}	
	// Collects all active cells of the same type connected to (row, col), including diagonals
	private static void floodFill(int row, int col) {
		if(row-1>=0 && row-1<9) {
			for(int i=-1;i<=1;++i) {
				if(col+i>=0 && col+i<9) {
					if(cells[row-1][col+i].tileType==cells[row][col].tileType &&
							cells[row-1][col+i].active && !cells[row-1][col+i].visited) {
						addPoint(row-1,col+i);
						cells[row-1][col+i].visited = true;
						floodFill(row-1,col+i);
					}
				}
			}
		}
		if(row+1>=0 && row+1<9) {
			for(int i=-1;i<=1;++i) {
				if(col+i>=0 && col+i<9) {
					if(cells[row+1][col+i].tileType==cells[row][col].tileType &&
							cells[row+1][col+i].active && !cells[row+1][col+i].visited) {
						addPoint(row+1,col+i);
						cells[row+1][col+i].visited = true;
						floodFill(row+1,col+i);
					}
				}
			}
		}
		// This row test always holds for an in-range row; the i == 0 step reaches the cell itself,
		// so an active start cell is added even with no matching neighbour.
		if(row>=0 && row<9) {
			for(int i=-1;i<=1;++i) {
				if(col+i>=0 && col+i<9) {
					if(cells[row][col+i].tileType==cells[row][col].tileType &&
							cells[row][col+i].active && !cells[row][col+i].visited) {
						addPoint(row,col+i);
						cells[row][col+i].visited = true;
						floodFill(row,col+i);
					}
				}
			}
		}
	}
}
