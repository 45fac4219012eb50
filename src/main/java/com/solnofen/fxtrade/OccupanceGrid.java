package com.solnofen.fxtrade;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple 2D grid where each element is a boolean. This grid is comprised using an ArrayList of 
 * Booleans stored in another ArrayList. The first dimension of the grid is the outer array list and 
 * the second dimension is the inner dimension. 
 */
public class OccupanceGrid {
	
	private List<ArrayList<Boolean>> grid = new ArrayList<ArrayList<Boolean>>();
	
	public OccupanceGrid(int numColumns, int numRows){
		
		for (int i = 0; i < numColumns; i++) {
			ArrayList<Boolean> column = new ArrayList<Boolean>(); 
			for (int j = 0; j < numRows; j++) {
				column.add(false);
			}
			grid.add(column);
		}
	}
	
	/**
	 * Copy Constructor
	 * @param other
	 */
	public OccupanceGrid(OccupanceGrid other) {
		// This makes a deep copy into new lists, so later changes to either grid do not affect the
		// other.
		for (int i = 0; i < other.getNumCellX(); i++) {
			ArrayList<Boolean> column = new ArrayList<Boolean>(); 
			for (int j = 0; j < other.getNumCellY(); j++) {
				column.add(other.isOccupiedAt(i, j));
			}
			grid.add(column);
		}
	}
	
	@Override
	public String toString(){
		String text = "";
		// Each printed line is one column, meaning one x value, not one row.
		for (int i = 0; i < grid.size(); i++) {
			for (int j = 0; j < grid.get(i).size(); j++) {
				text += grid.get(i).get(j) ? "t" : "f";
				text += " ";
			}
			text += "\n";
		}
		return text;
	}
	
	/**
	 * x selects the column and y the cell within it. Indices out of range throw.
	 */
	public boolean isOccupiedAt(int x, int y){
		return grid.get(x).get(y);
	}
	
	public int getNumCellX(){
		return grid.size();
	}
	public int getNumCellY(){
		// Reads column 0, so this throws on a grid with no columns. It assumes all columns share
		// one height, which addRow preserves.
		return grid.get(0).size();
	}
	
	public void setOccupied(int x, int y, boolean isOccupied){
		grid.get(x).set(y, isOccupied);
	}
	
	/**
	 * Add a row y to the grid. The boolean value at each cell will be set to false.
	 */
	public void addRow(){
		// Appends false to every column, so each column grows by one cell.
		for (int i = 0; i < grid.size(); i++) {
			grid.get(i).add(false);
		}
	}
}
