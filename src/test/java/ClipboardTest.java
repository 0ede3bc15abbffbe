/*
 * Tests the Copy Obtained, Paste Obtained and Copy Remaining menu items on the Alpha tab. They
 * check the "count x name" text put on the clipboard, that a paste replaces the slot's obtained
 * items and spinner values, which pasted lines are read, and that a tab without a slot leaves the
 * clipboard and lists alone.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class ClipboardTest extends WindowTestBase {
	static final int ALPHA = 0;
	@Test
	public void copiedListsPasteBackIntoTheSlot() throws Exception {
		// Shards and threads come from the spinners and are copied as the first two lines.
		setSpinner(w.sShards[ALPHA], 12);
		setSpinner(w.sThreads[ALPHA], 30);
		click(w, ALPHA, "Titan Sigil");
		click(w, ALPHA, "Titan Sigil");
		click(w, ALPHA, "Spark of Strength");
		menu(w, "Copy Obtained");
		assertEquals("12 x Incarnate Shard\r\n30 x Incarnate Thread\r\n2 x Titan Sigil\r\n1 x Spark of Strength\r\n",
				new ClipText().getText());

		// A change made after the copy is undone by the paste, so pasting replaces the list rather
		// than adding to it.
		click(w, ALPHA, "Kinetic Catalyst");
		setSpinner(w.sShards[ALPHA], 0);
		menu(w, "Paste Obtained");
		assertEquals(Arrays.asList("2 Titan Sigil", "1 Spark of Strength"), obtained(w, ALPHA));
		assertEquals(12, spinner(w.sShards[ALPHA]));
		assertEquals(30, spinner(w.sThreads[ALPHA]));

		press(w.btnTargetAbility[ALPHA], 0);
		click(w, ALPHA, "Musculature Boost");
		menu(w, "Copy Remaining");
		assertEquals("19 Spare shards", remaining(w, ALPHA).get(0));
		assertTrue(new ClipText().getText().startsWith("19 x Spare shards\r\n"));
		assertTrue(new ClipText().getText().endsWith("\r\n1 x Musculature Boost\r\n"));
	}

	@Test
	public void pasteTakesTheListAfterAnIncarnateLineAndSkipsUnknownItems() throws Exception {
		// Only the lines after "Incarnate Salvage" count, and the blank line ends the list. So
		// Kinetic Catalyst and Spark of Strength are ignored, Unknown Thing is skipped, and
		// "1,000" is read as 1000.
		new ClipText().setText("Chat log\r\n5 x Kinetic Catalyst\r\nIncarnate Salvage\r\n3 x Titan Sigil\r\n"
				+ "2 x Unknown Thing\r\n12 x Incarnate Shard\r\n1,000 x Incarnate Thread\r\n\r\n7 x Spark of Strength\r\n");
		menu(w, "Paste Obtained");
		assertEquals(Arrays.asList("3 Titan Sigil"), obtained(w, ALPHA));
		assertEquals(12, spinner(w.sShards[ALPHA]));
		assertEquals(1000, spinner(w.sThreads[ALPHA]));
	}

	@Test
	public void pasteAsksToSaveOnExitThoughNoCountChanged() throws Exception {
		String[] question = new String[1];

		// Pasting marks the character as changed even when the counts stay the same.
		new ClipText().setText("3 x Titan Sigil\r\n");
		menu(w, "Paste Obtained");
		answer(question, "No");
		menu(w, "Exit");
		assertEquals(TWWL.lStr[TWWL.SAVE_CHAR_PROMPT], question[0]);
	}

	@Test
	public void tabWithoutContentCopiesPastesAndSharesNothing() throws Exception {
		click(w, ALPHA, "Titan Sigil");
		new ClipText().setText("3 x Titan Sigil\r\n");
		// Tab 6 lies past the six loaded slot tabs, so it has no lists.
		edt(() -> w.slotPicker.setSelectedIndex(6));
		menu(w, "Copy Obtained");
		menu(w, "Copy Remaining");
		menu(w, "Paste Obtained");
		// The clipboard still holds the text set above, and Alpha keeps its one Sigil.
		assertEquals("3 x Titan Sigil\r\n", new ClipText().getText());
		assertEquals(Arrays.asList("1 Titan Sigil"), obtained(w, ALPHA));

		// Share asks nothing there; the answer waits for Share on Alpha.
		answer(new String[1], "OK");
		menu(w, "Share items between slots");
		assertFalse(w.miShare.getState());
		edt(() -> w.slotPicker.setSelectedIndex(ALPHA));
		menu(w, "Share items between slots");
		assertTrue(w.miShare.getState());
	}
}
