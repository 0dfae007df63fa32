package com.alvavo.asimplelauncher;

/**
 * The home grid's row and column counts, as fixGridSizing sets them.
 */
public class GridInfo {

    private int rowCount;
    private int columnCount;

    /**
     * Counts are stored as given; nothing here checks that they are positive.
     */
    public GridInfo(int rowCount, int columnCount) {
        this.rowCount = rowCount;
        this.columnCount = columnCount;
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getColumnCount() {
        return columnCount;
    }
}
