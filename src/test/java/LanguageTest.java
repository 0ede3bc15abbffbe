/*
 * Checks that the language, set either in the settings file or through TWWL.LANGUAGE, changes the
 * menu texts, the tree labels, the planned item names, and the names shown for codes read from a
 * saved entry.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class LanguageTest extends WindowDriver {
	@Before
	public void reloadLanguage() {
		// One window per run loads the language strings; these tests open several.
		TWWL.loadedLangStrs = 0;
	}

	@Test
	public void frenchFromTheSettingsPlansInFrench() throws Exception {
		// The settings go into target/classes, which is PROGRAM_DIRECTORY under test; close
		// deletes the file again.
		FileWriter config = new FileWriter(new File("target/classes", TitanWaterworksWindow.TWW_CONFIG_FILE));
		config.write("Language=fr\r\n");
		config.close();
		TitanWaterworksWindow w = open();

		assertEquals("Fichier", w.twwMenu.getMenu(0).getText());
		press(w.btnTargetAbility[0], 0);
		click(w, 0, "Musculature : parangon central");
		// The same first line as "45 Shards" in English.
		assertEquals("45 Éclats", remaining(w, 0).get(0));
		assertTrue(remaining(w, 0).contains("1 Sceau du parangon alpha"));

		// The code C_ALPHA_RARE is shown under its name in the loaded language.
		IncarnateCharacterData saved = new IncarnateCharacterData(w, "Name=Hero\r\nSlot=0\r\nObtained=2 x C_ALPHA_RARE\r\n");
		assertEquals(Arrays.asList("2 Sceau du Titan"), rows(saved.cdItemsObtained[0]));
		close(w);
	}

	@Test
	public void germanSystemLanguageGivesGerman() throws Exception {
		TWWL.LANGUAGE = "de";
		TitanWaterworksWindow w = open();

		assertEquals("Datei", w.twwMenu.getMenu(0).getText());
		// The Judgement tree's first child is its abilities node.
		assertEquals("Fähigkeiten", w.itemTree[1].getModel().getChild(w.itemTree[1].getModel().getRoot(), 0).toString());
		close(w);
	}
}
