/*
 * Tests the character database. They save a planned character to a file and reopen it, add a
 * second entry under a new name, delete through the selector, load an entry that lacks some slots,
 * and check the prompt on exit with unsaved changes. Each test drives the window w from
 * WindowTestBase through menus, tree clicks and dialogs. A fresh temporary file is made before
 * each test and deleted after it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CharacterDatabaseTest extends WindowTestBase {
	/**
	 * Tab indices of the Alpha and Judgement slots, the same values as in SlotIndex.
	 */
	static final int ALPHA = 0, JUDGEMENT = 1;
	File db;

	@Before
	public void makeFile() throws Exception {
		db = File.createTempFile("twwdb", ".txt");
	}

	@After
	public void dropFile() {
		db.delete();
	}

	void selectCharacter(int idx) throws Exception {
		// The handler is set up before the menu click, because the modal selector blocks that
		// click until it closes.
		onDialog(false, d -> {
			find(d, JList.class).setSelectedIndex(idx);
			button(d, "Select").doClick();
		});
		menu(w, "Select Character");
	}

	void setName(String name) throws Exception {
		edt(() -> w.charName.setText(name));
	}

	@Test
	public void savedDatabaseOpensAndRestoresEverySlot() throws Exception {
		setName("Hero");
		press(w.btnTargetAbility[ALPHA], 0);
		click(w, ALPHA, "Musculature Core Paragon");
		press(w.btnRequestedAbility[ALPHA][0], 0);
		click(w, ALPHA, "Musculature Radial Boost");
		// The two Titan Sigil clicks obtain two, which the file stores by code as "2 x
		// C_ALPHA_RARE".
		setSpinner(w.sShards[ALPHA], 5);
		click(w, ALPHA, "Titan Sigil");
		click(w, ALPHA, "Titan Sigil");
		press(w.btnTargetAbility[JUDGEMENT], 0);
		click(w, JUDGEMENT, "Pyronic Core Judgement");
		setSpinner(w.sThreads[JUDGEMENT], 30);
		click(w, JUDGEMENT, "Glimmer of Will");
		// Save Character stores the window into the in-memory database; Save Database As then
		// writes the database to the chosen file.
		menu(w, "Save Character");
		chooseFile(db);
		menu(w, "Save Database As");

		// Lines in the file end with CRLF, so the checks below include \r\n.
		String text = new String(Files.readAllBytes(db.toPath()), "UTF-8");
		assertTrue(text.contains("Name=Hero\r\n"));
		assertTrue(text.contains("Target=A_MUSC_CORE_PARAGON\r\nRequested1=A_MUSC_RADIAL_BOOST\r\n"));
		assertTrue(text.contains("Obtained=2 x C_ALPHA_RARE\r\n"));

		// New Character empties the slots and leaves characterChanged false.
		menu(w, "New Character");
		assertNull(w.targetAbility[ALPHA]);
		assertFalse(w.characterChanged);
		chooseFile(db);
		menu(w, "Open Database");
		selectCharacter(0);

		assertEquals("Hero", w.charName.getText());
		assertEquals("Musculature Core Paragon", w.btnTargetAbility[ALPHA].getText());
		assertEquals("Musculature Radial Boost", w.requestedItem[ALPHA][0].toString());
		assertEquals(5, spinner(w.sShards[ALPHA]));
		assertEquals(Arrays.asList("2 Titan Sigil"), obtained(w, ALPHA));
		assertEquals("Pyronic Core Judgement", w.targetAbility[JUDGEMENT].toString());
		assertEquals(30, spinner(w.sThreads[JUDGEMENT]));
		assertEquals(Arrays.asList("1 Glimmer of Will"), obtained(w, JUDGEMENT));
		// The requested Radial Boost still shapes the plan after reloading, so Crown of the Well
		// is listed.
		assertTrue(remaining(w, ALPHA).contains("1 Crown of the Well"));

		// Clearing the window leaves the stored character as it was.
		menu(w, "New Character");
		assertEquals(Arrays.asList("2 Titan Sigil"), rows(w.charFromDb[0].cdItemsObtained[ALPHA]));
	}

	@Test
	public void takenNameIsRenamedAndSelectorDeletes() throws Exception {
		String[] noChoice = new String[1];
		String[] question = new String[1];
		int[] shown = new int[1];

		// The first save stores "A". Save Character As then asks for a name in an input dialog,
		// answered here with "B", which becomes a second entry.
		setName("A");
		menu(w, "Save Character");
		onDialog(true, d -> {
			find(d, JTextField.class).setText("B");
			button(d, "OK").doClick();
		});
		menu(w, "Save Character As");
		assertEquals(2, w.dbEntries);
		assertEquals("B", w.charFromDb[1].cdName);

		// The steps run in order inside the selector. Select with nothing chosen raises the
		// NEED_ONE_CHAR message, answered OK. Then row 0 is chosen and deleted after a Yes, the
		// list size is read, and Cancel closes the dialog.
		onDialog(false, d -> {
			answer(noChoice, "OK");
			button(d, "Select").doClick();
			find(d, JList.class).setSelectedIndex(0);
			answer(question, "Yes");
			button(d, "Delete").doClick();
			shown[0] = find(d, JList.class).getModel().getSize();
			button(d, "Cancel").doClick();
		});
		menu(w, "Select Character");
		assertEquals(TWWL.lStr[TWWL.NEED_ONE_CHAR], noChoice[0]);
		assertEquals(TWWL.lStr[TWWL.DEL_CHAR_PROMPT], question[0]);
		assertEquals(1, shown[0]);
		assertEquals(1, w.dbEntries);
		assertTrue(w.dbChanged);
		// Cancelling after a delete leaves no character current.
		assertEquals(-1, w.currentCharacter);

		// With "A" gone, "B" is entry 0.
		selectCharacter(0);
		assertEquals("B", w.charName.getText());
	}

	@Test
	public void entryRestoresSharedFlagAndClearsSlotsItLacks() throws Exception {
		press(w.btnTargetAbility[ALPHA], 0);
		click(w, ALPHA, "Musculature Boost");
		click(w, ALPHA, "Titan Sigil");
		// This hand-made entry holds only slot 1 and has sharing off, so loading it must clear the
		// Alpha plan made above.
		w.charFromDb[0] = new IncarnateCharacterData(w, "Name=Solo\r\nSlotsShared=false\r\nSlot=1\r\n"
				+ "Target=J_PYRONIC\r\nRequested1=\r\nRequested2=\r\nShards=0\r\nThreads=7\r\nObtained=2 x C_COMMON\r\n\r\n");
		w.dbEntries = 1;
		// The answer is set up before loadCharacter, because any question it shows is modal and
		// would block the edt call.
		answer(new String[1], "No");
		edt(() -> w.loadCharacter(0));
		assertNull(w.targetAbility[ALPHA]);
		assertEquals(0, w.itemsObtained[ALPHA].length);
		assertEquals("Pyronic Judgement", w.targetAbility[JUDGEMENT].toString());
		assertEquals(7, spinner(w.sThreads[JUDGEMENT]));
		// The entry's "2 x C_COMMON" in the Judgement slot is shown as 2 Glimmer of Will.
		assertEquals(Arrays.asList("2 Glimmer of Will"), obtained(w, JUDGEMENT));

		// Turning sharing on asks a question, answered OK.
		answer(new String[1], "OK");
		menu(w, "Share items between slots");
		click(w, JUDGEMENT, "Heart of Valor");
		menu(w, "Save Character");
		// Parses the saved text back to check what the entry now holds.
		IncarnateCharacterData back = new IncarnateCharacterData(w, w.charFromDb[0].toString());
		assertTrue(back.slotsShared);
		// With sharing on, the shared list is stored under Alpha's index.
		assertEquals(Arrays.asList("1 Heart of Valor"), rows(back.cdItemsObtained[ALPHA]));
		// The shared flag comes from the entry, not from the menu state at load time.
		edt(() -> w.miShare.setState(false));
		edt(() -> w.loadCharacter(0));
		assertTrue(w.miShare.getState());
	}

	@Test
	public void exitWithUnsavedChangesAsks() throws Exception {
		String[] question = new String[1];

		click(w, ALPHA, "Titan Sigil");
		answer(question, "No");
		// Sends the same event as the window's close button.
		edt(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
		assertEquals(TWWL.lStr[TWWL.SAVE_CHAR_PROMPT], question[0]);
		assertFalse(w.isDisplayable());
	}
}
