package dhq.io.wrap;

import java.io.DataInput;
import java.io.IOException;

/**
 * Abstract base that forwards every DataInput call unchanged to the wrapped input, so a subclass
 * overrides only the reads it needs to change and inherits plain delegation for the rest.
 */
public abstract class DataInputWrapper implements DataInput
{
	/**
	 * The encapsulated DataInput
	 */
	public final DataInput input;

	/** 
	 * @see java.io.DataInput#readFully(byte[])
	 */
	public void readFully(byte[] bytes) throws IOException
	{
		// Blocks until the whole array is filled; per the DataInput contract an EOFException is
		// thrown if the input ends first.
		input.readFully(bytes);
	}

	/**
	 * @see java.io.DataInput#readFully(byte[], int, int)
	 */
	public void readFully(byte[] bytes, int offset, int length)
			throws IOException
	{
		// Fills only the given range of the array, which must lie within the array bounds; bytes
		// outside it are left as they were.
		input.readFully(bytes, offset, length);
	}

	/**
	 * Constructs this object wrapping the given DataInput
	 * @param input the wrapped DataInput.
	 */
	public DataInputWrapper(DataInput input) 
	{
		// The wrapped input is stored as given; a null input is accepted here and only fails on
		// the first read.
		this.input = input;
	}

	/** 
	 * @see java.io.DataInput#readBoolean()
	 */
	public boolean readBoolean() throws IOException
	{
		return input.readBoolean();
	}

	/** 
	 * @see java.io.DataInput#readByte()
	 */
	public byte readByte() throws IOException
	{
		return input.readByte();
	}

	/** 
	 * @see java.io.DataInput#readChar()
	 */
	public char readChar() throws IOException
	{
		return input.readChar();
	}

	/** 
	 * @see java.io.DataInput#readDouble()
	 */
	public double readDouble() throws IOException
	{
		return input.readDouble();
	}

	/** 
	 * @see java.io.DataInput#readFloat()
	 */
	public float readFloat() throws IOException
	{
		return input.readFloat();
	}

	/** 
	 * @see java.io.DataInput#readInt()
	 */
	public int readInt() throws IOException
	{
		return input.readInt();
	}

	/** 
	 * @see java.io.DataInput#readLine()
	 */
	public String readLine() throws IOException
	{
		// Delegated as is, so any line-ending and character handling comes from the wrapped input.
		return input.readLine();
	}

	/** 
	 * @see java.io.DataInput#readLong()
	 */
	public long readLong() throws IOException
	{
		return input.readLong();
	}

	/** 
	 * @see java.io.DataInput#readShort()
	 */
	public short readShort() throws IOException
	{
		return input.readShort();
	}

	/** 
	 * @see java.io.DataInput#readUTF()
	 */
	public String readUTF() throws IOException
	{
		return input.readUTF();
	}

	/** 
	 * @see java.io.DataInput#readUnsignedByte()
	 */
	public int readUnsignedByte() throws IOException
	{
		return input.readUnsignedByte();
	}

	/** 
	 * @see java.io.DataInput#readUnsignedShort()
	 */
	public int readUnsignedShort() throws IOException
	{
		return input.readUnsignedShort();
	}

	/** 
	 * @see java.io.DataInput#skipBytes(int)
	 */
	public int skipBytes(int count) throws IOException
	{
		// The returned count may be less than requested, so callers must check it rather than
		// assume the full skip.
		return input.skipBytes(count);
	}
}
