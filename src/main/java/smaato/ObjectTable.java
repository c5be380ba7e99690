package smaato;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A rectangular table of objects, held as an array of row arrays. rowCount and columnCount track
 * its dimensions.
 */
public final class ObjectTable implements Persistable
{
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

	private int appendRow()
	{
		// allocate replaces cells, so the old array is kept to copy its row references across. The
		// new last row stays all nulls. With 3 rows this returns 3 and leaves 4.
		Object[][] tmp_cells = cells;
		int oldRowCount = rowCount;
		allocate(oldRowCount + 1, columnCount);
		Object[][] newCells = cells;

		for (int i = 0; i < oldRowCount; ++i)
			newCells[i] = tmp_cells[i];

		rowCount = oldRowCount + 1;

		return oldRowCount;
	}

	private void insertRow(int position)
	{
		if (position < 0 || position > rowCount)
			throw new ArrayIndexOutOfBoundsException();

		// Inserting at the end is delegated because the loop below would step one slot past the
		// end.
		if (position == rowCount)
		{
			appendRow();
			return;
		}

		int tmpRowCount = rowCount;
		Object[][] newCells = new Object[tmpRowCount + 1][];
		Object[][] tmp = cells;

		for (int i = 0, j = 0; i < newCells.length; ++i)
		{
			// Rows from position onward shift down by one. Rows A, B, C with position 1 become A,
			// new, B, C.
			if (i == position)
			{
				newCells[i] = new Object[columnCount];
				++i;
			}

			newCells[i] = tmp[j++];
		}

		rowCount = tmpRowCount + 1;
		cells = newCells;
	}

	private void removeRow(int position)
	{
		if (position < 0 || position > rowCount)
			throw new ArrayIndexOutOfBoundsException();

		int tmpRowCount = rowCount;
		// On an empty table the size is -1, and NegativeArraySizeException is thrown.
		Object[][] newCells = new Object[tmpRowCount - 1][columnCount];
		Object[][] tmp = cells;

		for (int i = 0, j = 0; i < newCells.length; ++i)
		{
			// Skips the removed row. A, B, C with position 1 become A, C.
			if (j == position)
				++j;

			newCells[i] = tmp[j];
			++j;
		}

		rowCount = tmpRowCount - 1;
		cells = newCells;
	}

	private int appendColumn()
	{
		Object[][] temp = cells;
		int originalColumnCount = columnCount;

		// Rows are widened in place and keep their values, and the new last column is null.
		for (int i = 0; i < temp.length; ++i)
		{
			Object[] tmp = temp[i];
			Object[] tmp2 = new Object[originalColumnCount + 1];
			System.arraycopy(tmp, 0, tmp2, 0, originalColumnCount);
			temp[i] = tmp2;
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

		int rowCount = this.rowCount;
		int columnCount = this.columnCount + 1;
		Object[][] newCells = new Object[rowCount][columnCount];
		Object[][] tmp = cells;

		for (int i = 0; i < rowCount; ++i)
		{
			Object[] r1 = tmp[i];
			Object[] r2 = newCells[i];
			int k = 0;

			for (int j = 0; j < columnCount; ++j)
			{
				// The target slot is skipped and stays null. Row [a, b] with position 0 becomes
				// [null, a, b].
				if (j == position)
					j = j + 1;

				r2[j] = r1[k];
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

		int tmpColumnCount = columnCount;
		int newColumnCount = tmpColumnCount - 1;
		Object[][] tmp = cells;

		for (int i = 0; i < rowCount; ++i)
		{
			Object[] r1 = tmp[i];
			Object[] r2 = new Object[newColumnCount];

			for (int j = 0, k = 0; j < newColumnCount; ++j)
			{
				// Skips the removed cell. [a, b, c] with position 1 becomes [a, c].
				if (k == position)
					++k;

				r2[j] = r1[k];
				++k;
			}

			tmp[i] = r2;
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

	private Object getCells()[][]
	{
		return cells;
	}

	// FORMAT: int marker (90): int Height: int Width: data
	public final void write(DataOutputStream out) throws IOException
	{
		// read expects this same order: the marker, height and width ints, then the cells row by
		// row.
		out.writeInt(FORMAT_MARKER);

		final int h = rowCount;
		final int w = columnCount;

		out.writeInt(h);
		out.writeInt(w);

		Object[][] data = cells;

		for (int i = 0; i < h; ++i)
			for (int j = 0; j < w; ++j)
				ObjectSerializer.writeObject(data[i][j], out);
	}

	public final void read(DataInputStream in) throws IOException
	{
		in.readInt();
		final int h = in.readInt();
		final int w = in.readInt();

		if (h < 0 || w < 0)
			throw new IOException("Invalid table size");

		Vector rows = new Vector();
		Vector row = new Vector();

		for (int i = 0; i < h; ++i)
		{
			// One Vector is reused, but each row is copied into a fresh array, so rows share no
			// storage.
			row.removeAllElements();
			for (int j = 0; j < w; ++j)
				row.addElement(ObjectSerializer.readObject(in));

			Object[] r = new Object[w];
			row.copyInto(r);
			rows.addElement(r);
		}

		Object[][] data = new Object[h][];
		rows.copyInto(data);

		// Fields change only after every cell is read, so an IOException partway through leaves
		// the previous contents in place.
		cells = data;
		rowCount = h;
		columnCount = w;
	}
}
