/*
 * Checks that closing the window writes twwConfig.ini into PROGRAM_DIRECTORY, and that a new
 * window restores the option menu states, the last database path and the last character from that
 * database.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class ConfigurationTest extends WindowDriver {
	@Test
	public void settingsAreSavedBesideTheProgramAndRestoredAtStart() throws Exception {
		File db = File.createTempFile("twwdb", ".txt");
		TitanWaterworksWindow w = open();

		// Under the tests the classes run from target/classes, which becomes PROGRAM_DIRECTORY.
		assertEquals(new File("target/classes").getAbsolutePath() + File.separator, w.PROGRAM_DIRECTORY);
		edt(() -> w.charName.setText("Hero"));
		click(w, 0, "Titan Sigil");
		menu(w, "Save Character");
		chooseFile(db);
		menu(w, "Save Database As");
		// Both options are toggled from their defaults, so the restart shows No breakdowns on and
		// Craft rare off.
		menu(w, "No breakdowns");
		menu(w, "Craft rare items");
		edt(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
		assertTrue(new File(w.PROGRAM_DIRECTORY, "twwConfig.ini").exists());

		TitanWaterworksWindow again = open();
		assertTrue(again.miNoBreakdown.getState());
		assertFalse(again.miCraftRare.getState());
		assertEquals(db.getAbsolutePath(), again.currentDb);
		assertEquals("Hero", again.charName.getText());
		assertEquals(Arrays.asList("1 Titan Sigil"), obtained(again, 0));
		// close also deletes the settings file, so later tests start from the defaults.
		close(again);
		db.delete();
	}
}
