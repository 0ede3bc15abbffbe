/*
 * Unit tests of how ItemList adds to counts, drops entries, copies itself, and places and grows
 * entries on insert.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class ItemListTest {
	@Test
	public void addCountsUpAndDropsEntriesAtZero() {
		ItemList l = new ItemList();

		// Taking away from a name that is not listed is refused and adds nothing.
		assertFalse(l.add("A", -1));
		assertEquals(0, l.length);
		assertTrue(l.add("A", 2));
		assertTrue(l.add("B", 1));
		assertTrue(l.add("A", 1));
		assertEquals(Arrays.asList("3 A", "1 B"), WindowDriver.rows(l));
		// 3 - 3 = 0, so A leaves the list and B moves up to index 0.
		assertTrue(l.add("A", -3));
		assertEquals(Arrays.asList("1 B"), WindowDriver.rows(l));

		// The copy has its own arrays, so changing it leaves the original's count at 1.
		ItemList copy = new ItemList(l);
		copy.add("B", 5);
		assertEquals(1, l.itemCount[0]);
	}

	@Test
	public void insertPlacesNewEntriesAndTotalsListedOnes() {
		ItemList l = new ItemList();
		int i;

		l.insert("Target", 1, 0);
		l.insert("Part", 1, 0);
		// "Part" at 0 pushes "Target" to 1, and "Other" at 1 gives Part, Other, Target. The second
		// "Part" adds to its count, and its index 2 is ignored.
		l.insert("Other", 1, 1);
		l.insert("Part", 1, 2);
		assertEquals(Arrays.asList("2 Part", "1 Other", "1 Target"), WindowDriver.rows(l));

		// 3 + 25 = 28 entries pass the starting capacity of 10, so the arrays double to 20 and
		// then to 40.
		for (i = 0; i < 25; i++) {
			l.insert("N" + i, 1, l.length);
		}
		assertEquals(28, l.length);
		assertEquals("N24", l.item[27]);
	}
}
