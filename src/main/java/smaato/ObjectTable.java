/*
 * Keeps a rectangular grid of objects as an array of row arrays, with rowCount and columnCount
 * kept in step with it. Rows and columns are added or removed by building new arrays. Cells that
 * have not been set are null. write and read store the grid as a marker, the row count, the column
 * count, and then every cell in row order through ObjectSerializer.
 */
package smaato;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class ObjectTable implements Persistable
{
	/**
	 * write puts this marker first; read reads it back without checking it.
	 */
	private static final int FORMAT_MARKER = 90;
	private int rowCount;
	private int columnCount;

	private Object[][] cells;

	public ObjectTable()
	{
		this(0, 0);
	}

	private ObjectTable(int rowCount, int columnCount)
	{
		allocate(rowCount, columnCount);
	}

	/**
	 * Replaces the grid with a new one filled with nulls and resets both counts, so a caller that
	 * keeps its data must copy the old rows back afterwards.
	 */
	private void allocate(int rowCount, int columnCount)
	{
		cells = new Object[rowCount][columnCount];
		this.rowCount = rowCount;
		this.columnCount = columnCount;
	}

	private int getRowCount()
	{
		return rowCount;
	}

	private int getColumnCount()
	{
		return columnCount;
	}

	/**
	 * Returns the index of the new, empty last row; with 3 rows it returns 3, and the count
	 * becomes 4.
	 */
	private int appendRow()
	{
		Object[][] oldCells = cells;
		int oldRowCount = rowCount;
		allocate(oldRowCount + 1, columnCount);

		for (int i = 0; i < oldRowCount; ++i)
			cells[i] = oldCells[i];

		rowCount = oldRowCount + 1;

		return oldRowCount;
	}

	private void insertRow(int position)
	{
		if (position < 0 || position > rowCount)
			throw new ArrayIndexOutOfBoundsException();

		if (position == rowCount)
		{
			appendRow();
			return;
		}

		Object[][] newCells = new Object[rowCount + 1][];

		// When i reaches position, an empty row goes in and i moves on, so old rows shift down one
		// place; with 2 rows and position 0 the result is new, cells[0], cells[1].
		for (int i = 0, j = 0; i < newCells.length; ++i)
		{
			if (i == position)
			{
				newCells[i] = new Object[columnCount];
				++i;
			}

			newCells[i] = cells[j++];
		}

		rowCount++;
		cells = newCells;
	}

	private void removeRow(int position)
	{
		if (position < 0 || position > rowCount)
			throw new ArrayIndexOutOfBoundsException();

		Object[][] newCells = new Object[rowCount - 1][columnCount];

		// Copies every old row except the one at position; with 3 rows and position 1 the result
		// is cells[0], cells[2].
		for (int i = 0, j = 0; i < newCells.length; ++i)
		{
			if (j == position)
				++j;

			newCells[i] = cells[j];
			++j;
		}

		rowCount--;
		cells = newCells;
	}

	/**
	 * Widens each row by one null cell and returns the index of the new column.
	 */
	private int appendColumn()
	{
		int originalColumnCount = columnCount;

		for (int i = 0; i < cells.length; ++i)
		{
			Object[] newRow = new Object[originalColumnCount + 1];
			System.arraycopy(cells[i], 0, newRow, 0, originalColumnCount);
			cells[i] = newRow;
		}

		columnCount = originalColumnCount + 1;
		return originalColumnCount;
	}

	private void insertColumn(int position)
	{
		if (position < 0 || position > columnCount)
			throw new ArrayIndexOutOfBoundsException();

		if (position == columnCount)
		{
			appendColumn();
			return;
		}

		// These locals hide the fields and hold the size after the insert.
		int rowCount = this.rowCount;
		int columnCount = this.columnCount + 1;
		Object[][] newCells = new Object[rowCount][columnCount];

		for (int i = 0; i < rowCount; ++i)
		{
			Object[] oldRow = cells[i];
			Object[] newRow = newCells[i];
			int k = 0;

			// j jumps over position and leaves that cell null; with width 2 and position 0, the
			// old cells go to indexes 1 and 2.
			for (int j = 0; j < columnCount; ++j)
			{
				if (j == position)
					j = j + 1;

				newRow[j] = oldRow[k];
				++k;
			}
		}

		this.columnCount = columnCount;
		cells = newCells;
	}

	private void removeColumn(int position)
	{
		if (position < 0 || position > columnCount)
			throw new ArrayIndexOutOfBoundsException();

		int newColumnCount = columnCount - 1;

		for (int i = 0; i < rowCount; ++i)
		{
			Object[] oldRow = cells[i];
			Object[] newRow = new Object[newColumnCount];

			for (int j = 0, k = 0; j < newColumnCount; ++j)
			{
				if (k == position)
					++k;

				newRow[j] = oldRow[k];
				++k;
			}

			cells[i] = newRow;
		}

		columnCount = newColumnCount;
	}

	private void setCell(int row, int column, Object value)
	{
		cells[row][column] = value;
	}

	private Object getCell(int row, int column)
	{
		return cells[row][column];
	}

	/**
	 * Returns the grid array itself, so writes through it change this table.
	 */
	private Object getCells()[][]
	{
		return cells;
	}

	// FORMAT: int marker (90): int Height: int Width: data
	public final void write(DataOutputStream out) throws IOException
	{
		out.writeInt(FORMAT_MARKER);

		out.writeInt(rowCount);
		out.writeInt(columnCount);

		for (int i = 0; i < rowCount; ++i)
			for (int j = 0; j < columnCount; ++j)
				ObjectSerializer.writeObject(cells[i][j], out);
	}

	public final void read(DataInputStream in) throws IOException
	{
		in.readInt();
		final int h = in.readInt();
		final int w = in.readInt();

		// Negative sizes are rejected before anything is allocated.
		if (h < 0 || w < 0)
			throw new IOException("Invalid table size");

		Vector rows = new Vector();
		Vector row = new Vector();

		for (int i = 0; i < h; ++i)
		{
			// One Vector is reused for every row; it is cleared for each row, and its contents are
			// copied into a new array so that rows share no storage.
			row.removeAllElements();
			for (int j = 0; j < w; ++j)
				row.addElement(ObjectSerializer.readObject(in));

			Object[] r = new Object[w];
			row.copyInto(r);
			rows.addElement(r);
		}

		Object[][] data = new Object[h][];
		rows.copyInto(data);

		// The fields change only after every cell has been read, so an IOException during reading
		// leaves the earlier contents in place.
		cells = data;
		rowCount = h;
		columnCount = w;
	}
}
