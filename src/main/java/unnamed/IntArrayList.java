/*
 * Stores ints unboxed in a growable array: only the first size entries of elements count, and
 * unused slots keep stale values. Boxed List calls such as add, get and set unbox or box and share
 * the same checks and growth rule as the int methods. Every structural change bumps modCount.
 * Mutability is fixed at construction, and each mutator calls checkMutable first.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collection;
import java.util.RandomAccess;

/**
 * A list of primitive {@code int} values backed by an array.
 */
public final class IntArrayList extends AbstractIntList implements RandomAccess, SizeMarker
{
	/**
	 * Shared immutable empty list built over EMPTY_INTS.
	 */
	public static final IntArrayList EMPTY;
	public static final int[] EMPTY_INTS;

	static
	{
		EMPTY_INTS = new int[0];
		EMPTY = new IntArrayList(IntArrayList.EMPTY_INTS, 0, false);
	}

	public int[] elements;
	public int size;

	/**
	 * Constructs an {@code IntArrayList} backed by the given array.
	 */
	public IntArrayList(int[] storage, int initialSize, boolean isMutable)
	{
		super(isMutable);
		// The given array is stored directly, not copied, so later writes to it show through the
		// list.
		elements = storage;
		size = initialSize;
	}

	@Override
	public final void add(int index, Object o)
	{
		// The value is unboxed before the mutability and index checks, so a null argument fails
		// first.
		final int value = (Integer)o;
		checkMutable();

		// index may equal size, which appends.
		if (!(index >= 0 && index <= size))
		{
			Errors.indexOutOfBounds(Strings.join(index, size, "Index:", ", Size:"));
			return;
		}

		final int count = size;

		// With no spare room, the array grows to the larger of 1.5 times its length plus one and
		// 10, so a length of 10 becomes 16 and 0 becomes 10. The copy leaves a gap at index.
		if (count < elements.length)
		{
			// Shift everything over to make room
			System.arraycopy(elements, index, elements, index + 1, count - index);
		}

		else
		{
			// Resize to 1.5x the size
			final int[] items = new int[Math.max(((elements.length * 3) / 2) + 1, 10)];

			// Copy the first part directly
			System.arraycopy(elements, 0, items, 0, index);

			// Copy the rest shifted over by one to make room
			System.arraycopy(elements, index, items, index + 1, size - index);

			elements = items;
		}

		elements[index] = value;

		++size;
		++modCount;
	}

	@Override
	public final boolean addAll(Collection c)
	{
		checkMutable();

		// Calling getClass makes a null collection fail before anything else happens.
		c.getClass();

		// Only another IntArrayList gets the bulk array copy; other collections go through the
		// superclass.
		if (!(c instanceof IntArrayList))
		{
			return super.addAll(c);
		}

		final IntArrayList list = (IntArrayList)c;
		final int secondSize = list.size;

		if (secondSize == 0)
		{
			return false;
		}

		final int firstSize = size;

		// Rejects totals past Integer.MAX_VALUE before the sum can overflow.
		if (Integer.MAX_VALUE - firstSize < secondSize)
		{
			throw new OutOfMemoryError();
		}

		final int length = firstSize + secondSize;

		int[] items;

		// Growth here is to exactly the combined length, with no spare room.
		if (length > (items = elements).length)
		{
			elements = items = Arrays.copyOf(items, length);
		}

		System.arraycopy(list.elements, 0, items, size, list.size);
		size = length;
		++modCount;

		return true;
	}

	public final int getInt(int index)
	{
		checkIndex(index);

		return elements[index];
	}

	@Override
	public final boolean contains(Object o)
	{
		return indexOf(o) != -1;
	}

	/**
	 * Returns a mutable copy of this list whose backing array has the given capacity.
	 */
	@Override
	public final IntArrayList copyWithCapacity(int cloneCapacity)
	{
		if (cloneCapacity < size)
		{
			Errors.illegalArgument();

			return null;
		}

		else
		{
			// A capacity of 0 is accepted only when the list is empty, and it then reuses the
			// shared empty array; the copy is mutable even if this list is not.
			final int[] items = (cloneCapacity == 0) ? EMPTY_INTS : Arrays.copyOf(elements, cloneCapacity);

			return new IntArrayList(items, size, true);
		}
	}

	public final void addInt(int element)
	{
		this.checkMutable();

		final int count = size;
		int[] items = elements;

		// When the array is full, it grows by the same rule as add(int, Object).
		if (count == items.length)
		{
			// Resize to 1.5x the size
			final int[] newItems = new int[Math.max(((count * 3) / 2) + 1, 10)];

			// Copy the elements
			System.arraycopy(elements, 0, newItems, 0, size);

			items = newItems;
			elements = newItems;
		}

		items[size++] = element;
		++modCount;
	}

	@Override
	public final boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}

		if (!(o instanceof IntArrayList))
		{
			// Arguments that are not an IntArrayList go to the superclass comparison.
			return super.equals(o);
		}

		final IntArrayList list = (IntArrayList)o;

		if (size != list.size)
		{
			return false;
		}

		final int[] second = list.elements;

		for (int i = 0; i < size; ++i)
		{
			// Elements can be direct comparable (no boxing).
			if (elements[i] != second[i])
			{
				return false;
			}
		}

		return true;
	}

	public final void checkIndex(int index)
	{
		if (!(index >= 0 && index < size))
		{
			Errors.indexOutOfBounds(Strings.join(index, size, "Index:", ", Size:"));
		}
	}

	@Override
	public final Object get(int index)
	{
		checkIndex(index);

		return elements[index];
	}

	@Override
	public final int hashCode()
	{
		// Same formula as List.hashCode, since an Integer hashes to its value: [1, 2] gives
		// (1*31+1)*31+2 = 994.
		int hash = 1;

		for (int i = 0; i < size; ++i)
		{
			hash *= 31;
			hash += elements[i];
		}

		return hash;
	}

	@Override
	public final int indexOf(Object o)
	{
		if (!(o instanceof Integer))
		{
			return -1;
		}

		final int element = (Integer)o;
		final int localSize = size;

		// Returns the first matching index, so later duplicates are never reached.
		for (int i = 0; i < localSize; ++i)
		{
			if (elements[i] == element)
			{
				return i;
			}
		}

		return -1;
	}

	@Override
	public final Object remove(int index)
	{
		checkMutable();
		checkIndex(index);

		final int value = elements[index];
		final int count = size;

		// Removing the last element needs no shift; the old value stays in the array past size.
		if (index < count - 1)
		{
			// Shift the rest of the list over.
			System.arraycopy(elements, index + 1, elements, index, count - index - 1);
		}

		--size;
		++modCount;

		return value;
	}

	@Override
	public final void removeRange(int start, int end)
	{
		checkMutable();

		if (end < start)
		{
			Errors.indexOutOfBounds("toIndex < fromIndex");
			return;
		}

		final int[] items = elements;

		// Bounds are checked only for end < start. For size 10, removeRange(2, 5) moves the 5
		// elements from index 5 down to 2 and leaves size at 7.
		System.arraycopy(items, end, items, start, size - end);
		size -= (end - start);
		++modCount;
	}

	@Override
	public final Object set(int index, Object o)
	{
		final int element = (Integer)o;
		checkMutable();
		checkIndex(index);

		final int previousValue = elements[index];
		// This changes a value in place, so it does not bump modCount.
		elements[index] = element;

		return previousValue;
	}

	@Override
	public final int size()
	{
		return size;
	}

	@Override
	public final boolean add(Object o)
	{
		// Always returns true after appending through addInt.
		addInt((Integer)o);

		return true;
	}
}
